/*
 * Gathers static helpers shared by the game: flag bit tests, readers that fill arrays from an
 * SDKInputStream, rectangle math on four-int arrays holding left, top, right and bottom, a 48-bit
 * linear congruential random generator, a quicksort that can reorder a companion array in step,
 * shape collision tests, and sound volume and clip helpers. The random functions share
 * _randomSeed, so setRandomSeed fixes the whole sequence that randomInt, random(i) and random(i,
 * j) produce afterwards. QuickSort keeps its arrays in static fields between the public entry and
 * its recursion.
 */
package com.ea.game;

import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKInputStream;

import java.io.IOException;

public class Utils  implements Constants {
   

    /**
     * Shared scratch rectangle; callers such as XSprite.DrawModule fill it through CreateRect, so
     * its contents last only until the next such call.
     */
    static int[] rect = new int[4];
    public static long _randomSeed = 0L;
    /**
     * Arrays being sorted by QuickSort: the first holds the keys, and the second, if not null, is
     * permuted alongside it.
     */
    static int _qsort_w_array[] = null;
    static int _qsort_other_array[] = null;

    /**
     * True when i shares at least one set bit with mask j, so a multi-bit j needs only one of its
     * bits present.
     */
    public static boolean isFlagSet(int i, int j)
    {
        return (i & j) != 0;
    }

    public static int clearFlag(int i, int j)
    {
        int k;
        return k = i & ~j;
    }

    public static int setFlag(int i, int j)
    {
        int k;
        return k = i | j;
    }

    

    /**
     * Reads j unsigned stream bytes into indices 0 to j-1, allocating a new array when abyte0 is
     * null; with j of zero or less the array passed in is returned untouched, possibly null.
     */
    public static byte[] ReadByteArray(SDKInputStream inputstream, int j, byte abyte0[], int i)
        throws IOException
    {
        if(j > 0)
        {
            if(abyte0 == null)
                abyte0 = new byte[j];
            for(int k = 0; k < j; k++)
                abyte0[k] = (byte)inputstream.read();

        }
        return abyte0;
    }

    /**
     * Unlike the other readers this one begins at index i, so entries below i keep their old
     * values; a new array is still sized j, and readShort supplies each value.
     */
    public static short[] ReadShortArray(SDKInputStream inputstream, int j, short aword0[], int i)
        throws IOException
    {
        if(j > 0)
        {
            if(aword0 == null)
                aword0 = new short[j];
            int k = i;
            for(int l = k; l < j; l++)
                aword0[l] = inputstream.readShort();

        }
        return aword0;
    }

    /**
     * Assembles each int from four bytes, lowest byte first, so the bytes 01 00 00 00 give 1.
     */
    public static int[] ReadIntArray(SDKInputStream inputstream, int i, int ai[], int j)
        throws IOException
    {
        if(i > 0)
        {
            if(ai == null)
                ai = new int[i];
            for(int k = 0; k < i; k++)
                ai[k] = inputstream.read() & 0xff | (inputstream.read() & 0xff) << 8 | (inputstream.read() & 0xff) << 16 | (inputstream.read() & 0xff) << 24;

        }
        return ai;
    }

    /**
     * Widens each unsigned byte to a short in 0 to 255, used where ids fit in a byte.
     */
    public static short[] ReadByteArrayToShortArray(SDKInputStream inputstream, int j, short aword0[], int i)
        throws IOException
    {
        if(j > 0)
        {
            if(aword0 == null)
                aword0 = new short[j];
            for(int k = 0; k < j; k++)
                aword0[k] = (short)(inputstream.read() & 0xff);

        }
        return aword0;
    }

 

    /**
     * Fills the whole array with i by writing slot 0 and then doubling the filled prefix with
     * arraycopy; for length 5 the copies cover 1 slot, then 2, then the last 1, as k goes 1, 2, 4
     * and the loop ends at 8.
     */
    public static void MemSet(int ai[], int i)
    {
        int j = ai.length;
        if(j > 0)
            ai[0] = i;
        for(int k = 1; k < j;)
        {
            System.arraycopy(ai, 0, ai, k, j - k >= k ? k : j - k);
            k += k;
        }

    }

  

