package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MenuCursor
{
	// current selection index
	private int index	= -1;	
	// current selection position	
	private int position;
	// current animation time
	private int accumulator;
	// 0x2 - animated, 0x4 - looped, 0x8 - reversed
	private int	flags;
	
	public MenuCursor()
	{
		this.index = -1;
		this.position = 0;
		this.accumulator = 0;
		this.flags = 0;
	}
	
	/**
	 * Returns true only when the frame position changed, letting callers repaint only then.
	 */
	public final boolean advance(int elapsedTime)
	{
		// skip inactive frame
		if ((flags & 2) == 0)
		{
			return false;
		}
		
		// advance frame over animation timeline
		accumulator += elapsedTime;
		
		// advance to the next frame
		if (accumulator > SpriteRenderer.getGroupId(index, position))
		{
			if ((flags & 8) != 0)
			{
				// Subtracting the delay instead of zeroing keeps the leftover time for the next
				// frame.
				accumulator -= SpriteRenderer.getGroupId(index, position);
				
				if (accumulator < 0)
				{
					accumulator = 0;
				}
				
				--position;
				
				// determine if have reached beginning of frames sequence
				if (position < 0)
				{
					// check if next sequence is looped
					if ((flags & 4) != 0)
					{
						// return to the ending of frames sequence
						position = SpriteRenderer.getGroupCount(index) - 1;
					}
					
					// next sequence should be stalled
					else
					{
						position = 0;
						
						// turn off animation of current frame
						flags &= ~2;
					}
				}
			}
			else
			{
				accumulator -= SpriteRenderer.getGroupId(index, position);
				
				if (accumulator < 0)
				{
					accumulator = 0;
				}
				
				++position;
				
				// determine if have reached end of frames sequence
				if (position >= SpriteRenderer.getGroupCount(index))
				{
					// check if next sequence is looped
					if ((flags & 4) != 0)
					{
						// return to the beginning of frames sequence
						position = 0;
					}
					
					// next sequence should be stalled
					else
					{
						position = SpriteRenderer.getGroupCount(index) - 1;
						
						// turn off animation of current frame
						flags &= ~2;
					}
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	public final void select(int index, int flags)
	{
		// Flag 0x10 forces a restart even when the same index is already selected.
		boolean bReselect = ((flags & 0x10) != 0) ? true : false;
		
		// check if animation should be restarted
		if (!bReselect && this.index == index)
		{
			// clamp frame position
			if (position >= SpriteRenderer.getGroupCount(this.index))
			{
				position = 0;
			}
			else if (position < 0)
			{
				position = SpriteRenderer.getGroupCount(this.index) - 1;
			}
		}
        else
        {
			this.index = index;
			
			// check animation direction of the requested flags
			if ((flags & 8) != 0)
			{
				position = SpriteRenderer.getGroupCount(this.index) - 1;
			}
			else
			{
				position = 0;
			}
			
			accumulator = 0;
		}
		
		// set animation flags
		this.flags = 3 | (flags & 0xc);
	}
	
	public final void paint(Graphics g, int x, int y)
	{
		if (index >= 0)
		{
			SpriteRenderer.drawFrame(g, index, position, x, y);
		}
	}
	
	// getters, setters
	public final int getIndex()
	{
		return this.index;
	}
	
	public final int getPosition()
	{
		return this.position;
	}
	
	public final int getCount()
	{
		if (index == -1)
		{
			return 0;
		}
		
		return SpriteRenderer.getGroupCount(index);
	}
	
	public final boolean isActive()
	{
		if ((flags & 2) != 0)
		{
			return true;
		}
		
		return false;
	}
	
	public final void setActive(boolean active)
	{
		if (active)
		{
			flags |= 2;
		}
		else
		{
			flags &= ~2;
		}
	}

	public final void setPosition(int position)
	{
		this.position = position;
	}
}
