/*
 * Adapts a Screen to the ScreenBase callbacks, passing each one straight to the owning screen,
 * with messages going to its static method.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import com.ea.sdk.TextBuffer;

final class ForwardingLayer extends ScreenBase
{

	private final Screen	owner;

	public ForwardingLayer( Screen owner, int w, int h )
	{
		super( w, h );
		this.owner = owner;
	}

	protected final void paint( Graphics g )
	{
		owner.paintContent( g );
	}

	protected final void onInput( TextBuffer item )
	{
		owner.attachItem( item );
	}

	protected final void onUpdate( TextBuffer item )
	{
		owner.detachItem( item );
	}

	protected final void showMessage( String message )
	{
		Screen.showMessage( message );
	}

}
