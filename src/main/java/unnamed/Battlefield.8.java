/*
 * Holds the game's world state in static fields and interprets numbered script commands against
 * it. `execute` reads each command's operands from a `ScriptContext` in order, then queries or
 * changes the player, the unit arrays and the camera, and pushes values back onto the context.
 * Each array is paired with a count field that bounds every loop over it, so only the first count
 * entries are ever examined. Script coordinates are plain pixels, while the stored positions are
 * scaled by 256, so operands are shifted left by 8 on the way in and results are shifted right by
 * 8 on the way out. Cases that break fall through to one final push of `result`, while cases that
 * return have already pushed everything they produce.
 */
package unnamed;

import com.ea.sdk.l;

// World state shared by the game and the script command dispatcher that reads
// operands from a script context and applies them to that state.
public final class Battlefield {
    /**
     * Pushed unchanged by command 25; commands 24 and 40 change it through `changeState` rather
     * than assigning it here.
     */
    public static byte gameState;
    public static byte borderStyle;
    /**
     * Set through `setMode` by command 16. In mode 2 the blast and camera commands halve the
     * script coordinates, and in modes 1 and 3 command 17 recentres the camera on the player.
     */
    public static byte mode;
    public static Player player;
    /**
     * Enemies looked up by id across many commands. The loops stop at `unitCount`, and the move
     * and target commands skip entries whose state is 1 or 17.
     */
    public static Enemy[] sprites;
    public static byte[] stateBytes;
    public static int tickCount;
    /**
     * Bounded in the loops by `livesLeft`. Command 13 checks entries for null before reading their
     * tag; command 8 does not.
     */
    public static Tower[] actors2;
    public static Sprite[] entities;
    /**
     * Command 33 sets state 1 on every entry below `decorationCount` whose kind is 6 and whose id
     * matches.
     */
    private static Sprite[] decorations;
    private static Effect[] effects;
    /**
     * Bounded by `barracksCount`. Command 50 moves only the first matching entry that is in state
     * 0.
     */
    private static Building[] towers;
    /**
     * Bounded by `lootCount`. Commands 61 and 69 set state 1 or 2 on every entry with a matching
     * id.
     */
    public static Building[] animFrames;
    public static Sprite[] extraSprites;
    public static int unitCount;       // entries used in sprites
    public static int auxCount;
    public static int entityCount;     // entries used in entities
    public static int livesLeft;       // entries used in actors2
    private static int decorationCount;
    private static int barracksCount;
    public static int extraCount;
    public static int lootCount;       // entries used in animFrames
    public static int markerCount;
    public static int markerIndex;
    private static int flagCount;
    /**
     * Command 59 clears bit 19 (mask 0x80000) in the first `flagCount` entries that `isPersistent`
     * accepts. `flagCount` must therefore stay at or below 1153.
     */
    private static int[] cellInfo = new int[1153]; // per-cell flags
    private static int[] slotValues = new int[4];
    private static int[] slotTimers = new int[4];
    public static int currentLevel = -1;
    private static Tower backdrop;
    private static Enemy focusEnemy;
    private static int[] offsetPair = new int[2];
    private static int[] offsetTable = {-2560, -2560, 2304, 2304, 2304, -2048, -2048, 1280, 1024};
    /**
     * Overwritten by command 45 with whatever integer the script supplies; no range is applied.
     */
    private static int cooldownTimer;
    /**
     * Compared with the flag requested by command 46, which can clear it but never set it. Command
     * 67 reports it as 1 or 0.
     */
    private static boolean jumpHeld;
    /**
     * Index into `scaleSteps`. Command 46 restarts it at 0 when `fireHeld` becomes true and at the
     * last index (3) when `fireHeld` becomes false.
     */
    private static int lastFrame;
    /**
     * Direction of the run through `scaleSteps`. A run counts as finished once `lastFrame` reaches
     * the array length while this is true, or drops below 0 while it is false.
     */
    private static boolean fireHeld;
    /**
     * Four rows of paired values. The row count fixes where an ascending run ends and where a
     * descending run starts in command 46.
     */
    private static int[][] scaleSteps = {{150, 150}, {180, 187}, {210, 225}, {240, 262}};
    /**
     * Set or cleared by command 30 depending on whether its byte operand is nonzero.
     */
    private static boolean gameOver;
    static final int[] defaultKinds = {6};
    public static l sdkRef;
    /**
     * Command 18 sets this to the player, a matching enemy or tower, or null. Camera commands 23,
     * 34 and 58 reset it to null before moving the camera.
     */
    private static Sprite pendingActor;
    public static int[][] levelData2;
    public static int levelIndex2;
    private static long timestamp;
    public static boolean locked = false;
    /**
     * Switched by command 65. Turning it on also resets `actionCount`.
     */
    private static boolean autoMode = false;
    private static int pendingIndex = -1;
    /**
     * Reset to 0 only when command 65 enables `autoMode`; disabling leaves the count as it was.
     */
    private static int actionCount = 0;
    /**
     * Set by command 63 after `advanceLevel` has run.
     */
    private static boolean autoReplay;
    /**
     * While true, command 10 skips `resetState`. Command 30 clears it in both of its branches.
     */
    private static boolean backRequested;
    private static boolean waiting = false;
    /**
     * When false, command 31 still reads all its operands and pushes its values, but skips the
     * layout.
     */
    public static boolean enabled = true;
    public static Actor[] actors;
    public static int actorCount;
    /**
     * Written just before `applyTrigger(trigger, 1)`: true by command 11 and false by command 70.
     * These two commands differ only in this value.
     */
    public static boolean firstPass = true;
    /**
     * Command 62 indexes element 19 directly, so the array must hold at least 20 entries before
     * that command runs.
     */
    public static boolean[] unlocked = null;
    private static int lastUnlocked;
    /**
     * Filled by command 60, which reads its operands in the order x, width, y, height. Each value
     * is -1 until that command runs.
     */
    public static int clipX = -1;
    public static int clipY = -1;
    public static int clipW = -1;
    public static int clipH = -1;
    /**
     * Stored by command 57 as raw script pixels, without the shift by 8; -1 until set.
     */
    private static int cursorX = -1;
    private static int cursorY = -1;

