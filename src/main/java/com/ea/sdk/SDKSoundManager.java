/*
 * Serializes sound commands onto its own thread: playSound and queueStop append them to queue
 * under its lock and notify, and run takes them in order, calling the hooks onStop, prepare and
 * onStarted. The single instance is a PlayerSoundChannel made at class initialization, which
 * starts the thread. prepare needs the ResourceLoader from setLoader for any uncached id and keeps
 * bytes in dataCache and cacheKeys, vectors kept in step by index.
 */
package com.ea.sdk;

import java.util.Vector;

public class SDKSoundManager extends Thread {

    private static int maxLevel = 100;
    private static final SDKSoundManager instance = new PlayerSoundChannel();

    private Vector queue = new Vector();
    private int volume = maxLevel;
    protected boolean wavSupported = false;
    protected int currentId = -1;
    protected int loopCount = 1;
    private int stopRequested = 0;
    private boolean enabled = true;
    private ResourceLoader dataSource;

    protected Object currentPlayer;
    private Vector dataCache;
    private Vector cacheKeys;

    public static final SDKSoundManager getManager() {
        return instance;
    }

    /**
     * Any argument sets stopRequested to 1; from then on a play is dropped while a sound plays or
     * commands wait.
     */
    public final void setPlaybackType(int i) {
        stopRequested = 1;
    }

    public final void setCurrentLoop(int val) {
        loopCount = val;
    }

    /**
     * 0 to 100; the next sound that starts plays at this level.
     */
    public final void setSoundVolume(int v) {
        volume = v;
    }

    public final int getVolumePercent() {
        // Scales volume against maxLevel, which is 100, so a volume of 50 gives 50.
        return (volume * 100) / maxLevel;
    }

    public void prepare(int audioId) {
        // An id that is still current keeps its player; in run that means the onStop just before
        // left currentId set.
        if (currentId == audioId) {
            return;
        }

        byte buf[];
        int key = audioId;
        if (cacheKeys.contains(new Integer(key))) {
            buf = (byte[]) dataCache.elementAt(cacheKeys.indexOf(new Integer(key)));
        } else {
            buf = dataSource.loadResource(key);
            dataCache.addElement(buf);
            cacheKeys.addElement(new Integer(key));
        }
        currentPlayer = createPlayer(buf);
    }

    /**
     * Drops the cached bytes of one sound; the next play of it loads them again.
     */
    public final void unloadCachedSound(int audioId) {
        // Locks queue, the lock run holds while prepare fills the cache, so removals never
        // interleave with a load.
        synchronized (queue) {
            int i = cacheKeys.indexOf(new Integer(audioId));
            if (i >= 0) {
                cacheKeys.removeElementAt(i);
                dataCache.removeElementAt(i);
            }
        }
    }

    public final void playSound(int audioId) {
        synchronized (queue) {
            if (stopRequested == 1 && (isPlaying() || !queue.isEmpty())) {
                return;
            }
            queue.addElement(new int[]{
                0, audioId
            });
            queue.notify();
        }
    }

    public final void queueStop(int audioId) {
        synchronized (queue) {
            queue.addElement(new int[]{
                1, audioId
            });
            queue.notify();
        }
    }

    public final void stopSounds() {
        if (currentId == -1) {
            return;
        } else {
            queueStop(currentId);
            return;
        }
    }

    public final void setSoundEnabled(boolean val) {
        enabled = val;
        if (!val) {
            stopSounds();
        }
    }

    public final boolean isSoundEnabled() {
        return enabled;
    }

    public final void setLoader(ResourceLoader obj) {
        dataSource = obj;
    }

    protected SDKSoundManager() {
        queue = new Vector();
        dataSource = null;
        dataCache = new Vector();
        cacheKeys = new Vector();
        start();
    }

    protected Object createPlayer(byte buf[]) {
        return null;
    }

    @Override
    public void run() {
        do {
            synchronized (queue) {
                while (!queue.isEmpty()) {
                    int cmd[] = (int[]) queue.elementAt(0);
                    if (cmd[0] == 0) {
                        int audioId = cmd[1];
                        // Plays are dropped, though still removed, while sound is disabled. A
                        // command is removed only after it is handled, so callers of playSound and
                        // queueStop block until the running command returns.
                        if (enabled && (!isPlaying() || stopRequested != 1)) {
                            onStop(currentId);
                            prepare(audioId);
                            onStarted(audioId);
                        }
                    } else {
                        onStop(cmd[1]);
                    }
                    queue.removeElementAt(0);
                }
                try {
                    // wait releases the lock until the next notify; anything queued earlier has
                    // been handled, since the inner loop empties queue before waiting.
                    queue.wait();
                } catch (InterruptedException interruptedexception) {
                }
            }
        } while (true);
    }

    protected boolean isPlaying() {
        return false;
    }

    protected void onStarted(int audioId) {
    }

    protected final Object getCurrentPlayer() {
        return currentPlayer;
    }

    protected void onStop(int audioId) {
    }
}
