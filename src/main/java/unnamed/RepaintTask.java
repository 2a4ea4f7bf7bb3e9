/*
 * Timer task driving a frame loop: each run destroys the app if the context is not initialized,
 * skips while paused or while a repaint is pending, and otherwise marks a repaint pending,
 * advances the context and requests a repaint.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

final class RepaintTask extends TimerTask {

    private long lastUpdate;
    private final Context canvas;

    RepaintTask(Context ctx) {
        this.canvas = ctx;
        this.lastUpdate = System.currentTimeMillis();
    }

    public final void run() {
        if (!Context.initializedOf(this.canvas)) {
            Context.appOf(this.canvas).destroyApp(true);
            return;
        }
        if (Context.pausedOf(this.canvas) || Context.isRepaintPending()) {
            return;
        }
        Context.setRepaintPending(true);
        long now = System.currentTimeMillis();
        // The interval is measured in milliseconds, and the first one counts from construction.
        this.canvas.update((int) (now - this.lastUpdate));
        this.lastUpdate = now;
        ((Canvas) this.canvas).repaint();
    }
}
