/*
 * Steps through one sequence of the shared GameEngine.frameSets table and draws it relative to the
 * camera. start chooses the first frame (the last when FLAG_REVERSE is set) and that frame's
 * duration. advance is called once per tick to count the duration down and move frames. isDone
 * reports when the time or the sequence has run out.
 */
package unnamed;

import com.ea.sdk.GraphicsApi;

/**
 * Overlay animation player. Holds (sequenceId, params, frame, timer, flags).
 */
public final class AnimationPlayer {
    int sequenceId;
    int param;
    int frame;
    int ticks;
    static final int FLAG_REVERSE = 4096;
    static final int FLAG_ONCE = 2048;
    /**
     * Set when the sequence reaches an end; a looping player clears it again on its next advance.
     */
    static final int FLAG_PAUSED = 32;
    int flags;
    int overlay = -1;
    int alpha = 0;

    public final void start(int mode) {
        param = mode;
        frame = (flags & FLAG_REVERSE) == 0 ? 0 : GameEngine.frameSets[sequenceId].getFrameCount(mode) - 1;
        ticks = GameEngine.frameSets[sequenceId].getDuration(param, frame);
        flags &= ~FLAG_PAUSED;
    }

    public final void advance() {
        // Freezes only a play-once player that has hit its end.
        if (ticks == 0 || (flags & (FLAG_ONCE | FLAG_PAUSED)) == (FLAG_ONCE | FLAG_PAUSED)) {
            return;
        }
        flags &= ~FLAG_PAUSED;
        ticks--;
        if (ticks <= 0) {
            FrameSet frameSet = GameEngine.frameSets[sequenceId];
            if ((flags & FLAG_REVERSE) == 0) {
                frame++;
                if (frame >= frameSet.getFrameCount(param)) {
                    if ((flags & FLAG_ONCE) != 0) {
                        // A play-once player holds the final frame; a looping one wraps to the
                        // other end.
                        frame--;
                    } else {
                        frame = 0;
                    }
                    flags |= FLAG_PAUSED;
                }
            } else {
                frame--;
                if (frame < 0) {
                    if ((flags & FLAG_ONCE) != 0) {
                        frame++;
                    } else {
                        frame = GameEngine.frameSets[sequenceId].getFrameCount(param) - 1;
                    }
                    flags |= FLAG_PAUSED;
                }
            }
            ticks = frameSet.getDuration(param, frame);
        }
    }

    // Done when no frame time is left or the end of the sequence was reached.
    public final boolean isDone() {
        return ticks == 0 || (flags & FLAG_PAUSED) != 0;
    }

    public final void draw(GraphicsApi graphics, int x, int y) {
        FrameSet frameSet = GameEngine.frameSets[sequenceId];
        FrameSet.prepare(graphics);
        frameSet.overlay = overlay;
        frameSet.alpha = alpha;
        // Overlay and alpha are shared on the FrameSet, so they are reset after drawing for other
        // users of the same sequence.
        frameSet.drawFrame(param, frame, x - GameEngine.cameraX, y - GameEngine.cameraY, flags & 7);
        frameSet.overlay = -1;
        frameSet.alpha = 0;
    }
}
