/*
 * Holds one sprite loaded from a binary stream as three layers: modules are rectangles cut from
 * the sprite image, frames place modules at offsets with flip and rotate flags, and animations
 * list frames with display times. Drawing descends from DrawAnimFrame through DrawFrame and
 * DrawFrameModule to DrawModule, folding the caller's flags into each module's own. Static state
 * is shared by all sprites: _g must be set through SetGraphics before drawing, _op makes
 * DrawModule measure instead of draw, which RectFrame relies on, and drawScaled selects the
 * half-size images built by scaleImages. LoadData has to run before any drawing or query.
 */
package com.ea.game;

import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKInputStream;
import com.ea.sdk.SDKUtils;

public class XSprite implements Constants {

    /**
     * 0 draws modules to _g, 1 only grows _rect to cover them; any other value makes DrawModule do
     * nothing.
     */
    static int _op;
    /**
     * When true, DrawModule takes images from _images_scaled; it is forced false while
     * GameImpl.gameMode is 1.
     */
    public static boolean drawScaled = false;
    /**
     * Value saved by setTempDrawScaled for restoreDrawScaled, meaningful while saved is true.
     */
    public static boolean lastDrawScaled;
    public static boolean saved = false;

    /**
     * Packs three per-channel percentage weights in its red, green and blue bytes for FilterColor.
     */
    public int grayPercent = 0;

    /**
     * Result buffer shared by RectFrame, GetHotSpot and GetRectFromHotSpots; each call overwrites
     * it, so callers must copy values they keep.
     */
    static int[] _rect = new int[4];
    static SDKGraphics _g;
    /**
     * Indexed by the sprite flags (1 horizontal flip, 2 vertical flip, 4 rotation by 90 degrees)
     * and giving the matching MIDP 2 transform code passed to drawRegion.
     */
    final static int[] _midp2_transform = {0, 2, 1, 3, 5, 7, 4, 6};

    int gameMode;


    /**
     * Sprite identity, used to pick special cases in DrawFrame and scaleImages.
     */
    int _index;

    int _modules;                 // number of modules (pieces in which a sprite is broken down) for each sprite
    short[] _modules_x;      //x offset of the module in the image
    short[] _modules_y;      //y offset of the module in the image
    short[] _modules_w;      //width of a module
    short[] _modules_h;      //height of a module

    int _frames;               
    /**
     * Holds _frames + 1 running totals, so frame f uses frame modules from entry f up to but not
     * including entry f + 1.
     */
    short[] _frames_fm_offset; //each frame has a certain number of modules

    int _fmodules;               //number of frame modules for each sprite(how many different module pieces are used to draw a frame)
    short[] _fmodules_ox;     //x position relative to the frame origin
    short[] _fmodules_oy;     //y position relative to the frame origin
    short[] _fmodules_id;     //corresponding module id

    byte[] _fmodules_flags;   //drawing flags, transform the module

    int _animations;
    /**
     * Running totals like _frames_fm_offset, indexing into the animation frame arrays.
     */
    short[] _animations_af_offset; //each anim has a number of frames

    int _aframes;               //total number of animation frames for each sprite
    short[] _aframes_id;     //the frame shown by each animation frame
    byte[] _aframes_time; //how long to stay in that frame









    /**
     * Index into _images or _images_scaled choosing the palette variant to draw.
     */
    public int _crt_pal;
    SDKImage[] _images;
    SDKImage[] _images_scaled;

    /**
     * When 0 or more, selects a row of _mmappings through which DrawModule swaps module ids before
     * drawing; -1 draws ids as stored.
     */
    int _mmapping = -1;
    int _number_mmappings = 0;
    short[][] _mmappings;

    static void SetGraphics(SDKGraphics g)
    {
        _g = g;
    }

    static SDKGraphics GetGraphics() {
        return _g;
    }





    XSprite(int index)
    {
        _index = index;
    }

    /**
     * If a temporary value is already active it is restored first, so lastDrawScaled keeps the
     * value from before the first temporary change rather than the temporary one.
     */
    public static void setTempDrawScaled(boolean bds)
    {
        if(GameImpl.gameMode == 1)
            bds = false;
        if(saved)
        {
            restoreDrawScaled();
        }
        lastDrawScaled = drawScaled;
        drawScaled = bds;
        saved = true;
    }

    public static void setDrawScaled(boolean bds)
    {
        if(GameImpl.gameMode == 1)
            bds = false;
        drawScaled = bds;
    }

    /**
     * In gameMode 1 only drawScaled is cleared and saved is left as it was.
     */
    public static void restoreDrawScaled()
    {
        if(GameImpl.gameMode == 1)
        {
            drawScaled = false;
        } else
        {
            saved = false;
            drawScaled = lastDrawScaled;
        }
    }





