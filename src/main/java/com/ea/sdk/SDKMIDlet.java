/*
 * Runs the game loop on its own thread: the first startApp sets up SDKUtils, shows a full-screen
 * SDKCanvas and starts run, and later calls resume instead. Each tick of about 66 ms updates the
 * canvas and host, repaints and sleeps out the rest. exit and destroyApp both end the loop by
 * clearing running; loopDone and destroyRequested decide whether destroyApp or run calls
 * notifyDestroyed after host.exiting.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet that owns the SDKCanvas and runs the fixed-rate game loop on its own thread.
 */
public class SDKMIDlet extends MIDlet implements Runnable {

    public static SDKMIDlet instance;
    private static volatile boolean running = false;
    private static String pendingMessage = null;
    private volatile boolean loopDone = false;
    private volatile boolean destroyRequested = false;

    private SDKCanvas gameCanvas = null;

    private long startTime = System.currentTimeMillis();
    private long frameStart = 0L;

    private short frameSkip = 0;

    long lastFrameTime = 0L;

    volatile boolean paused = false;

    private long pauseStart = 0L;

    /**
     * Sum of all paused spans; subtracting it gives the host a clock that stands still while
     * paused, for example a tick start of 100000 with 3000 paused gives 97000.
     */
    volatile long pausedTotal = 0L;

    private boolean initialized = false;

    public SDKMIDlet() {
        instance = this;
    }

    protected void destroyApp(boolean unconditional) {
        // Clearing running ends the loop; the wait holds until run sets loopDone, so
        // host.exiting finishes before notifyDestroyed. It is bounded: a host calling this on the
        // event thread blocks the loop's serviceRepaints, and then run calls notifyDestroyed.
        if (gameCanvas != null && running) {
            running = false;
            destroyRequested = true;
            // Polls up to 100 times at 10 ms, about one second.
            for (int i = 0; i < 100 && !loopDone; i++) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                }
            }
            // Shares the lock with run's setting of loopDone: if the loop is not done, clearing
            // destroyRequested lets run, which reads it after that lock, call destroyApp itself;
            // if it is done, this call destroys.
            synchronized (this) {
                if (!loopDone) {
                    destroyRequested = false;
                    return;
                }
            }
        }
        notifyDestroyed();
    }

    protected void pauseApp() {
        if (gameCanvas != null) {
            pause();
        }
    }

    protected void startApp() {
        if (gameCanvas == null) {
            SDKUtils.init(this);
            gameCanvas = new SDKCanvas();
            gameCanvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(gameCanvas);
            Thread thread = new Thread(this);
            thread.start();
        } else {
            resume();
        }
    }

    final void resume() {
        if (paused) {
            pausedTotal += System.currentTimeMillis() - pauseStart;
            SDKCanvas.setTickRate(0);
            if (gameCanvas.host != null) {
                gameCanvas.host.resume();
            }
            paused = false;
        }
    }

    final void pause() {
        if (!paused) {
            pauseStart = System.currentTimeMillis();
            if (gameCanvas.host != null) {
                gameCanvas.host.pause();
            }
            paused = true;
            // The stop goes through the sound thread's queue, so it may land after pause returns.
            SDKSoundManager.getManager().stopSounds();
        }
    }

    public void run() {
        if (!initialized) {
            initialized = true;
            gameCanvas.init();
            running = true;
            loopDone = false;
            destroyRequested = false;
        }
        while (running) {
            // While paused nothing updates; the thread only checks the flag every 500 ms.
            if (paused) {
                try {
                    Thread.sleep(500L);
                } catch (Exception exception) {
                }
                continue;
            }
            long tickStart;
            long frameDeadline = (tickStart = System.currentTimeMillis()) + 66;
            gameCanvas.update();
            try {
                gameCanvas.host.update(tickStart - pausedTotal);
            } catch (Exception exception) {
            }
            gameCanvas.repaint();
            gameCanvas.serviceRepaints();
            long waitTime = frameDeadline - System.currentTimeMillis();
            try {
                // A tick that took 20 ms sleeps 46, and one that overran sleeps 1 ms, so the
                // thread always yields.
                Thread.sleep(waitTime >= 1L ? waitTime : 1L);
            } catch (InterruptedException interruptedexception) {
            }
        }
        gameCanvas.host.exiting();
        synchronized (this) {
            loopDone = true;
        }
        // If the loop ended through exit rather than destroyApp, or destroyApp stopped waiting,
        // the MIDlet destroys itself here.
        if (!destroyRequested) {
            destroyApp(false);
        }
    }

    /**
     * Only clears the flag; run finishes its current tick, calls host.exiting and then destroyApp.
     */
    public static void exit() {
        running = false;
    }

    public static String getAppProp(String s) {
        return instance.getAppProperty(s);
    }
}
