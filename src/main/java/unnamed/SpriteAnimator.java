/*
 * Steps a frame animation stored in GameScreen.spriteSheets[sequenceIndex] and draws its frames
 * using this instance's blend settings. On each call, advance counts down the current frame's
 * duration from the sheet. When that reaches zero it moves forward through the group's frames, or
 * backward when flag 0x1000 is set. At the end it wraps around, or holds on the end frame when
 * 0x800 is set, and bit 0x20 marks that the end was passed. ticksRemaining starts at zero, so
 * advance does nothing until setGroup or setFrame loads a duration. The low three flag bits are
 * passed to every draw call.
 */
package unnamed;

public final class SpriteAnimator {
    int flags;
    int sequenceIndex;
    int group;
    int frame;
    /**
     * Ticks left on the current frame. Zero means stopped, and advance then returns at once.
     */
    private int ticksRemaining;
    /**
     * -1 and 0 are also the values the paint methods restore on the shared sheet after drawing.
     */
    int blendColor = -1;
    int blendAlpha  = 0;

    /**
     * Starts the group on its first frame, or on its last when 0x1000 is set, loads that frame's
     * duration and clears the ended bit.
     */
    public final void setGroup(int group) {
        this.group = group;
        if ((flags & 0x1000) == 0) {
            frame = 0;
        } else {
            frame = GameScreen.spriteSheets[sequenceIndex].getFrameCount(group) - 1;
        }
        ticksRemaining = GameScreen.spriteSheets[sequenceIndex].getFrameDuration(this.group, frame);
        flags &= ~0x20;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
        ticksRemaining = GameScreen.spriteSheets[sequenceIndex].getFrameDuration(group, this.frame);
        flags &= ~0x20;
    }

    public final int getFrameCount() {
        return GameScreen.spriteSheets[sequenceIndex].getFrameCount(group);
    }

    public final void advance() {
        // Returns when stopped, or when holding (0x800) and already ended.
        if (ticksRemaining == 0 || (flags & 0x820) == (0x800 | 0x20)) {
            return;
        }
        // The ended bit is cleared on every tick, so in looping mode isEnded reports the wrap only
        // until the next advance.
        flags &= ~0x20;
        ticksRemaining--;
        if (ticksRemaining <= 0) {
            SpriteSheet sheet = GameScreen.spriteSheets[sequenceIndex];
            if ((flags & 0x1000) == 0) {
                frame++;
                // E.g. with 4 frames, moving from frame 3 to 4 stays on 3 when 0x800 is set and
                // otherwise wraps to 0; either way 0x20 is set.
                if (frame >= sheet.getFrameCount(group)) {
                    if ((flags & 0x800) != 0) {
                        frame--;
                    } else {
                        frame = 0;
                    }
                    flags |= 0x20;
                }
            } else {
                frame--;
                if (frame < 0) {
                    if ((flags & 0x800) != 0) {
                        frame++;
                    } else {
                        frame = GameScreen.spriteSheets[sequenceIndex].getFrameCount(group) - 1;
                    }
                    flags |= 0x20;
                }
            }
            // Loads the new frame's duration. A zero duration stops the animation.
            ticksRemaining = sheet.getFrameDuration(group, frame);
        }
    }

    /**
     * True when stopped or just past the end of the group.
     */
    public final boolean isEnded() {
        return ticksRemaining == 0 || (flags & 0x20) != 0;
    }

    /**
     * Subtracts the Camera offset to turn world coordinates into screen coordinates. The blend
     * values are set on the shared sheet for this draw only, then reset.
     */
    public final void paintCurrentAt(com.ea.sdk.h graphics, int x, int y) {
        SpriteSheet sheet = GameScreen.spriteSheets[sequenceIndex];
        SpriteSheet.bindGraphics(graphics);
        sheet.blendColor = blendColor;
        sheet.blendAlpha = blendAlpha;
        sheet.drawFrame(group, frame, x - Camera.x, y - Camera.y, flags & 7);
        sheet.blendColor = -1;
        sheet.blendAlpha = 0;
    }

    /**
     * Same as paintCurrentAt, but x and y are used as given, without the Camera offset.
     */
    public final void paintCurrent(com.ea.sdk.h graphics, int x, int y) {
        SpriteSheet sheet = GameScreen.spriteSheets[sequenceIndex];
        SpriteSheet.bindGraphics(graphics);
        sheet.blendColor = blendColor;
        sheet.blendAlpha = blendAlpha;
        sheet.drawFrame(group, frame, x, y, flags & 7);
        sheet.blendColor = -1;
        sheet.blendAlpha = 0;
    }

    /**
     * Passes only frame, not group, to the sheet's other drawFrame overload.
     */
    public final void paintGroupAt(com.ea.sdk.h graphics, int frame, int x, int y) {
        SpriteSheet sheet = GameScreen.spriteSheets[sequenceIndex];
        SpriteSheet.bindGraphics(graphics);
        sheet.blendColor = blendColor;
        sheet.blendAlpha = blendAlpha;
        sheet.drawFrame(frame, x - Camera.x, y - Camera.y, flags & 7);
        sheet.blendColor = -1;
        sheet.blendAlpha = 0;
    }

    /**
     * Draws the given group and frame instead of the animation's current state.
     */
    public final void paintGroupFrameAt(com.ea.sdk.h graphics, int group, int frame, int x, int y) {
        SpriteSheet sheet = GameScreen.spriteSheets[sequenceIndex];
        SpriteSheet.bindGraphics(graphics);
        sheet.blendColor = blendColor;
        sheet.blendAlpha = blendAlpha;
        sheet.drawFrame(group, frame, x - Camera.x, y - Camera.y, flags & 7);
        sheet.blendColor = -1;
        sheet.blendAlpha = 0;
    }

    public final void paintFrameAt(com.ea.sdk.h graphics, int x, int y) {
        SpriteSheet sheet = GameScreen.spriteSheets[sequenceIndex];
        SpriteSheet.bindGraphics(graphics);
        sheet.blendColor = blendColor;
        sheet.blendAlpha = blendAlpha;
        sheet.drawFrame(frame, x - Camera.x, y - Camera.y, flags & 7);
        sheet.blendColor = -1;
        sheet.blendAlpha = 0;
    }
}
