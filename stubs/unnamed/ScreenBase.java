package unnamed;

import javax.microedition.lcdui.Graphics;
import com.ea.sdk.TextBuffer;

/**
 * STAND-IN for the engine base of the "more games" promotion service, which is not part of this
 * code base and is not rebuilt. It only lets the project's own Screen and ForwardingLayer run in
 * both games: it is available once non-empty /moregames data was handed to it, setTitle opens it,
 * it paints a blank area through Screen's paint path, and a soft key leaves it. The next
 * isShown() or hasFocus() after that reports it closed (false); after that it is available again.
 * It shows no products and sends no requests.
 */
abstract class ScreenBase {

    private final int width;
    private final int height;
    private boolean available;
    private boolean open;
    private boolean left;

    ScreenBase(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setData(byte[] data) {
        available = data != null && data.length > 0;
    }

    /**
     * Opens the screen, when it is available.
     */
    public void setTitle(String title) {
        open = available;
        left = false;
    }

    public void setPosition(int x, int y) {
    }

    public void setItems(Object[] items) {
    }

    public void refresh() {
    }

    public boolean isShown() {
        return report();
    }

    public boolean hasFocus() {
        return report();
    }

    private boolean report() {
        if (left) {
            left = false;
            return false;
        }
        return available;
    }

    /**
     * A soft key leaves the open screen: the shooter hands key bits (32 left, 64 right soft key),
     * the racing game LCDUI key codes (-6, -7).
     */
    public byte getKind(int key) {
        if (open && (key == 32 || key == 64 || key == -6 || key == -7)) {
            open = false;
            left = true;
        }
        return 0;
    }

    public void onPaint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, width, height);
    }

    public void attachItem(TextBuffer item) {
    }

    public void detachItem(TextBuffer item) {
    }

    protected abstract void paint(Graphics g);

    protected abstract void onInput(TextBuffer item);

    protected abstract void onUpdate(TextBuffer item);

    protected abstract void showMessage(String message);
}