    /**
     * Operand reads follow Java's left-to-right argument evaluation, so where reads sit inside one
     * call, their order in the source is the order they are consumed. In most cases the number of
     * pushes is one more than the number of operands read. An unknown command hits `default` and
     * returns without reading or pushing anything.
     */
    public final void execute(int command, ScriptContext context) {
        int result = 0;

        switch (command) {
            case 0:
                // With operands 10, 4, 9 and 1, the distance is taken of the vector (6, 8). The
                // operands go in unscaled and the result is pushed without shifting, unlike
                // command 8, which shifts its distance down by 8 before comparing.
                context.push(MathUtil.distance(context.readInt() - context.readInt(), context.readInt() - context.readInt()));
                context.push(0);
                context.push(0);
                context.push(0);
                break;

            case 1:
                context.readInt();
                context.readInt();
                context.push(0);
                // A stored x of 5120 is pushed as pixel 20. The y value becomes the final result,
                // so three values are pushed in all: 0, x and y.
                context.push(((Sprite) player).x >> 8);
                result = ((Sprite) player).y >> 8;
                break;

            case 2: {
                context.readInt();
                context.readInt();
                int index = context.readInt();
                int x = -1;
                int y = -1;
                // An index outside 0 to `unitCount`-1, or a sprite in state 1, leaves both
                // coordinates at -1, so the script receives -1, -1 instead of a position.
                if (index >= 0 && index < unitCount && ((Sprite) sprites[index]).state != 1) {
                    x = ((Sprite) sprites[index]).x >> 8;
                    y = ((Sprite) sprites[index]).y >> 8;
                }
                context.push(0);
                context.push(x);
                context.push(y);
                break;
            }

            case 3: {
                int index = context.readInt();
                // Unlike command 2, the index is used without a range check, so it must be below
                // the length of `sprites`.
                sprites[index].setSubState(2);
                context.push(0);
                break;
            }

            case 6: {
                int alert = context.readInt();
                int index = context.readInt();
                // Only the value 1 turns the alert on; any other value, including 2, turns it off.
                sprites[index].setAlerted(alert == 1);
                for (int i = 0; i < 3; i++) {
                    context.push(0);
                }
                return;
            }

            case 7:
                context.push(MathUtil.randomUpTo(context.readInt()));
                break;

            case 8: {
                int range = context.readInt();
                int flag = context.readByte();
                for (int i = 0; i < livesLeft; i++) {
                    // The distance is shifted down by 8 so that it is in pixels, matching `range`.
                    // For example, with a range of 30, a tower at pixel distance 29 is flagged and
                    // one at 30 is not.
                    if (MathUtil.distance(((Sprite) player).x - ((Sprite) actors2[i]).x, ((Sprite) player).y - ((Sprite) actors2[i]).y) >> 8 < range) {
                        setHandleFlag(actors2[i], (byte) flag);
                    }
                }
                context.push(0);
                context.push(0);
                break;
            }

            case 9: {
                int id = context.readInt();
                for (int i = 0; i < entityCount; i++) {
                    Building building = (Building) entities[i];
                    // Only kind-15 entries with a matching id are used, and those whose
                    // `flagList[1]` is 1 are skipped. Every remaining match gets a blast at its
                    // own stored position.
                    if (entities[i].kind == 15 && entities[i].id == id && entities[i].flagList[1] != 1) {
                        applyBlast(building.x, building.y, 9, MathUtil.randomUpTo(1), 106, 100, (byte) 0);
                    }
                }
                context.push(0);
                break;
            }

            case 10: {
                int first = context.readInt();
                int second = context.readInt();
                int third = context.readByte();
                // The three operands are read before this check, so the script's operand stream
                // stays aligned even when the reset is skipped.
                if (!backRequested) {
                    resetState(first, second, third);
                }
                context.push(0);
                context.push(0);
                context.push(0);
                break;
            }

            case 11: {
                firstPass = true;
                int trigger = context.readInt();
                // Command 11 sets `firstPass` to true before this call; command 70 makes the same
                // call after setting it to false.
                applyTrigger(trigger, 1);
                context.push(0);
                break;
            }

            case 12: {
                int trigger = context.readInt();
                // Uses mode 2 of `applyTrigger`; this command leaves `firstPass` unchanged.
                applyTrigger(trigger, 2);
                context.push(0);
                break;
            }

            case 13: {
                int tag = context.readByte();
                byte flag = (byte) context.readByte();
                // The tag is read as an int and narrowed to a byte to match the byte tag field.
                // For example, 200 becomes -56.
                byte tagByte = (byte) tag;
                for (int i = 0; i < livesLeft; i++) {
                    if (actors2[i] != null && actors2[i].tag == tagByte) {
                        setHandleFlag(actors2[i], flag);
                    }
                }
                context.push(0);
                context.push(0);
                break;
            }

            case 14: {
                int id = context.readInt();
                int x = context.readInt();
                int y = context.readInt();
                for (int i = 0; i < unitCount; i++) {
                    // Only the first live match, meaning a state other than 1 or 17, receives the
                    // scaled destination and sub-state 11; the break stops the search there.
                    if (((Sprite) sprites[i]).id == id && ((Sprite) sprites[i]).state != 1 && ((Sprite) sprites[i]).state != 17) {
                        sprites[i].lastX = x << 8;
                        sprites[i].lastY = y << 8;
                        sprites[i].setSubState(11);
                        break;
                    }
                }
                context.push(0);
                context.push(0);
                context.push(0);
                break;
            }

            case 15:
                // The three operands reach `layoutSprite` in the order they are read, with a fixed
                // kind of 6 and variant 0. Command 31 uses kind 7 with a script-supplied variant.
                layoutSprite(context.readInt(), context.readInt(), context.readInt(), 6, 0);
                context.push(0);
                context.push(0);
                context.push(0);
                break;

            case 16: {
                int choice = context.readInt();
                // Choice 1 selects mode 1, choice 2 selects mode 2 with false as the second
                // argument, and any other value falls back to mode 3.
                if (choice == 1) {
                    setMode((byte) 1, true, true);
                } else if (choice == 2) {
                    setMode((byte) 2, false, true);
                } else {
                    setMode((byte) 3, true, true);
                }
                context.push(0);
                break;
            }

            case 17: {
                int x = context.readInt();
                int y = context.readInt();
                // The state is reset before the position is written and `update` runs afterwards,
                // so the update sees the new coordinates in state 0.
                player.setState(0);
                ((Sprite) player).x = x << 8;
                ((Sprite) player).y = y << 8;
                player.update();
                // In mode 2 the camera is left where it is.
                if (mode == 1 || mode == 3) {
                    Camera.centerOn(((Sprite) player).x, ((Sprite) player).y);
                }
                context.push(0);
                context.push(0);
                break;
            }

            case 18: {
                int kind = context.readByte();
                int id = context.readInt();
                // Kind 3 or more clears `pendingActor`, and kind 2 selects the player. These paths
                // push two zeros here and the final result at the end, three values in all.
                if (kind > 2) {
                    pendingActor = null;
                    context.push(0);
                    context.push(0);
                    break;
                }
                if (kind == 2) {
                    pendingActor = player;
                    context.push(0);
                    context.push(0);
                    break;
                }
                // Any kind other than 0, whether 1 or a negative value, searches `actors2` bounded
                // by `livesLeft`. Kind 0 searches `sprites` bounded by `unitCount`.
                int count = kind == 0 ? unitCount : livesLeft;
                Sprite[] list = kind == 0 ? (Sprite[]) sprites : (Sprite[]) actors2;
                for (int i = 0; i < count; i++) {
                    if (((Sprite) list[i]).id == id) {
                        pendingActor = list[i];
                        context.push(0);
                        context.push(0);
                        context.push(0);
                        return;
                    }
                }
                // If no id matches, pendingActor keeps its previous value.
                context.push(0);
                context.push(0);
                context.push(0);
                return;
            }

            case 19: {
                int id = context.readInt();
                byte flags = (byte) context.readByte();
                for (int i = 0; i < unitCount; i++) {
                    if (((Sprite) sprites[i]).id == id) {
                        // Every sprite with a matching id gets the bits ORed in; there is no break
                        // after the first match.
                        sprites[i].behaviorFlags |= flags;
                    }
                }
                context.push(0);
                context.push(0);
                break;
            }

            case 20: {
                int x = context.readInt();
                int y = context.readInt();
                // `setPosition` receives plain script pixels here, whereas command 17 shifts its
                // operands by 8 and writes the fields directly.
                player.setPosition(x, y);
                context.push(0);
                context.push(0);
                break;
            }

            case 21: {
                int x = context.readInt();
                int y = context.readInt();
                // Mode 2 halves the coordinates before scaling. For example, a script x of 100
                // becomes 50 and is stored as 12800.
                if (mode == 2) {
                    x >>= 1;
                    y >>= 1;
                }
                // The two remaining operands are read inside the argument list, after x and y.
                // Five zeros are pushed in all and the method returns, so there is no extra final
                // push.
                applyBlast(x << 8, y << 8, 9, 1, context.readInt(), context.readInt(), (byte) 0);
                for (int i = 0; i < 5; i++) {
                    context.push(0);
                }
                return;
            }

            case 22:
                context.readInt();
                context.readInt();
                context.push(0);
                // Pushes the camera position offset by the constants 120 and 150; the y value is
                // the final result.
                context.push(Camera.x + 120);
                result = Camera.y + 150;
                break;

            case 23: {
                int x = context.readInt();
                int y = context.readInt();
                pendingActor = null;
                if (mode == 2) {
                    x >>= 1;
                    y >>= 1;
                }
                Camera.centerOn(x << 8, y << 8);
                // Unlike commands 34 and 58, this applies the camera update at once, without
                // passing a speed.
                updateCamera();
                context.push(0);
                context.push(0);
                break;
            }

            case 24: {
                int state = context.readInt();
                changeState(state);
                context.push(0);
                break;
            }

            case 25:
                result = gameState;
                break;

            case 26: {
                int id = context.readInt();
                boolean found = false;
                for (int i = 0; i < unitCount; i++) {
                    if (((Sprite) sprites[i]).id == id) {
                        context.push(((Sprite) sprites[i]).state);
                        found = true;
                        break;
                    }
                }
                // Exactly one value is pushed either way: the first matching sprite's state
                // through the early return, or -1 through the final push.
                if (!found) {
                    result = -1;
                    break;
                }
                return;
            }

            case 27: {
                int id = context.readInt();
                int state = context.readInt();
                for (int i = 0; i < unitCount; i++) {
                    // Only the first sprite with a matching id changes state.
                    if (((Sprite) sprites[i]).id == id) {
                        sprites[i].setSubState(state);
                        break;
                    }
                }
                context.push(0);
                context.push(0);
                break;
            }

            case 28:
                startLevel(-1);
                break;

            case 29:
                restartLevel(-1);
                break;

            case 30:
                // A zero byte clears `gameOver` and any other byte sets it; both branches clear
                // `backRequested`.
                if (context.readByte() == 0) {
                    gameOver = false;
                    backRequested = false;
                } else {
                    gameOver = true;
                    backRequested = false;
                }
                context.push(0);
                break;

            case 31: {
                int first = context.readInt();
                int second = context.readInt();
                int third = context.readInt();
                int variant = context.readByte();
                if (enabled) {
                    layoutSprite(first, second, third, 7, variant);
                }
                context.push(0);
                context.push(0);
                context.push(0);
                context.push(0);
                break;
            }

            case 32:
                currentLevel = context.readInt();
                // The system clock is sampled at the moment the level number is stored.
                lastTickTime = System.currentTimeMillis();
                context.push(0);
                break;

            case 33: {
                int id = context.readInt();
                for (int i = 0; i < decorationCount; i++) {
                    // Every kind-6 decoration with a matching id is set to state 1, not just the
                    // first.
                    if (((Sprite) decorations[i]).kind == 6 && ((Sprite) decorations[i]).id == id) {
                        ((Sprite) decorations[i]).state = 1;
                    }
                }
                context.push(0);
                break;
            }

            case 34: {
                int x = context.readInt();
                int y = context.readInt();
                pendingActor = null;
                if (mode == 2) {
                    x >>= 1;
                    y >>= 1;
                }
                // Same as command 58, but with a fixed speed of 4 instead of one read from the
                // script.
                Camera.centerOn(x << 8, y << 8, 4);
                context.push(0);
                context.push(0);
                break;
            }

            case 35: {
                int id = context.readInt();
                // The lookup result is used without a null check, unlike command 36, so the id
                // must exist.
                context.push(((Sprite) findHandle(id)).state);
                break;
            }

            case 36: {
                int id = context.readInt();
                int state = context.readInt();
                Tower tower = findHandle(id);
                if (tower != null) {
                    tower.setState(state);
                }
                context.push(0);
                context.push(0);
                break;
            }

            case 37: {
                int id = context.readInt();
                Tower tower = findHandle(id);
                ((Sprite) tower).x = context.readInt() << 8;
                ((Sprite) tower).y = context.readInt() << 8;
                // The tower is hidden and its state, animation timer and delay are all zeroed
                // after the move. Three operands are read and four zeros are pushed.
                tower.visible = false;
                tower.setState(0);
                tower.animTimer = 0;
                tower.delay = 0;
                for (int i = 0; i < 4; i++) {
                    context.push(0);
                }
                return;
            }

            case 38: {
                int id = context.readInt();
                Tower tower = findHandle(id);
                // The new value is read only after the lookup has run.
                tower.param = context.readInt();
                context.push(0);
                context.push(0);
                break;
            }

            case 39: {
                int target = context.readByte();
                int id = context.readInt();
                int textId = context.readInt();
                // Target 1 sets the player's text id, target 2 sets it on the result of
                // `findHandle` when that is not null, and target 3 sets it on the first enemy with
                // a matching id. Other targets change nothing but still push.
                if (target == 1) {
                    player.setTextId(textId);
                } else if (target == 2) {
                    Player handle = findHandle(id);
                    if (handle != null) {
                        handle.setTextId(textId);
                    }
                } else if (target == 3) {
                    for (int i = 0; i < unitCount; i++) {
                        if (((Sprite) sprites[i]).id == id) {
                            sprites[i].textId = textId;
                            break;
                        }
                    }
                }
                context.push(0);
                context.push(0);
                context.push(0);
                break;
            }

            case 40:
                changeState(2);
                break;

            case 41:
                saveGame();
                break;

            case 42:
                // Eight integers are read in order as two groups of four for `rectsOverlap`. One
                // value (1 or 0) and six zeros are pushed, seven values in all, before returning.
                context.push(MathUtil.rectsOverlap(context.readInt(), context.readInt(), context.readInt(), context.readInt(),
                        context.readInt(), context.readInt(), context.readInt(), context.readInt()) ? 1 : 0);
                for (int i = 0; i < 6; i++) {
                    context.push(0);
                }
                return;

            case 43: {
                int id = context.readInt();
                context.push(findHandle(id).cooldown);
                break;
            }

            case 44: {
                int id = context.readInt();
                int cooldown = context.readInt();
                Tower tower = findHandle(id);
                tower.cooldown = cooldown;
                context.push(0);
                context.push(0);
                break;
            }

            case 45:
                // The operand replaces the timer directly and is used as-is.
                cooldownTimer = context.readInt();
                context.push(0);
                break;

            case 46: {
                // Any byte other than 1 means false.
                boolean wanted = context.readByte() == 1;
                // still stepping through scaleSteps in the current direction
                boolean stepping = fireHeld && lastFrame < scaleSteps.length || !fireHeld && lastFrame >= 0;
                // A request is taken only when it differs from `jumpHeld` and no run is in
                // progress. For example, with `jumpHeld` true, `fireHeld` true and `lastFrame` at
                // 4, requesting 0 sets `fireHeld` to true, `lastFrame` to 0 and `jumpHeld` to
                // false.
                if (wanted != jumpHeld && !stepping) {
                    // Inside this assignment, `fireHeld` takes the old value of `jumpHeld`, and
                    // that same value chooses the start index.
                    lastFrame = (fireHeld = jumpHeld) ? 0 : scaleSteps.length - 1;
                    if (jumpHeld) {
                        jumpHeld = false;
                    }
                }
                context.push(0);
                break;
            }

            case 47: {
                int id = context.readInt();
                int index = context.readInt();
                int bit = context.readInt();
                Tower tower = findHandle(id);
                // Sets one bit in the chosen mask. For example, bit 3 ORs in 8. `index` must be
                // within `masks`, and `bit` is used modulo 32 by the shift.
                tower.masks[index] |= 1 << bit;
                context.push(0);
                context.push(0);
                context.push(0);
                break;
            }

            case 48: {
                int id = context.readInt();
                int index = context.readInt();
                int bit = context.readInt();
                Tower tower = findHandle(id);
                // Clears the same bit that command 47 sets, leaving the other bits unchanged.
                tower.masks[index] &= ~(1 << bit);
                context.push(0);
                context.push(0);
                context.push(0);
                break;
            }

            case 49: {
                int id = context.readInt();
                Enemy enemy = findItem(id);
                // The facing value is read after the lookup, as a single byte.
                enemy.setFacing(context.readByte());
                context.push(0);
                context.push(0);
                break;
            }

            case 50: {
                int id = context.readInt();
                for (int i = 0; i < barracksCount; i++) {
                    // Only the first match in state 0 moves. The player's stored position is
                    // shifted down to pixels because `setPosition` takes pixels, as in command 20.
                    if (((Sprite) towers[i]).id == id && ((Sprite) towers[i]).state == 0) {
                        towers[i].setPosition(((Sprite) player).x >> 8, ((Sprite) player).y >> 8);
                        break;
                    }
                }
                context.push(0);
                break;
            }

            case 51: {
                int id = context.readInt();
                // All clearing is delegated to `clearSprite`; nothing is pushed apart from the
                // single acknowledgement.
                clearSprite(id);
                context.push(0);
                break;
            }

            case 52: {
                int id = context.readInt();
                byte flags = (byte) context.readByte();
                for (int i = 0; i < unitCount; i++) {
                    if (((Sprite) sprites[i]).id == id) {
                        // Removes the given bits from every sprite with a matching id, mirroring
                        // command 19.
                        sprites[i].behaviorFlags &= ~flags;
                    }
                }
                context.push(0);
                context.push(0);
                break;
            }

            case 53:
                // Only the value 1 has an effect; other values leave the tile map untouched.
                if (context.readByte() == 1) {
                    TileMap.visible = false;
                    TileMap.redraw = true;
                }
                context.push(0);
                break;

            case 54:
                markAndExpand(context.readInt(), context.readInt());
                context.push(0);
                context.push(0);
                break;

            case 55:
                if (context.readByte() == 0) {
                    // The levels are reversed: a zero operand sets bit 2 of entry 6 of the current
                    // level row, and any other value clears it.
                    levelData2[levelIndex2][6] = MathUtil.setBit(levelData2[levelIndex2][6], 2);
                } else {
                    levelData2[levelIndex2][6] = MathUtil.clearBit(levelData2[levelIndex2][6], 2);
                }
                context.push(0);
                break;

            case 56: {
                int id = context.readInt();
                int index = context.readByte();
                int on = context.readByte();
                Enemy enemy = findItem(id);
                // An index past the end of `waypointFlags` is ignored. Only the lowest bit of the
                // chosen entry changes.
                if (index < enemy.waypointFlags.length) {
                    if (on == 1) {
                        enemy.waypointFlags[index] |= 1;
                    } else {
                        enemy.waypointFlags[index] &= ~1;
                    }
                }
                context.push(0);
                context.push(0);
                context.push(0);
                break;
            }

            case 57: {
                int x = context.readInt();
                int y = context.readInt();
                // Unlike the camera commands, no halving is applied in mode 2.
                cursorX = x;
                cursorY = y;
                context.push(0);
                context.push(0);
                break;
            }

            case 58: {
                int x = context.readInt();
                int y = context.readInt();
                int speed = context.readInt();
                pendingActor = null;
                if (mode == 2) {
                    x >>= 1;
                    y >>= 1;
                }
                // The x and y values are halved in mode 2, then scaled before the camera moves at
                // the script-supplied speed.
                Camera.centerOn(x << 8, y << 8, speed);
                context.push(0);
                context.push(0);
                context.push(0);
                break;
            }

            case 59:
                // Reads no operands and pushes only the final result, 0.
                for (int i = 0; i < flagCount; i++) {
                    if (isPersistent(i)) {
                        cellInfo[i] &= ~0x80000;
                    }
                }
                break;

            case 60:
                // The operands are taken in the order x, width, y, height, which differs from the
                // order the fields are declared.
                clipX = context.readInt();
                clipW = context.readInt();
                clipY = context.readInt();
                clipH = context.readInt();
                context.push(0);
                context.push(0);
                context.push(0);
                break;

            case 61: {
                int id = context.readInt();
                // Every match is set to state 1. This command pushes nothing at all, not even the
                // final result.
                for (int i = 0; i < lootCount; i++) {
                    if (((Sprite) animFrames[i]).id == id) {
                        animFrames[i].setState(1);
                    }
                }
                return;
            }

            case 62:
                // The unlock and the save happen only the first time; later calls just push 0.
                if (!unlocked[19]) {
                    unlocked[19] = true;
                    lastUnlocked = 19;
                    saveProgress();
                }
                break;

            case 63:
                // `autoReplay` is set only after `advanceLevel` returns.
                advanceLevel();
                autoReplay = true;
                break;

            case 64: {
                int id = context.readInt();
                int x = context.readInt();
                int y = context.readInt();
                for (int i = 0; i < actorCount; i++) {
                    // Moves every actor with a matching id to the scaled position, not just the
                    // first.
                    if (actors[i].id == id) {
                        actors[i].posX = x << 8;
                        actors[i].posY = y << 8;
                    }
                }
                context.push(0);
                context.push(0);
                context.push(0);
                break;
            }

            case 65:
                // Any nonzero byte turns the mode on and resets `actionCount`.
                if (context.readByte() == 0) {
                    autoMode = false;
                } else {
                    autoMode = true;
                    actionCount = 0;
                }
                context.push(0);
                break;

            case 66: {
                int id = context.readInt();
                int x = context.readInt();
                int y = context.readInt();
                for (int i = 0; i < unitCount; i++) {
                    // Skips sprites whose id differs or whose state is 1 or 17. The first
                    // remaining match gets the scaled target and sub-state 6.
                    if (((Sprite) sprites[i]).id != id || ((Sprite) sprites[i]).state == 1 || ((Sprite) sprites[i]).state == 17) {
                        continue;
                    }
                    Enemy enemy = sprites[i];
                    enemy.targetX = x << 8;
                    enemy.targetY = y << 8;
                    enemy.setSubState(6);
                    break;
                }
                context.push(0);
                context.push(0);
                context.push(0);
                break;
            }

            case 67:
                context.readByte();
                context.push(0);
                // Pushes 0, then 1 or 0 as the final result, depending on `jumpHeld`.
                if (jumpHeld) {
                    result = 1;
                }
                break;

            case 68:
                context.readInt();
                context.readInt();
                context.push(0);
                // Both operands are discarded, and the constants 240 and 300 are pushed after 0.
                context.push(240);
                result = 300;
                break;

            case 69: {
                int id = context.readInt();
                for (int i = 0; i < lootCount; i++) {
                    if (((Sprite) animFrames[i]).id == id) {
                        // Like command 61, but sets state 2; this command pushes nothing.
                        animFrames[i].setState(2);
                    }
                }
                return;
            }

            case 70: {
                // Clears `firstPass` before triggering, otherwise identical to command 11.
                firstPass = false;
                int trigger = context.readInt();
                applyTrigger(trigger, 1);
                context.push(0);
                break;
            }

            default:
                // Unknown command numbers read nothing and push nothing.
                return;
        }

        // every command that reaches here pushes one final result value
        context.push(result);
    }
}
