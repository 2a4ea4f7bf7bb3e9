/*
 * Abstract base for actors that share four collaborators, fixed at construction, and that
 * subclasses drive through start, update, paint and event hooks. The only behaviour it implements
 * itself is the dirty-marking helper.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import com.ea.sdk.TextBuffer;

public abstract class ActorBase implements CodeTable, ButtonMap, KeyCodeTable, GameResources {
   protected final Context scene;
   protected final TextView input;
   protected final ActionTree audio;
   protected final MapRenderer camera;
   protected int stateCode;

   /**
    * Returns false when neither value has a bit in its mask. Otherwise it invalidates the scene
    * and marks firstMask dirty, even when only second matched.
    */
   public final boolean updateIfMasked(int first, int second, int firstMask, int secondMask) {
      if ((second & secondMask) == 0 && (first & firstMask) == 0) {
         return false;
      } else {
         this.scene.clearSoftKeys();
         this.scene.clearKeys(firstMask);
         return true;
      }
   }

   /**
    * The references are stored as given; nothing here checks them for null.
    */
   protected ActorBase(Context scene, TextView input, ActionTree audio, MapRenderer camera) {
      this.scene = scene;
      this.input = input;
      this.audio = audio;
      this.camera = camera;
   }

   public abstract void start();

   public abstract void stop();

   public abstract void reset();

   public abstract void update();

   public abstract void paint(Graphics graphics);

   public abstract void handleEvent(int event, int[] data);

   public abstract void setFrame(int frame);

   public abstract void setMode(int mode);

   public abstract void refresh();

   public abstract void setSpeed(int speed);

   public abstract void finish();

   public abstract int getX(int index);

   public abstract int getY(int index);

   public abstract void pause();

   public abstract void setParam(int index, short value);

   public abstract TextBuffer getChild(int index);

   public abstract int getValue(int index);

   public abstract void paintSprite(Graphics graphics, int id, int x, int y, int flags, int extra);

   public abstract void paintLayer(Graphics graphics, int layer, int x, int y);

   public abstract boolean isVisible(int index);
}
