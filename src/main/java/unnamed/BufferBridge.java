/*
 * Adapts the screen base class to a Game: painting, text-buffer insertion and removal go to the
 * owning Game, and logging goes to Game's static log.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class BufferBridge
  extends BaseScreen
{
  private final Game owner;
  
  public BufferBridge(Game owner, int numRecords, int maxRecordLength)
  {
    super(numRecords, maxRecordLength);
    this.owner = owner;
  }
  
  protected final void paint(Graphics g)
  {
    owner.draw(g);
  }
  
  protected final void insert(TextBuffer buffer)
  {
    owner.addBuffer(buffer);
  }
  
  protected final void remove(TextBuffer buffer)
  {
    owner.removeBuffer(buffer);
  }
  
  protected final void log(String s)
  {
    Game.log(s);
  }
}
