package com.ea.game;

import com.ea.sdk.SDKGraphics;

public class Animator {

    /**
     * Bit 32 marks the animation as ended. Bit 2048 holds the end frame instead of wrapping. Bit
     * 4096 plays frames from last to first. The low three bits are passed to the sprite as draw
     * flags.
     */
    int _flags;
    int _sprite;
    int _crt_anim;
    int _crt_aframe;
    int _crt_aframe_time;
    /**
     * -1, here and on the sprite, means no module mapping.
     */
    int _mmapping = -1;
    int _palette = 0;

    public Animator() {
    }

    /**
     * Without restart, asking for the animation already playing leaves its frame and timer
     * running.
     */
    public void SetCrtAnim(int crt_anim, boolean restart) {
        if (!restart) {
            if (_crt_anim != crt_anim) {
                SetCrtAnim(crt_anim);
            }
        } else {
            SetCrtAnim(crt_anim);
        }
    }

    public void SetCrtAnim(int crt_anim) {
        _crt_anim = crt_anim;
        if ((_flags & 4096) == 0) {
            _crt_aframe = 0;
        } else {
            // Backward playback starts on the last frame, e.g. frame 5 of a six-frame animation.
            _crt_aframe = GameImpl.sprites[_sprite].GetAnimLength(_crt_anim) - 1;
        }
        _crt_aframe_time = GameImpl.sprites[_sprite].GetAnimFrameTime(_crt_anim, _crt_aframe);
        // Clearing bit 32 makes IsCrtAnimEnded false again, unless the new frame time is 0.
        _flags &= -33;
    }

    public void SetCrtAFrame(int crt_aframe) {
        _crt_aframe = crt_aframe;
        _crt_aframe_time = GameImpl.sprites[_sprite].GetAnimFrameTime(_crt_anim, _crt_aframe);
        _flags &= -33;
    }

    /**
     * set the current frame of the current animation of this animator
     * the frame time and the ended flag are left unchanged
     *
     * @param crt_aframe
     */
    public void SetCrtFrame(int crt_aframe) {
        _crt_aframe = crt_aframe;
    }

    public int GetCrtAnimLength() {
        return GameImpl.sprites[_sprite].GetAnimLength(_crt_anim);
    }

    public int GetCrtAFrameIdx() {
        return GameImpl.sprites[_sprite]._aframes_id[GameImpl.sprites[_sprite]._animations_af_offset[_crt_anim] + _crt_aframe];
    }

    /**
     * Advances one tick. A frame time of 0 freezes the animation. Hold and ended set together stop
     * it until a new animation or frame is set.
     */
    public void UpdateCrtAnim() {
        if (_crt_aframe_time != 0 && (_flags & 0x820) != 0x820) {
            // For looping animations the ended bit lasts only one tick, because it is cleared here
            // on the next update.
            _flags &= -33;
            _crt_aframe_time--;
            if (_crt_aframe_time <= 0) {
                XSprite sprite = GameImpl.sprites[_sprite];
                if ((_flags & 4096) == 0) {
                    // Example with four frames, looping forward: when frame 3 expires, index 4
                    // reaches the length, wraps to 0 and bit 32 is set.
                    _crt_aframe++;
                    if (_crt_aframe >= sprite.GetAnimLength(_crt_anim)) {
                        if ((_flags & 2048) != 0) {
                            _crt_aframe--;
                        } else {
                            _crt_aframe = 0;
                        }
                        _flags |= 32;
                    }
                } else {
                    _crt_aframe--;
                    if (_crt_aframe < 0) {
                        if ((_flags & 2048) != 0) {
                            _crt_aframe++;
                        } else {
                            _crt_aframe = GameImpl.sprites[_sprite].GetAnimLength(_crt_anim) - 1;
                        }
                        _flags |= 32;
                    }
                }
                // Loaded after every step. Once hold and ended are both set, later updates return
                // before using it.
                _crt_aframe_time = sprite.GetAnimFrameTime(_crt_anim, _crt_aframe);
                return;
            }
            return;
        }
    }


    /**
     * Also true for a frame time of 0, so a static frame counts as ended.
     */
    public boolean IsCrtAnimEnded() {
        return _crt_aframe_time == 0 || (_flags & 32) != 0;
    }