    public static void RectCopy(int ai[], int ai1[])
    {
        for(int i = 0; i < 4; i++)
            ai[i] = ai1[i];

    }

    /**
     * Turns position and size into corner form, so (10, 20, 5, 5) becomes left 10, top 20, right
     * 15, bottom 25.
     */
    public static int[] CreateRect(int ai[], int i, int j, int k, int l)
    {
        ai[0] = i;
        ai[1] = j;
        ai[2] = i + k;
        ai[3] = j + l;
        return ai;
    }

    public static int[] RectAssign(int ai[], int i, int j, int k, int l)
    {
        ai[0] = i;
        ai[1] = j;
        ai[2] = k;
        ai[3] = l;
        return ai;
    }

    /**
     * Bounding box of two rectangles; ai may be the same array as ai1 or ai2 because each slot is
     * read before it is written.
     */
    public static void RectUnion(int ai[], int ai1[], int ai2[])
    {
        ai[0] = Math.min(ai1[0], ai2[0]);
        ai[1] = Math.min(ai1[1], ai2[1]);
        ai[2] = Math.max(ai1[2], ai2[2]);
        ai[3] = Math.max(ai1[3], ai2[3]);
    }

    /**
     * Edges count as inside on all four sides.
     */
    public static boolean PointInRect(int ai[], int i, int j)
    {
        return i >= ai[0] && j >= ai[1] && i <= ai[2] && j <= ai[3];
    }

    public static void RectExpand(int ai[], int ai1[], int i)
    {
        ai[0] = ai1[0] - i;
        ai[1] = ai1[1] - i;
        ai[2] = ai1[2] + i;
        ai[3] = ai1[3] + i;
    }

    /**
     * Tests the overlap's corners; equal coordinates still pass, so rectangles that only touch
     * along an edge report true.
     */
    public static boolean RectIntersect(int ai[], int ai1[])
    {
        int i = Math.max(ai[0], ai1[0]);
        int j = Math.max(ai[1], ai1[1]);
        int k = Math.min(ai[2], ai1[2]);
        int l = Math.min(ai[3], ai1[3]);
        if(i > k)
            return false;
        if(j > l)
            return false;
        return true;
    }

    public static boolean IsRectInRect(int ai[], int ai1[])
    {
        return ai[0] >= ai1[0] && ai[2] <= ai1[2] && ai[1] >= ai1[1] && ai[3] <= ai1[3];
    }

    /**
     * Sets an inverted rectangle so that a following RectUnion with any rectangle within plus or
     * minus 1024 yields that rectangle unchanged.
     */
    public static void ResetRect(int rect[] )
    {
        rect[0] = 1024;
        rect[1] = 1024;
        rect[2] = -1024;
        rect[3] = -1024;
    }

    public static final int randomInt() {
        // Same multiplier, addend and 48-bit mask as java.util.Random; the int returned is bits 16
        // to 47 of the new seed.
        _randomSeed = (_randomSeed * 0x5deece66dL + 0xbL) & 0xffffffffffffL;
        return (int)(_randomSeed >>> 16);
    }



    /**
     * Gives a value in 0 to i-1 for positive i, and 0 for i of zero so no division by zero occurs.
     */
    public static final int random( int i )
    {
        if ( i != 0)
        {
            return (Math.abs(randomInt()) % i);
        }
        else
        {
            return 0;
        }
    }

    /**
     * Both ends are inclusive: random(3, 5) takes the remainder modulo 3 and adds 3, giving 3, 4
     * or 5.
     */
    public static int random(int i, int j) {
        return i + Math.abs(randomInt()) % (j - i + 1);
    }

    /**
     * Scrambles the seed with the multiplier the way java.util.Random does, so equal seeds repeat
     * the same sequence.
     */
    public static void setRandomSeed(long seed) {
        _randomSeed = (seed ^ 0x5deece66dL) & ((1L << 48) - 1);
    }



    /**
     * Sorts array ascending between indices low and hi inclusive, applying each swap to array2 too
     * so paired values stay together.
     */
    public static void QuickSort( int[] array, int[] array2, int low, int hi)
    {
        _qsort_w_array = array;
        _qsort_other_array = array2;
        QuickSort( low, hi );

    }