    /**
     * Composes transform f2 on top of f1. Without rotation in f1 the flips simply toggle; with
     * rotation the axes are swapped, so f2's horizontal flip toggles f1's vertical bit and the
     * other way round, and f2's rotation toggles all three bits. For f1 of 4 and f2 of 1 the
     * result is 6.
     */
    private static int CombineFlags(int f1, int f2)
    {
        if((f1 & 4) == 0)
            return f1 ^ f2;
        if((f2 & 1) != 0)
            f1 ^= 2;
        if((f2 & 2) != 0)
            f1 ^= 1;
        if((f2 & 4) != 0)
            f1 ^= 7;
        return f1;
    }

    void DrawAnimFrame(int anime, int frame, int x, int y, int flags)
    {
        // The frames of one animation sit contiguously from its offset, so frame is counted from
        // the animation start.
        int absFrame = _animations_af_offset[anime] + frame;
        DrawFrame(_aframes_id[absFrame], x, y, CombineFlags(0, flags));
    }


    public void clean() {
    }

    void DrawFrame(int frame, int x, int y, int flags)
    {
        // Frame 96 of sprite 2 is skipped while GameImpl.displayHints is false.
        if(!GameImpl.displayHints && frame == 96 && _index == 2)
            return;
        try
        {
            // Difference of neighbouring running totals gives this frame's module count.
            int number_modules = _frames_fm_offset[frame + 1] - _frames_fm_offset[frame];
            for(int i = 0; i < number_modules; i++)
            	DrawFrameModule(frame, i, x, y, flags);

        }
        catch(Exception e)
        {
            // Errors such as out-of-range indices are reported through Debug and stop only this
            // frame's drawing.
            e.printStackTrace();
            Debug.CatchException(new StringBuffer().append("DrawFrame sprite=").append(_index).append(", frame=").append(frame).toString(), e);
        }
    }

    private void DrawFrameModule(int frame, int module, int x, int y, int flags)
    {
        // When the caller flips or rotates, the module offset is mirrored around the frame origin
        // using the module's on-screen size, which swaps width and height if the module is rotated
        // by its own flag. With xo 2 and width 4, a horizontal flip moves the module from 2..6 to
        // -6..-2; rotation then maps (xo, yo) to (-yo - h, xo).
        int mod_offset = _frames_fm_offset[frame] + module;
        int xo = _fmodules_ox[mod_offset];
        int yo = _fmodules_oy[mod_offset];
        short pId = _fmodules_id[mod_offset];
        int f = _fmodules_flags[mod_offset] & 0xff;
        int m_width = _modules_w[pId];
        int m_height = _modules_h[pId];
        if ((flags & 7) != 0)
        {
            int w, h, t = 0;
            if ((f & 4) == 0)
            {
                w = m_width;
                h = m_height;
            }
            else
            {
                w = m_height;
                h = m_width;
            }
            if ((flags & 1) != 0)
                xo = -xo - w;
            if ((flags & 2) != 0)
                yo = -yo - h;
            if ((flags & 4) != 0)
            {
                t = xo;
                xo = -yo - h;
                yo = t;
            }
            f = CombineFlags(f, flags);
        }
        DrawModule(pId, x + xo, y + yo, f);
    }

    void DrawModule(int mod_id, int x, int y, int flags)
    {
        // Remapping happens before any size lookup, so both drawing and measuring use the mapped
        // module.
        if(_mmapping >= 0)
            mod_id = _mmappings[_mmapping][mod_id];
        int transform = flags & 7;
        if(_op == 0)
        {
            SDKImage crtSDKImage = !drawScaled ? _images[_crt_pal] : _images_scaled[_crt_pal];
            // Anchor 20 is the MIDP TOP | LEFT combination, so x and y place the module's top-left
            // corner after the transform.
            _g.drawRegion(crtSDKImage, _modules_x[mod_id], _modules_y[mod_id], _modules_w[mod_id], _modules_h[mod_id], _midp2_transform[transform], x, y, 20);
        } else
        if(_op == 1)
        {
            int w = _modules_w[mod_id];
            int h = _modules_h[mod_id];
            // A rotated module covers height by width on screen, so the sizes swap before the
            // bounds grow.
            if((transform & 4) != 0)
            {
                h = _modules_w[mod_id];
                w = _modules_h[mod_id];
            }
            Utils.RectUnion(_rect, _rect, Utils.CreateRect(Utils.rect, x, y, w, h));
        }
    }

