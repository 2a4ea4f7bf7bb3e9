/*
 * Keeps the battlefield's shared static state: enemy and actor arrays that are searched by id, a
 * main and an optional overlay animation, bonus and targeting timers, and integer-keyed settings.
 * beginTargeting and startBonus share one setup pattern. Each puts the main animation into state
 * 15, sets its 2048 flag, stores timing values, then calls prepareLayout before changeState. The
 * HUD helpers draw frames from layers[7]. Each one calls measureFrame before it reads a frame's
 * width and height from Layer.bounds[2] and [3], so that order must be kept.
 */
package unnamed;

public final class Battlefield {
    public static byte mode;
    public static byte borderStyle;
    public static Enemy[] sprites;
    public static Actor[] actors2;
    public static int unitCount;
    public static int frameCounter2;
    public static int frameCount2;
    private static short[] aiTable;
    private static int[] valueSlots = new int[4];
    private static boolean paused;
    private static int[] offsetTable = {-2560, -2560, 2304, 2304, 2304, -2048, -2048, 1280, 1024};
    static final int[] kindFilter;
    public static com.ea.sdk.Application application;
    public static com.ea.sdk.Decoder decoder;
    public static Object[] cachedObjects;
    public static com.ea.sdk.TextBuffer textBuffer = new com.ea.sdk.TextBuffer("");
    public static short[] hudValues = new short[6];
    private static Animation mainAnimation;
    private static Animation overlayAnimation;
    private static int bonusTime;
    private static int bonusCount;
    private static short barWidth;
    private static short aimX2;
    private static short aimY2;
    private static short hudY2;
    private static int aimX;
    private static int aimY;
    static Layer[] layers;
    public static boolean edgeEnabled;
    private static int difficulty;
    private static boolean altMode;
    private static long soundStart;

    /**
     * Scans only the first frameCounter2 slots of actors2 and returns the first whose Sprite id
     * matches, or null. frameCounter2 must not exceed the array length, and every scanned slot
     * must be a Sprite.
     */
    private static Actor findActor(int i) {
        int i2 = 0;
        while (i2 < frameCounter2) {
            if (((Sprite) actors2[i2]).id != i) {
                i2++;
            } else {
                return actors2[i2];
            }
        }
        return null;
    }

    /**
     * i becomes both hudY2 and bonusTime, i2/i3 are the aim point, i4 picks the layout and i5 the
     * animation. bonusCount is set to -1 here, while startBonus sets it from its argument.
     */
    private static void beginTargeting(int i, int i2, int i3, int i4, int i5) {
        mainAnimation.state = 15;
        mainAnimation.setAnimation(i5);
        mainAnimation.flags |= 2048;
        switch (i4) {
            case 6:
                // Camera target in 8.8 fixed point
                int i6 = i2 << 8;
                int i7 = ((i3 + 75) + 9) << 8;
                aimX2 = (short) i2;
                aimY2 = (short) i3;
                hudY2 = (short) i;
                // 30720 and 38400 are 120<<8 and 150<<8, offsets added to the current camera
                // position in the same fixed point.
                aimX = 30720 + Camera.x;
                aimY = 38400 + Camera.y;
                Camera.scrollTo(i6, i7, 4);
                break;
            default:
                aimX2 = (short) i2;
                aimY2 = (short) i3;
                hudY2 = (short) i;
                break;
        }
        short s = hudY2;
        bonusCount = -1;
        bonusTime = s;
        prepareLayout(i4);
        changeState(4);
    }

    /**
     * Same linear id search as findActor, bounded by unitCount over sprites.
     */
    private static Enemy findEnemy(int i) {
        int i2 = 0;
        while (i2 < unitCount) {
            if (((Sprite) sprites[i2]).id != i) {
                i2++;
            } else {
                return sprites[i2];
            }
        }
        return null;
    }

    /**
     * Code 0 sets bit 0 of the actor flags and code 1 clears it (-2 is ~1). Code 2 clears bit 0 of
     * the current entry only when currentIndex is in range. A null actor or any other code does
     * nothing.
     */
    private static void setActorFlag(Actor actor, byte b) {
        if (actor != null) {
            switch (b) {
                case 0:
                    actor.flags |= 1;
                    return;
                case 1:
                    actor.flags &= -2;
                    return;
                case 2:
                    if (actor.currentIndex < actor.entryCount) {
                        actor.entryFlags[actor.currentIndex] &= ~1;
                        return;
                    }
                    return;
            }
        }
    }