    /**
     * Takes the first element as pivot, parks it at hi, moves every smaller or equal key to the
     * front, then swaps the pivot into place at j and recurses on each side. With keys 3 1 4 2 the
     * pivot 3 goes to the end, 2 and 1 stay in front, and 3 lands at index 2.
     */
    public static void QuickSort( int low, int hi)
    {
        if( hi <= low )
        {
            return;
        }

        int mid = low;
        int pivot = _qsort_w_array[ mid ];

        QuickSort_SwitchValues( mid, hi );

        int j = low;
        int i;
        for( i = low; i < hi; i++ )
        {
            if( _qsort_w_array[i] <= pivot )
            {
                QuickSort_SwitchValues( j, i );
                j++;
            }
        }

        QuickSort_SwitchValues( j , hi);

        QuickSort( low, j - 1 );
        QuickSort( ( j + 1 ), hi );
    }

    public static void QuickSort_SwitchValues(int x, int y)
    {
        int tmp = _qsort_w_array[ x ];
        _qsort_w_array[ x ] = _qsort_w_array[ y ];
        _qsort_w_array[ y ] = tmp;

        if( _qsort_other_array != null)
        {
            tmp = _qsort_other_array[ x ];
            _qsort_other_array[ x ] = _qsort_other_array[ y ];
            _qsort_other_array[ y ] = tmp;
        }
    }

    /**
     * Each shape descriptor is five bytes: kind in byte 0 (0 never collides, 2 is a box, any other
     * value a circle), signed x and y offsets from the position, then unsigned width or diameter
     * and height. Circles use half the stored diameter as radius. When the kinds differ and the
     * first is not 2, the second shape is treated as the box.
     */
    public static boolean isColliding(int x1, int y1, byte abyte0_1[], int x2, int y2, byte abyte0_2[])
    {
        byte flags1 = abyte0_1[0];
        byte flags2 = abyte0_2[0];
        if (flags1 ==0 || flags2 == 0)
            return false;
        if(flags1 == flags2)
        {
            if(flags1 == 2)
                return collBoxBox(x1 + abyte0_1[1], y1 + abyte0_1[2], abyte0_1[3] & 0xff, abyte0_1[4] & 0xff, x2 + abyte0_2[1], y2 + abyte0_2[2], abyte0_2[3] & 0xff, abyte0_2[4] & 0xff);
            else
                return collCircles(x1 + abyte0_1[1], y1 + abyte0_1[2], (abyte0_1[3] & 0xff) >> 1, x2 + abyte0_2[1], y2 + abyte0_2[2], (abyte0_2[3] & 0xff) >> 1);
        }
        if(flags1 == 2)
            return collBoxCircle(x1 + abyte0_1[1], y1 + abyte0_1[2], abyte0_1[3] & 0xff, abyte0_1[4] & 0xff, x2 + abyte0_2[1], y2 + abyte0_2[2], (abyte0_2[3] & 0xff) >> 1);
        else
            return collBoxCircle(x2 + abyte0_2[1], y2 + abyte0_2[2], abyte0_2[3] & 0xff, abyte0_2[4] & 0xff, x1 + abyte0_1[1], y1 + abyte0_1[2], (abyte0_1[3] & 0xff) >> 1);
    }

    /**
     * Sums the squared gap from the circle centre (i1, j1) to the box along each axis, with no gap
     * on an axis where the centre lies within the box span. Box 0,0 sized 10 by 10 against centre
     * 13,14 gives gaps 3 and 4, sum 25, which meets radius 5 exactly and collides.
     */
    static boolean collBoxCircle(int i, int j, int k, int l, int i1, int j1, int k1)
    {
        int l1 = 0;
        int i2 = i + k;
        int j2 = i1 - i;
        if(i1 > i2)
        {
            j2 -= k;
            l1 += j2 * j2;
        } else
        if(i1 < i)
            l1 += j2 * j2;
        i2 = j + l;
        j2 = j1 - j;
        if(j1 > i2)
        {
            j2 -= l;
            l1 += j2 * j2;
        } else
        if(j1 < j)
            l1 += j2 * j2;
        return l1 <= k1 * k1;
    }

