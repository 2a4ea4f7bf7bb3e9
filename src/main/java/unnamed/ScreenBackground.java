/*
 * Paints a screen whose whole content is one solid rectangle in a single palette colour covering
 * the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenBackground extends Screen
{
	public ScreenBackground(int windowWidth, int windowHeight)
	{
		super(windowWidth, windowHeight);
	}
	
	@Override
	public final void paintContent(Graphics g)
	{
		Context canvas = Context.getInstance();
		SpriteRenderer.setPaletteColor(g, 234);
		// The fill uses the shared Context canvas size, not the window size given to the
		// constructor.
		g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
	}
}
