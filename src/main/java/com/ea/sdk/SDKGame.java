package com.ea.sdk;

/**
 * The game that the SDK runs: SDKCanvas creates it and drives it from SDKMIDlet's loop.
 */
public interface SDKGame {

    /**
     * Once, on the loop thread, before the first update.
     */
    void init();

    /**
     * One frame; time is the app clock in milliseconds, which stands still while paused.
     */
    void update(long time);

    void draw(SDKGraphics g);

    void pause();

    void resume();

    /**
     * Last call on the loop thread before the MIDlet is destroyed.
     */
    void exiting();

    /**
     * One key bit per call (SDKCanvas key bits), with the app time of the press.
     */
    void appKeyPressed(int keyBit, long time);
}