    /**
     * draws the current frame of the current animation of this animator sprite
     * on the specified graphics at the specified coordinates
     * the coordinates are in level space and will be translated with Camera.posX and Camera.posY
     *
     * @param g SDKGraphics to draw the animator on
     * @param x x position of this animator
     * @param y y position of this animator
     */
    public void DrawCrtAnim(SDKGraphics g, int x, int y) {
        XSprite sprite = GameImpl.sprites[_sprite];
        XSprite.SetGraphics(g);
        // The sprite in GameImpl.sprites is shared, so mapping and palette are set only for this
        // call and restored to -1 and 0 afterwards. Other animators drawing the same sprite then
        // see the defaults.
        sprite._mmapping = this._mmapping;
        sprite._crt_pal = _palette;
        // Level coordinates become screen coordinates by subtracting the camera's top-left pixel.
        sprite.DrawAnimFrame(_crt_anim, _crt_aframe, x - Camera.posX, y - Camera.posY, _flags & 7);
        sprite._mmapping = -1;
        sprite._crt_pal = 0;
    }

    /**
     * draws the current frame of the current animation of this animator sprite
     * on the specified graphics at the specified coordinates
     * the coordinates are in screen space and will not be translated with Camera.posX and Camera.posY
     * it is used for HUD where no translation can be applied
     *
     * @param g SDKGraphics to draw the animator on
     * @param x x position of this animator
     * @param y y position of this animator
     */
    public void DrawCrtAnimOnScreenCoordinates(SDKGraphics g, int x, int y) {
        XSprite sprite = GameImpl.sprites[_sprite];
        XSprite.SetGraphics(g);
        sprite._mmapping = this._mmapping;
        sprite._crt_pal = _palette;
        sprite.DrawAnimFrame(_crt_anim, _crt_aframe, x, y, _flags & 7);
        sprite._mmapping = -1;
        sprite._crt_pal = 0;
    }

    /**
     * draws a the specified frame of the specified animation of this animator sprite
     * on the specified graphics at the specified coordinates
     * the coordinates are in level space and will be translated with Camera.posX and Camera.posY
     *
     * @param g     SDKGraphics to draw the frame on
     * @param anim  animation id to get the frame from
     * @param frame animation frame to draw
     * @param x     x position of this animator
     * @param y     y position of this animator
     */
    public void DrawAnimFrame(SDKGraphics g, int anim, int frame, int x, int y) {
        XSprite sprite = GameImpl.sprites[_sprite];
        XSprite.SetGraphics(g);
        // Same per-call mapping and palette swap as DrawCrtAnim, but with a caller-chosen
        // animation and frame.
        sprite._mmapping = this._mmapping;
        sprite._crt_pal = _palette;
        sprite.DrawAnimFrame(anim, frame, x - Camera.posX, y - Camera.posY, _flags & 7);
        sprite._mmapping = -1;
        sprite._crt_pal = 0;
    }

    /**
     * draws the specified frame of the sprite used by this animator
     * on the specified graphics at the specified coordinates
     * the coordinates are in level space and will be translated with Camera.posX and Camera.posY
     *
     * @param g     SDKGraphics to draw the frame on
     * @param frame frame to draw
     * @param x     x position of this animator
     * @param y     y position of this animator
     */
    public void DrawFrame(SDKGraphics g, int frame, int x, int y) {
        XSprite sprite = GameImpl.sprites[_sprite];
        XSprite.SetGraphics(g);
        sprite._mmapping = this._mmapping;
        sprite._crt_pal = _palette;
        sprite.DrawFrame(frame, x - Camera.posX, y - Camera.posY, _flags & 7);
        sprite._mmapping = -1;
        sprite._crt_pal = 0;
    }

    /**
     * draws the frame of the sprite used by this animator whose index is the current animation frame
     * on the specified graphics at the specified coordinates
     * the coordinates are in level space and will be translated with Camera.posX and Camera.posY
     *
     * @param g     SDKGraphics to draw the frame on
     * @param x     x position of this animator
     * @param y     y position of this animator
     */
    public void DrawCrtFrame(SDKGraphics g, int x, int y) {
        XSprite sprite = GameImpl.sprites[_sprite];
        XSprite.SetGraphics(g);
        sprite._mmapping = this._mmapping;
        sprite._crt_pal = _palette;
        // The current animation frame number is used directly as a sprite frame index here.
        sprite.DrawFrame(_crt_aframe, x - Camera.posX, y - Camera.posY, _flags & 7);
        sprite._mmapping = -1;
        sprite._crt_pal = 0;
    }

    public void SetModuleMapping(int module) {
        _mmapping = module;
    }

    public void SetPalette(int pal) {
        _palette = pal;
    }

}
