/*
 * Forwards every instance request (position, title, refresh, shown state, painting, items, kinds,
 * data, focus, attaching and detaching items) to a ForwardingLayer built in the constructor, and
 * returns its answers unchanged. The layer is handed this Screen, so it can call back into it.
 * paintContent is the one forwarder a subclass can override, and by default it passes drawing to
 * the layer's onPaint. The static showMessage does not use the layer and goes straight to
 * SDKUtils.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import com.ea.sdk.SDKUtils;
import com.ea.sdk.TextBuffer;

public class Screen {

    private ScreenBase delegate;

    private static final byte padding = 6;
    private static final byte spacing = 8;
    /**
     * Evaluates to 0 + 8 + 6, which is 14.
     */
    private static final byte lineHeight = 0x0 + spacing + padding;
    private static final byte[] buffer = new byte[5];
    private static boolean initialized = false;

    private short itemIndex = 0;
    private int scrollOffset = 0;
    private int highlighted = -1;
    private int ticks = 0;
    private boolean visible = true;
    private TextBuffer headerText = null;
    private TextBuffer footerText = null;
    private MIDlet midlet = null;
    private Object[] items = null;
    private boolean modal = false;
    private Image background = null;
    private int backgroundX = 0;
    private int backgroundY = 0;
    private String title = null;
    private int titleWidth = 0;
    private boolean showHeader = true;
    private boolean showFooter = true;
    private String[] labels = null;
    private short[] labelIds = null;
    private short[] labelX = null;
    private short[] labelY = null;
    private int[] colors = null;
    private String[] leftCommands = null;
    private String[] rightCommands = null;
    private int contentWidth = 0;
    private int contentHeight = 0;
    private boolean scrolling = false;
    private short[] rowIds = null;
    private short[] rowX = null;
    private short[] rowY = null;
    private TextBuffer leftText = null;
    private TextBuffer centerText = null;
    private TextBuffer rightText = null;
    private int cursorX = 0;
    private int cursorY = 0;
    /**
     * Starts equal to padding, which is 6.
     */
    private int margin = padding;
    private int areaX = 0;
    private int areaY = 0;
    private int areaWidth = 0;
    private int areaHeight = 0;
    private int pageSize = 0;
    private int pageCount = 0;
    /**
     * slotIds and slotTexts are both sized at 11 entries, so indexes 0 to 10 are valid in both.
     */
    private short[] slotIds = new short[11];
    private TextBuffer[] slotTexts = new TextBuffer[11];
    private int pressedX = -1;
    private int pressedY = -1;
    private int frame = 0;

    /**
     * Passing this lets the layer reach back into the Screen, and the width and height go only to
     * the layer.
     */
    public Screen(int width, int height) {
        this.delegate = new ForwardingLayer(this, width, height);
    }

    public final void setPosition(int x, int y) {
        this.delegate.setPosition(x, y);
    }

    public final void setTitle(String text) {
        this.delegate.setTitle(text);
    }

    public final void refresh() {
        this.delegate.refresh();
    }

    /**
     * Reports the layer's isShown result.
     */
    public final boolean isActive() {
        return this.delegate.isShown();
    }

    public final void render(Graphics g) {
        this.delegate.paint(g);
    }

    public final void setItems(Object[] items) {
        this.delegate.setItems(items);
    }

    public final byte getKind(int i) {
        return this.delegate.getKind(i);
    }

    public final void setData(byte[] data) {
        this.delegate.setData(data);
    }

    public final boolean hasFocus() {
        return this.delegate.hasFocus();
    }

    protected void paintContent(Graphics g) {
        this.delegate.onPaint(g);
    }

    protected final void attachItem(TextBuffer item) {
        this.delegate.attachItem(item);
    }

    protected final void detachItem(TextBuffer item) {
        this.delegate.detachItem(item);
    }

    protected static void showMessage(String msg) {
        SDKUtils.show(msg);
    }
}