    static boolean collCircles(int x1, int y1, int r1, int x2, int y2, int r2)
    {
        int v1 = x1 - x2;
        int v2 = y1 - y2;
        int rSum = r1 + r2;
        return v1 * v1 + v2 * v2 <= rSum * rSum;
    }

    /**
     * Boxes whose edges only touch count as colliding, since every rejection test is strict.
     */
    static boolean collBoxBox(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if(y1 + h1 < y2)
            return false;
        if(y1 > y2 + h2)
            return false;
        if(x1 + w1 < x2)
            return false;
        return x1 <= x2 + w2;
    }
    static boolean pointInCircle(int x1, int y1, int x2, int y2, int r2)
    {
        int v1 = x1 - x2;
        int v2 = y1 - y2;
        return v1 * v1 + v2 * v2 <= r2 * r2;
    }
  public static boolean collPointBox(int x, int y,
                                     int posx, int posy, int w, int h) {

    if ( x < posx )
    {
      return false;
    }
    if ( x > posx+w )
    {
      return false;
    }

    if ( y < posy )
    {
      return false;
    }
    if ( y > posy+h )
    {
      return false;
    }

    return true;
  }

    // approximates the length of the vector (x, y) using shifts only
    public static int Distance(int x, int y)
    {
        if(x < 0)
            x = -x;
        if(y < 0)
            y = -y;
        int obj;
        int obj1;
        if(x < y)
        {
            obj = x;
            obj1 = y;
        }
        else
        {
            obj = y;
            obj1 = x;
        }
        // Weights the longer side by 246/256 and the shorter by 102/256; for (3, 4) that is 984
        // plus 306, 1290 shifted right by 8, giving 5.
        int ret = ((obj1 << 8) + (obj1 << 3) - (obj1 << 4) - (obj1 << 1) + (obj << 7) - (obj << 5) + (obj << 3) - (obj << 1)) >> 8;
        return ret;
    }

    /**
     * Cross product of the vectors from point 3 to points 1 and 2; its sign tells which side of
     * the line through points 1 and 2 point 3 lies on, and it is zero when the three are
     * collinear.
     */
    public static int determinant(int x1,int y1,int x2,int y2,int x3,int y3) {
      return (  ( x1 - x3 ) * ( y2 - y3 ) -
                ( x2 - x3 ) * ( y1 - y3 )   );
    }

    /**
     * Points 3 and 4 are on the same side of the line through points 1 and 2 when the two signs
     * agree; a point on the line gives zero and also passes.
     */
    public static boolean pointsSameSemiplane(int x1,int y1,int x2,int y2,int x3,int y3,int x4,int y4) {
        return ( determinant(x1,y1,x2,y2,x3,y3) * determinant(x1,y1,x2,y2,x4,y4) ) >= 0;
    }

    /**
     * Volume level in steps of 10; from the starting 50 the two step methods keep it between 0 and
     * 100.
     */
    public static int soundVolume = 50;
 
 

    /**
     * Any exception from the sound manager is ignored, so the stored level changes even if the
     * device volume does not.
     */
    static void soundVolumeUp()
    {
        if(soundVolume <= 90)
        {
            soundVolume += 10;
            try
            {
                GameImpl.soundManager.setSoundVolume(soundVolume);
            }
            catch(Exception _ex) { }
        }
    }

    static void soundVolumeDown()
    {
        if(soundVolume >= 10)
        {
            soundVolume -= 10;
            try
            {
               GameImpl.soundManager.setSoundVolume(soundVolume);
            }
            catch(Exception _ex) { }
        }
    }
    
    // recorded clip rectangle: x, y, width, height
    public static int iClip[]= new int[4];

    /**
     * Records the current clip into iClip so setClip(g, iClip) can restore it after drawing with
     * another clip.
     */
    static void getClip(SDKGraphics g)
    {
        iClip[0]=g.getClipX();
        iClip[1]=g.getClipY();
        iClip[2]=g.getClipWidth();
        iClip[3]=g.getClipHeight();
    }

    static void setClip(SDKGraphics g, int clip[] )
    {
        g.setClip(clip[0],clip[1],clip[2],clip[3]);
    }


}
