/*
 * Caches decoded sounds by id and starts and stops them through hooks that a subclass fills in.
 * The single instance is a SoundPlayer2; in this class the hooks do nothing and decodeSound
 * returns null. playSound stops the current sound, loads the new one through the backend and
 * starts it. The cache holds at most seven entries kept in load order and evicts the oldest.
 */
package unnamed;

import java.util.Vector;

import com.ea.sdk.SDKUtils;

public class SoundPlayer {
    private static int maxVolume = 100;
    private static final SoundPlayer instance = new SoundPlayer2();
    private int volume = maxVolume;
    protected boolean paused = false;
    protected int currentId = -1;
    protected int gain = 1;
    private int level = 0;
    private boolean enabled = true;
    private Vector loadedSounds = new Vector();
    private ResourceLoader backend = null;

    public static final SoundPlayer getInstance() { return instance; }

    public final void setLevel2(int level) { this.level = level; }
    public final void setGain(int gain) { this.gain = gain; }
    /**
     * volume starts at maxVolume, so this gives 100 until volume changes.
     */
    public final int getVolumePercent() { return volume * 100 / maxVolume; }

    protected boolean isSuspended() { return false; }

    public void loadSound(int id) {
        if (findSoundIndex(id) != -1) {
            return;
        }
        // The id in currentId is skipped even if it is no longer cached.
        if (currentId == id) {
            return;
        }
        // setBackend must be called before the first load; the id indexes KeyCodeTable.keyCodes to
        // pick the resource.
        Object sound = decodeSound(backend.readBytes(KeyCodeTable.keyCodes[id]));
        Object[] entry = new Object[]{new Integer(id), sound};
        // At most seven sounds stay loaded; the oldest one is dropped first.
        if (loadedSounds.size() == 7) {
            unloadSound(((Integer)((Object[])loadedSounds.elementAt(0))[0]).intValue());
        }
        loadedSounds.addElement(entry);
    }

    public final void unloadSound(int id) {
        onStop(id);
        int index = findSoundIndex(id);
        if (index != -1) {
            loadedSounds.removeElementAt(index);
        }
    }

    public final void playSound(int id) {
        // Disabled players never play; while suspended, only a level other than 1 lets sounds
        // play.
        if (enabled && ((!isSuspended()) || level != 1)) {
            onStop(currentId);
            loadSound(id);
            onStart(id);
        }
    }

    public final void stopSound(int id) { onStop(id); }
    public final void stopCurrent() {
        if (currentId == -1) {
            return;
        }
        onStop(currentId);
    }

    public void onUpdate(int id) {}
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stopCurrent();
        }
    }

    public final void setBackend(ResourceLoader backend) { this.backend = backend; }
    protected SoundPlayer() {}

    private int findSoundIndex(int id) {
        int size = loadedSounds.size();
        for (int i = 0; i < size; i++) {
            if (((Integer)((Object[])loadedSounds.elementAt(i))[0]).intValue() == id) {
                return i;
            }
        }
        return -1;
    }

    protected void onStart(int id) {}
    protected void onStop(int id) {}
    protected Object decodeSound(byte[] data) { return null; }

    /**
     * Returns the decoded object for a cached id, or logs and returns null when the id is not
     * loaded.
     */
    protected final Object getSoundData(int id) {
        Object data = null;
        int index = findSoundIndex(id);
        if (index == -1) {
            SDKUtils.log(new StringBuffer().append("SDKSound Attempt to manipulate a sound which is not loaded - ID: ").append(id).append(". The request will be ignored. Please load the sound before attempting to start/stop it.").toString(), 3);
            return null;
        }
        data = ((Object[])loadedSounds.elementAt(index))[1];
        return data;
    }
}
