/*
 * Reads int data from a DataReader into arrays, filling a caller-supplied array when one is given
 * and allocating otherwise; readIntArrays reads a short array count, then for each array a short
 * length and that many ints.
 */
package unnamed;

import java.io.IOException;

import com.ea.sdk.DataReader;

public final class ArrayReader {
	public static int[] readIntArray(DataReader reader, int bytes, int[] arr)
    throws IOException
  {
    if(bytes > 0)
    {
      if(arr == null) arr = new int[bytes];
      
      for(int i = 0; i < bytes; i++)
        arr[i] = reader.readInt();
      
    }
    
    return arr;
  }

	public static int[][] readIntArrays(DataReader reader, int[][] arr)
    throws IOException
  {
    short arrays = reader.readShort();
    
    if(arrays > 0)
    {
      if(arr == null) arr = new int[arrays][];
      
      for(int i = 0; i < arrays; i++)
      {
        short entries = reader.readShort();
        
        // A length of zero or less reads no ints and leaves arr[i] as it was, which is null in a
        // freshly allocated outer array.
        if(entries > 0)
          arr[i] = readIntArray(reader, entries, arr[i]);
      }
    }
    
    return arr;
  }
}