    public int FilterColor(int orig)
    {
        int R = (orig & 0xff0000) >> 16;
        int G = (orig & 0xff00) >> 8;
        int B = orig & 255;
        int Alpha = orig & 0xff000000;
        // Weighted channel sum divided by 100, capped at 255 and written to all three channels
        // with alpha kept; with weights 30, 59 and 11, white stays 255.
        int Lum = (R * ((grayPercent & 0xff0000) >> 16) + G * ((grayPercent & 0xff00) >> 8) + B * (grayPercent & 255)) / 100;
        if(Lum > 255)
        	Lum = 255;
        
        return Alpha | (Lum << 16 | Lum << 8 | Lum);
    }



    public void LoadData(SDKInputStream is)
    {
        try
        {
            // Leading byte is read and dropped.
            is.read();
            // Counts are read as unsigned 16-bit values, each followed by its tables as separate
            // arrays of that length.
            _modules = is.readShort()&0xFFFF;
            _modules_x = Utils.ReadShortArray(is, _modules, null, 0);
            _modules_y = Utils.ReadShortArray(is, _modules, null, 0);
            _modules_w = Utils.ReadShortArray(is, _modules, null, 0);
            _modules_h = Utils.ReadShortArray(is, _modules, null, 0);

            _frames = is.readShort()&0xFFFF;
            _frames_fm_offset = new short[_frames + 1];
            _frames_fm_offset[0] = 0;
            // The stream holds one unsigned byte per frame giving its module count, summed into
            // offsets, so counts 3 and 2 give 0, 3, 5, and no frame can hold more than 255
            // modules.
            for(int t = 1,x=0; t <= _frames; t++)
            {
            	x+= (is.read()&0xFF);
                _frames_fm_offset[t] = (short)x;
            }

            _fmodules = is.readShort()&0xFFFF;
            _fmodules_ox = Utils.ReadShortArray(is, _fmodules, null, 0);
            _fmodules_oy = Utils.ReadShortArray(is, _fmodules, null, 0);
            // Module ids are stored as bytes when there are at most 255 modules and as shorts
            // otherwise; the mappings below follow the same rule.
            if (_modules > 255)
                _fmodules_id = Utils.ReadShortArray(is, _fmodules, null, 0);
            else
                _fmodules_id = Utils.ReadByteArrayToShortArray(is, _fmodules, null, 0);
            _fmodules_flags = Utils.ReadByteArray(is, _fmodules, null, 0);

            _animations = is.readShort()&0xFFFF;
            _animations_af_offset = new short[_animations + 1];
            _animations_af_offset[0] = 0;
            for(int x=0,t = 1; t <= _animations; t++)
            {
            	x+= (is.read()&0xFF);
                _animations_af_offset[t] = (short)x;
            }

            _aframes = is.readShort()&0xFFFF;
            
            // Two blocks of one byte per animation frame are passed over before the frame ids, and
            // another after the times.
            is.skip(_aframes);
            is.skip(_aframes);
            
            _aframes_id = Utils.ReadShortArray(is, _aframes, null, 0);
           
            _aframes_time = Utils.ReadByteArray(is, _aframes, null, 0);
            
            is.skip(_aframes);
            
            _number_mmappings=(short)(is.readShort()&0xFFFF);
            
            if (_number_mmappings > 0)
            {
                _mmappings = new short[_number_mmappings][];
                for (int l=0;l<_number_mmappings;l++)
                    if(_modules > 255)
                        _mmappings[l] = Utils.ReadShortArray(is,_modules, null, 0);
                    else
                        _mmappings[l] = Utils.ReadByteArrayToShortArray(is,_modules, null, 0);
            }

        }
        catch(Exception e)
        {
            // A read failure is reported and loading stops, leaving the fields after the failure
            // at their previous values.
            Debug.CatchException("XSprite::LoadData", e);
        }
    }

    int[] RectFrame(int frame, int x, int y, int flags)
    {
        // CreateRect adds size to position, so this starts _rect at left and top 2^30 and right
        // and bottom 0; the first union then takes the module's left and top.
        Utils.CreateRect(_rect, 0x40000000, 0x40000000, -1073741824, -1073741824);
        // _op is saved and restored so measuring draws nothing and leaves the drawing mode as it
        // was.
        int op = _op;
        _op = 1;
        DrawFrame(frame, x, y, flags);
        _op = op;
        return _rect;
    }

    /**
     * Reads a frame module's offset as a point, with offset counted within the frame; only
     * _rect[0] and _rect[1] are written, the rest keep earlier values.
     */
    int[] GetHotSpot(int frame, int x, int y, int offset)
    {
        offset = _frames_fm_offset[frame] + offset;
        _rect[0] = x + _fmodules_ox[offset];
        _rect[1] = y + _fmodules_oy[offset];
        return _rect;
    }

