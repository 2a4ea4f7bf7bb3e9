/*
 * Plays sounds through MIDP media players: raw bytes become a Player chosen by their first byte,
 * loadSound realizes it, onStart rewinds and starts it and records it as current, and onStop steps
 * it back down. The constructor's wav check picks which wav content type decodeSound asks for, and
 * currentId links onStart, onStop and isSuspended.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import com.ea.sdk.SDKUtils;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer2 extends SoundPlayer {
    SoundPlayer2() {
        // Sets the paused flag only if the device lists audio/x-wav, so decodeSound uses that type
        // instead of audio/wav.
        String[] mediaTypes = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < mediaTypes.length; i++) {
            if (mediaTypes[i].equals("audio/x-wav")) {
                this.paused = true;
                break;
            }
        }
    }
    protected final Object decodeSound(byte[] soundData) {
        String mediaType = null;
        // The first byte selects the content type; any other value returns null without creating a
        // player.
        switch (soundData[0]) {
            case 77:
                mediaType = "audio/midi";
                break;
            case 35:
                mediaType = "audio/amr";
                break;
            case 82:
                if (this.paused) {
                    mediaType = "audio/x-wav";
                } else {
                    mediaType = "audio/wav";
                }
                break;
        }
        if (mediaType == null)
            return null;
        Player p = null;
        // A failed createPlayer is swallowed, so callers get null just as for an unknown type.
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(soundData);
            p = Manager.createPlayer(bais, mediaType);
            bais.close();
        } catch (Exception exception) {
        }
        return p;
    }

    public final void loadSound(int id) {
        super.loadSound(id);
        try {
            ((Player)this.getSoundData(id)).realize();
        } catch (Exception exception) {
        }
    }

    protected final void onStart(int id) {
        Object o = this.getSoundData(id);
        if (o == null)
            return;
        try {
            ((Player) o).setLoopCount(this.gain);
            ((Player) o).setMediaTime(0L);
        } catch (Exception exception) {
        }
        try {
            ((VolumeControl)((Player) o).getControl("VolumeControl")).setLevel(this.getVolumePercent());
        } catch (Exception exception) {
        }
        // Each step has its own try, so a missing volume control still lets playback start;
        // currentId is set only once start succeeds.
        try {
            ((Player) o).start();
            this.currentId = id;
        } catch (Exception exception) {
        }
    }

    protected final void onStop(int id) {
        if (this.currentId == -1)
            return;
        Player p;
        if ((p = (Player) this.getSoundData(id)) == null)
            return;
        // State 400 is Player.STARTED and 300 is PREFETCHED; stopping moves a started player to
        // PREFETCHED, so the second check then deallocates it too.
        try {
            if (p.getState() == 400)
                p.stop();
            if (p.getState() == 300)
                p.deallocate();
        } catch (Exception exception) {
            return;
        }
        if (id == this.currentId)
            this.currentId = -1;
    }

    public final void onUpdate(int time) {
        Display.getDisplay(SDKUtils.midlet).vibrate(time);
    }

    protected final boolean isSuspended() {
        if (this.currentId == -1)
            return false;
        Object o = this.getSoundData(this.currentId);
        // True only while the current player is in the STARTED state.
        return o != null && ((Player) o).getState() == 400;
    }
}
