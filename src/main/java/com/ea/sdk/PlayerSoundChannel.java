/*
 * Runs MMAPI playback for the queue thread of SDKSoundManager. The base prepare fetches the bytes
 * and calls createPlayer, then this prepare realizes the player. onStarted sets loops, rewinds,
 * sets volume and starts it, and onStop stops, frees and closes it. currentId is set only by a
 * successful start and cleared only by a successful close.
 */
package com.ea.sdk;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * SDKSoundManager backed by MMAPI Player. The first byte of the data picks the content type: '#' for
 * AMR, 'R' for WAV, 'M' for MIDI. Any other byte gives no player.
 */
public final class PlayerSoundChannel extends SDKSoundManager {

    /**
     * Checks once, at construction, whether the device lists audio/x-wav; createPlayer picks that
     * type for WAV data when it does.
     */
    PlayerSoundChannel() {
        String contentTypes[] = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < contentTypes.length; i++) {
            if (contentTypes[i].equals("audio/x-wav")) {
                wavSupported = true;
                break;
            }
        }
    }

    protected final Object createPlayer(byte buf[]) {
        String type = null;
        // A null or empty buffer throws here, outside the try below.
        switch (buf[0]) {
            case 35: // '#'
                type = "audio/amr";
                break;

            case 82: // 'R'
                if (wavSupported) {
                    type = "audio/x-wav";
                } else {
                    type = "audio/wav";
                }
                break;

            case 77: // 'M'
                type = "audio/midi";
                break;
        }
        if (type == null) {
            return null;
        }
        Player player = null;
        // Any failure while creating leaves player null, the same result as an unknown first byte.
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(buf);
            player = Manager.createPlayer(bis, type);
            bis.close();
        } catch (Exception exception) {
        }
        return player;
    }

    @Override
    public final void prepare(int i) {
        super.prepare(i);
        Object obj = getCurrentPlayer();
        try {
            ((Player) obj).realize();
        } catch (Exception exception) {
        }
    }

    @Override
    protected final void onStarted(int i) {
        Object obj = getCurrentPlayer();
        if (obj == null) {
            return;
        }
        try {
            ((Player) obj).setLoopCount(loopCount);
            ((Player) obj).setMediaTime(0L);
        } catch (Exception exception) {
        }
        try {
            ((VolumeControl) ((Player) obj).getControl("VolumeControl")).setLevel(getVolumePercent());
        } catch (Exception exception) {
        }
        try {
            ((Player) obj).start();
            currentId = i;
        } catch (Exception exception) {
            return;
        }
    }

    @Override
    protected final void onStop(int audioId) {
        if (currentId == -1) {
            return;
        }
        Player player;
        if ((player = (Player) getCurrentPlayer()) == null) {
            return;
        }
        try {
            // 400 is Player.STARTED and 300 is Player.PREFETCHED; stopping moves a started player
            // to PREFETCHED, so deallocate then runs as well.
            if (player.getState() == 400) {
                player.stop();
            }
            if (player.getState() == 300) {
                player.deallocate();
            }
            player.close();
            currentPlayer = null;
        } catch (Exception exception) {
            // If any step throws, currentId stays set, so the next stop tries again.
            return;
        }
        currentId = -1;
    }

    @Override
    protected final boolean isPlaying() {
        if (currentId == -1) {
            return false;
        }
        // Only STARTED counts; at end of media MMAPI moves the player back to PREFETCHED, so this
        // turns false while currentId is still set.
        if (((Player) getCurrentPlayer()).getState() == 400) {
            return true;
        } else {
            return false;
        }
    }
}