    public static void startBonus(int i, int i2, int i3) {
        int i4 = 0;
        if (soundStart != -1L) {
            i4 = 27;
        }
        // Bar width is 27 once soundStart holds anything other than the -1 marker, otherwise 0.
        barWidth = (short) i4;
        bonusCount = i;
        bonusTime = i2;
        mainAnimation.state = 15;
        mainAnimation.setAnimation(0);
        mainAnimation.flags |= 2048;
        // The overlay animation may be absent, so its rewind is guarded.
        if (overlayAnimation != null) {
            overlayAnimation.setFrame(0);
        }
        prepareLayout(i3);
        changeState(3);
    }

    /**
     * Keys 3 and 4 return the fixed values 240 and 300. Boolean fields come back as 1 or 0, and
     * unknown keys give 0.
     */
    public final int getSetting(int key) {
        int value;
        switch (key) {
            case 0:
                value = unitCount;
                break;
            case 1:
                value = (paused ? 1 : 0);
                break;
            case 2:
                value = (altMode ? 1 : 0);
                break;
            case 5:
                value = (edgeEnabled ? 1 : 0);
                break;
            case 6:
                value = difficulty;
                break;
            case 3:
                value = 240;
                break;
            case 4:
                value = 300;
                break;
            default:
                value = 0;
        }
        return value;
    }

    /**
     * Only keys 1, 5 and 6 are stored. Key 0, key 2 and unknown keys are ignored.
     */
    public final void setSetting(int key, int value) {
        switch (key) {
            case 0:
                return;
            case 1:
                paused = value != 0;
                return;
            case 5:
                edgeEnabled = value != 0;
                return;
            case 6:
                difficulty = value;
                return;
        }
    }

    private static void drawIndicator(int i, int i2) {
        int i3 = 16;
        // Frame 16 is the default for any i outside 0..3. Its right edge sits at 90, with y = 295
        // - ((i2+9)>>2). Example: i2=31 gives y = 285.
        layers[7].measureFrame(16, 0, 0, 0);
        int i4 = (84 - Layer.bounds[2]) + 6;
        int i5 = (300 - ((i2 + 9) >> 2)) - 5;
        switch (i) {
            case 0:
                i3 = 13;
                layers[7].measureFrame(13, 0, 0, 0);
                i4 = 84 - Layer.bounds[2];
                i5 = (300 - ((i2 + 9) >> 2)) - 2;
                break;
            case 1:
                i3 = 4;
                layers[7].measureFrame(4, 0, 0, 0);
                i4 = (84 - Layer.bounds[2]) - 2;
                // The full i2+9 is used here rather than a fraction. Example: i2=31 gives y = 303
                // - 40 = 263.
                i5 = (300 + 3) - (i2 + 9);
                break;
            case 2:
                i3 = 6;
                layers[7].measureFrame(6, 0, 0, 0);
                i4 = 84 - Layer.bounds[2];
                i5 = (300 - ((i2 + 9) >> 1)) + 3;
                break;
            case 3:
                i3 = 5;
                layers[7].measureFrame(5, 0, 0, 0);
                i4 = (84 - Layer.bounds[2]) - 2;
                i5 = (300 - ((i2 + 9) >> 2)) - ((i2 + 9) >> 1);
                break;
        }
        layers[7].drawFrame(i3, i4, i5, 0);
    }

