package com.ea.sdk;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import com.ea.game.GameImpl;

/**
 * The canvas of the game loop. It creates the game, hands it to SDKMIDlet as its host, keeps the
 * key state that the game polls once per frame and paints the game.
 *
 * Keys are bits: 1, 2, 4, 8 up, down, left, right; 16 fire; 32 and 64 the left and right soft
 * keys; 128 << d the digit d; then star, pound, back, clear, volume up, volume down and menu from
 * bit 17 on. The codes come from SDKAutoConstants.
 */
public class SDKCanvas extends Canvas {

    private static SDKCanvas instance;

    SDKGame host;

    private volatile boolean ready;
    private final SDKGraphics graphics = new SDKGraphics();

    private static final Object lock = new Object();
    /** Keys down now, keys pressed since the last frame, keys ignored until released. */
    private static int held;
    private static int pressed;
    private static int blocked;
    /** What the game sees during one frame. */
    private static int frameHeld;
    private static int frameNew;
    /** Presses waiting to be handed to the game on the loop thread, with their app times. */
    private static final int[] queuedKeys = new int[16];
    private static final long[] queuedTimes = new long[16];
    private static int queued;

    public SDKCanvas() {
        instance = this;
    }

    public static SDKCanvas getInstance() {
        return instance;
    }

    /**
     * Once, on the loop thread: creates the game and runs its init.
     */
    void init() {
        host = new GameImpl(this);
        host.init();
        ready = true;
    }

    /**
     * Each frame before the game's update: latches this frame's keys and hands the game the
     * presses since the last frame.
     */
    void update() {
        int[] keys;
        long[] times;
        synchronized (lock) {
            frameNew = pressed & ~blocked;
            // A key pressed and released within one frame still counts as held in that frame.
            frameHeld = (held | pressed) & ~blocked;
            pressed = 0;
            keys = new int[queued];
            times = new long[queued];
            System.arraycopy(queuedKeys, 0, keys, 0, queued);
            System.arraycopy(queuedTimes, 0, times, 0, queued);
            queued = 0;
        }
        for (int i = 0; i < keys.length; i++) {
            if ((blocked & keys[i]) == 0) {
                host.appKeyPressed(keys[i], times[i]);
            }
        }
    }

    /**
     * The game's clock: it stands still while the MIDlet is paused.
     */
    public long getAppTime() {
        return System.currentTimeMillis() - SDKMIDlet.instance.pausedTotal;
    }

    /**
     * Called with 0 on resume. Releases during the pause were not seen, so all keys start up.
     */
    static void setTickRate(int rate) {
        synchronized (lock) {
            held = pressed = blocked = frameHeld = frameNew = queued = 0;
        }
    }

    /**
     * Whether any key of mask is down in this frame.
     */
    public static boolean isKeyPressed(int mask) {
        return (frameHeld & mask) != 0;
    }

    /**
     * Whether any key of mask went down since the last frame.
     */
    public static boolean isNewKeyPressed(int mask) {
        return (frameNew & mask) != 0;
    }

    /**
     * Keys down now are ignored until they are released, so that a key that changed the game's
     * state does not act again in the next one.
     */
    public static void disableInput(int mode) {
        synchronized (lock) {
            blocked |= held;
            frameHeld = frameNew = 0;
        }
    }

    protected void paint(Graphics g) {
        if (!ready) {
            return;
        }
        graphics.setGraphics(g);
        try {
            host.draw(graphics);
        } catch (Throwable t) {
            // The event thread must survive a failed frame, as the loop survives a failed update.
        }
    }

    protected void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        if (bit == 0) {
            return;
        }
        long time = getAppTime();
        synchronized (lock) {
            held |= bit;
            pressed |= bit;
            if (queued < queuedKeys.length) {
                queuedKeys[queued] = bit;
                queuedTimes[queued++] = time;
            }
        }
    }

    protected void keyReleased(int keyCode) {
        int bit = keyBit(keyCode);
        synchronized (lock) {
            held &= ~bit;
            blocked &= ~bit;
        }
    }

    private int keyBit(int keyCode) {
        if (keyCode >= '0' && keyCode <= '9') {
            return 128 << (keyCode - '0');
        }
        if (keyCode == '*') {
            return 1 << 17;
        }
        if (keyCode == '#') {
            return 1 << 18;
        }
        if (keyCode == SDKAutoConstants.getLSKCode()) {
            return 32;
        }
        if (keyCode == SDKAutoConstants.getRSKCode()) {
            return 64;
        }
        if (keyCode == SDKAutoConstants.getCenterKeyCode()) {
            return 16;
        }
        if (keyCode == SDKAutoConstants.getBackKeyCode()) {
            return 1 << 19;
        }
        if (keyCode == SDKAutoConstants.getClearKeyCode()) {
            return 1 << 20;
        }
        if (keyCode == SDKAutoConstants.getVolumeUpKeyCode()) {
            return 1 << 21;
        }
        if (keyCode == SDKAutoConstants.getVolumeDownKeyCode()) {
            return 1 << 22;
        }
        if (keyCode == SDKAutoConstants.getMenuKeyCode()) {
            return 1 << 23;
        }
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
        if (action == SDKAutoConstants.getUpKeyCode()) {
            return 1;
        }
        if (action == SDKAutoConstants.getDownKeyCode()) {
            return 2;
        }
        if (action == SDKAutoConstants.getLeftKeyCode()) {
            return 4;
        }
        if (action == SDKAutoConstants.getRightKeyCode()) {
            return 8;
        }
        return action == FIRE ? 16 : 0;
    }
}
