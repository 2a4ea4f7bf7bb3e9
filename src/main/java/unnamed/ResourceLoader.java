/*
 * Loads packaged resources by id: resourceIndex maps an id to a slot, resourcePaths gives that
 * slot's path and dataTable gives its byte length.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceLoader implements Labels, CodeTable, ButtonMap, KeyCodeTable, GameResources
{

	/**
	 * Returns null instead of throwing when the lookup or the image decoding fails.
	 */
	public static Image loadImage( int i )
	{
		try
		{
			String name = GameResources.resourcePaths[ GameResources.resourceIndex[ i ] ];
			return Image.createImage( name );
		}
		catch ( Throwable e )
		{
			return null;
		}
	}

	public final InputStream openStream( int id )
	{
		return this.getClass().getResourceAsStream( GameResources.resourcePaths[ GameResources.resourceIndex[ id ] ] );
	}

	public final byte[] readBytes( int id )
	{
		// The buffer length comes from the table, so if the stream ends sooner, readFully throws
		// and the method returns null.
		byte[] buf = new byte[ GameResources.dataTable[ GameResources.resourceIndex[ id ] ] ];
		InputStream is = null;
		try
		{
			is = openStream( id );
			DataInputStream dis = new DataInputStream( is );
			dis.readFully( buf );
			dis.close();
			return buf;
		}
		catch ( Exception e )
		{
			try { is.close(); } catch ( Exception e2 ) { }
			return null;
		}
	}

}