    private void drawRows(int i, int i2, int i3, boolean z, boolean z2) {
        int i4;
        int i6 = 0;
        int i7 = -1;
        // i chooses the stack height i4 (copies of frame 8), the cap frame i6 and the overlay
        // frame i7. The cases -3..-1 leave i7 at -1, so no overlay is drawn.
        switch (i) {
            case -3:
                i6 = 28;
                i4 = 0;
                break;
            case -2:
            case -1:
                i6 = 17;
                i4 = 0;
                break;
            case 0:
                i4 = 20;
                i6 = 3;
                i7 = 2;
                break;
            case 1:
                i4 = 10;
                i6 = 10;
                i7 = 2;
                break;
            case 2:
                i4 = 6;
                i6 = 12;
                i7 = 14;
                break;
            case 3:
                i4 = 2;
                i6 = 11;
                i7 = 15;
                break;
            default:
                i4 = 0;
                break;
        }
        int i8 = getBaseY();
        layers[7].measureFrame(8, 0, 0, 0);
        int i9 = Layer.bounds[3];
        int i10 = Layer.bounds[2];
        // The rows stack upward from the base line, one frame-8 height each. Example: i=1 draws 10
        // rows, then frame 9 on top of them.
        for (int i11 = 1; i11 <= i4; i11++) {
            layers[7].drawFrame(8, 5, i8 - (i9 * i11), 0);
        }
        layers[7].measureFrame(9, 0, 0, 0);
        layers[7].drawFrame(9, 5, (i8 - (i4 * i9)) - Layer.bounds[3], 0);
        if (i7 > 0) {
            int i12 = 1;
            // Flashing: hidden for half of every 14 ticks while bit 0x40 is set
            if ((hudValues[4] & 64) != 0) {
                // Example: hudValues[5]=20 gives 20 % 14 = 6, so the overlay is hidden on that
                // tick.
                if (hudValues[5] % 14 < 7) {
                    i12 = 0;
                }
                // The post-decrement compares the old value, so the flash flag clears on the call
                // that sees 0 and the counter ends at -1.
                if (hudValues[5]-- == 0) {
                    hudValues[4] = 0;
                }
            }
            if (i12 != 0) {
                int i14 = getBaseY();
                layers[7].measureFrame(i7, 0, 0, 0);
                // Centres the overlay horizontally within the width of frame 8, offset from x = 5.
                int i15 = 5 + ((i10 - Layer.bounds[2]) >> 1);
                // Frame 15 is drawn once. Other overlays repeat hudValues[3] times, so a count of
                // zero or less draws none.
                if (i7 != 15) {
                    for (int i16 = 1; i16 <= hudValues[3]; i16++) {
                        layers[7].drawFrame(i7, i15, i14 - (Layer.bounds[3] * i16), 0);
                    }
                } else {
                    layers[7].drawFrame(i7, i15, i14 - Layer.bounds[3], 0);
                }
            }
        }
        layers[7].measureFrame(i6, 0, 0, 0);
        if (z) {
            // Centres frame i6 over an i2-by-i3 box whose bottom edge sits at 291.
            int i17 = 5 - ((Layer.bounds[2] - i2) >> 1);
            int i18 = (291 - ((Layer.bounds[3] - i3) >> 1)) - i3;
            layers[7].drawFrame(i6, i17, i18, 0);
        }
    }

    /**
     * Returns the top y of frame 0 when it is bottom-aligned at 291. drawRows calls it twice, and
     * the second call overwrites the frame-9 bounds.
     */
    private static int getBaseY() {
        layers[7].measureFrame(0, 0, 0, 0);
        return 291 - Layer.bounds[3];
    }

    /**
     * Uses the first cached object as the font. loadText's result is written back to textBuffer,
     * so each text reuses or replaces the same buffer.
     */
    public static void drawMessage(int i) {
        com.ea.sdk.TextRenderer.setFont(cachedObjects[0]);
        com.ea.sdk.TextRenderer.drawText(textBuffer = com.ea.sdk.TextRenderer.loadText(i, textBuffer), 120, 150, 3);
        // Texts 63 and 64 go at y=300 near the left and right edges (x=2 and x=238).
        textBuffer = com.ea.sdk.TextRenderer.loadText(63, textBuffer);
        com.ea.sdk.TextRenderer.drawText(textBuffer, 2, 300, 36);
        textBuffer = com.ea.sdk.TextRenderer.loadText(64, textBuffer);
        com.ea.sdk.TextRenderer.drawText(textBuffer, 238, 300, 40);
    }

    private static void drawProgressBar(com.ea.sdk.GraphicsContext graphics, int i) {
        graphics.setColor(16777215);
        // i is a percentage of the 240-pixel width. Example: 50 fills 120 pixels of the white
        // 10-pixel strip at y=262. Values over 100 draw past that width.
        graphics.fillRect(0, 262, (i * 240) / 100, 10);
    }

    static {
        // kindFilter holds the single kind value 6.
        int[] iArr2 = new int[1];
        iArr2[0] = 6;
        kindFilter = iArr2;
    }
}