    /**
     * Two frame modules of the same frame supply opposite corners.
     */
    int[] GetRectFromHotSpots(int frame, int x, int y, int offset0, int offset1)
    {
        offset0 = _frames_fm_offset[frame] + offset0;
        _rect[0] = x + _fmodules_ox[offset0];
        _rect[1] = y + _fmodules_oy[offset0];
        offset1 = _frames_fm_offset[frame] + offset1;
        _rect[2] = x + _fmodules_ox[offset1];
        _rect[3] = y + _fmodules_oy[offset1];
        return _rect;
    }

    int GetAnimLength(int anime)
    {
        return _animations_af_offset[anime + 1] - _animations_af_offset[anime];
    }

    int GetAnimFrameTime(int anime, int frame)
    {
        // Masked to 0..255 since times are stored as bytes.
        return _aframes_time[_animations_af_offset[anime] + frame]&0xFF;
    }

    int GetAnimFrameId(int anime, int frame)
    {
        return _aframes_id[_animations_af_offset[anime] + frame];
    }

    int GetCurFrameInAnim(int anime, int frame)
    {
        return _aframes_id[_animations_af_offset[anime] + frame];
    }

    public void SetCurrentPalette(int palette_id)
    {
        _crt_pal = palette_id;
    }

    public void scaleSniperImages(boolean b, boolean b2 )
    {
        int i;
        // Shares the original image objects, so drawing scaled uses the full-size images for this
        // sprite.
        _images_scaled = new SDKImage[i = _images.length];
        System.arraycopy(_images, 0, _images_scaled, 0, i);
    }

    /**
     * Builds half-size copies by keeping every other pixel of every other row, compacting them
     * into the start of the same buffer, which works because the write index never passes the read
     * index. All images are read with the first image's size. A width of 5 keeps columns 0, 2 and
     * 4, three pixels, matching (5 >> 1) + (5 & 1).
     */
    public void scaleImages(boolean originals, boolean filter)
    {
        int num_images = _images.length;
        _images_scaled = new SDKImage[num_images];
        int width_orig = _images[0].getWidth();
        int height_orig = _images[0].getHeight();
        int[] rgb = new int[width_orig * height_orig];
        for(int image=0;image<num_images;image++)
        {
            _images[image].getRGB(rgb, 0, width_orig, 0, 0, width_orig, height_orig);
            int index = 0;
            int toAdd = width_orig << 1;
            int imax = width_orig * height_orig;
            for(int i = 0; i < imax;)
            {
                int limit = i + width_orig;
                for(int j = i; j < limit; j += 2)
                    rgb[index++] = filter?FilterColor(rgb[j]):rgb[j];
                i += toAdd;
            }

            _images_scaled[image] = SDKUtils.createRGBImage(rgb, (width_orig >> 1) + (width_orig & 1), (height_orig >> 1) + (height_orig & 1), 256);
            if(!originals)
                _images[image] = null;
        }

        if(!originals)
        {
            _images = null;
        }
        // When originals is false the full-size images are dropped and module and offset geometry
        // is halved to match the scaled images.
        if(!originals)
        {
            // Sprite 0 rounds positions up and sizes down, while other sprites round all four up;
            // an x of 5 becomes 3 in both branches, while a width of 5 becomes 2 for sprite 0 and
            // 3 otherwise.
            if(_index == 0)
            {
                for(int i = 0; i < _modules; i++)
                {
                    _modules_x[i] = (short)((_modules_x[i] >> 1) + (_modules_x[i] & 1));
                    _modules_y[i] = (short)((_modules_y[i] >> 1) + (_modules_y[i] & 1));
                    _modules_w[i] = (short)(_modules_w[i] >> 1);
                    _modules_h[i] = (short)(_modules_h[i] >> 1);
                }

            } else
            {
                for(int i = 0; i < _modules; i++)
                {
                    if(_modules_x[i] % 2 == 1)
                        _modules_x[i]++;
                    if(_modules_y[i] % 2 == 1)
                        _modules_y[i]++;
                    if(_modules_w[i] % 2 == 1)
                        _modules_w[i]++;
                    if(_modules_h[i] % 2 == 1)
                        _modules_h[i]++;
                    _modules_x[i] = (short)(_modules_x[i] >> 1);
                    _modules_y[i] = (short)(_modules_y[i] >> 1);
                    _modules_w[i] = (short)((_modules_w[i] >> 1) + (_modules_w[i] & 1));
                    _modules_h[i] = (short)((_modules_h[i] >> 1) + (_modules_h[i] & 1));
                }

            }
            // Frame offsets are halved with an arithmetic shift, which rounds toward negative
            // infinity, so -3 becomes -2.
            int max = _fmodules_ox.length;
            for(int i = 0; i < max; i++)
            {
                _fmodules_ox[i] = (short)(_fmodules_ox[i] >> 1);
                _fmodules_oy[i] = (short)(_fmodules_oy[i] >> 1);
            }

        }
    }
}
