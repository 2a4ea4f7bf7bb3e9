/*
 * Runs a menu and map screen whose per-state behaviour is picked by `audio.getCurrent()`. In the
 * loading states, setFrame moves `progress` through fixed stages, one stage per call, and then
 * schedules the next state. In state 28, setFrame moves a cursor across an event map, optionally
 * walking a route of newly opened events; paintSprite draws the map centred on that cursor.
 * setParam turns menu commands into scene changes and scheduled moves. getChild and paintLayer
 * build text and badges from the focused car, the chosen upgrade side and `cursorRank`. A car
 * switch is split in two: moveFocus records `pendingTarget`, and finish later loads it through
 * selectSlot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.ea.sdk.SDKUtils;
import com.ea.sdk.TextBuffer;

/**
 * Screen actor whose hooks are called by the `audio` state object; most methods switch on its
 * current state or on the id passed in, and share the cursor, route and focus fields below.
 */
final class RouteScreen extends ActorBase {

    /**
     * Event slot the map cursor rests on or heads to; it is handed to the scene by storeTarget and
     * applyCursor, and it is where a finished route walk returns.
     */
    private int targetSlot;
    /**
     * Car index whose sprite this screen holds loaded, or -1 when none is held; selectSlot and
     * update release that sprite.
     */
    private byte focusIndex;
    /**
     * Upgrade category set by setParam 28, with -1 for none; getChild 79 to 83 highlights the
     * matching rating, and buyUpgrade uses it.
     */
    private byte sideIndex;
    /**
     * Icon frame drawn for the focused car in paintLayer 6; moveFocus sets it to -1 while a switch
     * is pending.
     */
    private int focusIcon;
    /**
     * Screen size, read once in the constructor and used for full-screen rendering and for
     * restoring the clip.
     */
    private final int width;
    private final int height;
    /**
     * Cursor position in map coordinates, interpolated in setFrame state 28; paintSprite 3 shifts
     * the map so this point sits at the centre of the view.
     */
    private int cursorX;
    private int cursorY;
    /**
     * Length of the current cursor leg: 400 for a move, 800 for the pause after each route step.
     */
    private int moveDuration;
    /**
     * Start and end of the current leg; setting both to the same point holds the cursor still.
     */
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    /**
     * Delta accumulated since the leg began; it is clamped to moveDuration once the leg ends.
     */
    private int elapsed;
    /**
     * True while a route from scene.getNewEvents is being walked; cursor and race commands in
     * setParam are ignored meanwhile.
     */
    private boolean animating;
    /**
     * Second phase of a route step: the cursor waits at the reached slot for 800 while its marker
     * blinks.
     */
    private boolean returning;
    /**
     * Index into `route` of the slot being reached; it stays at route.length once a walk ends.
     */
    private int routeStep;
    private int[] route;
    /**
     * Music id passed to playMusic; -1 until setMode 7, 8 or 28 sets it to 1.
     */
    private int requestCode;
    /**
     * Index in 0..22 into the achievement carousel; setParam 53 to 56 and the constructor keep it
     * on an entry that passes Context.isValidAchievement when one exists.
     */
    private int cursorRank;
    /**
     * Message text returned for getChild ids 98 and 99; filled by tryStartRoute and pressAction.
     */
    private TextBuffer textBuffer;
    /**
     * Set once a message dialog has been opened, so the next message uses scheduleAdvance instead
     * of scheduleChoice; setParam 30 clears it when no messages remain.
     */
    private boolean pendingSet;
    /**
     * When true, getValue(22) returns -1; refresh, pause, setSpeed and the settings toggles in
     * setParam change it.
     */
    private boolean actionEnabled;
    /**
     * Car switch requested by moveFocus and applied by finish; -1 means none is pending, and the
     * sign of pendingSteps picks the advance id.
     */
    private int pendingTarget;
    private int pendingSteps;
    /**
     * Map drawn by paintSprite 3, loaded in the first loading stage and dropped in update.
     */
    private Image mapImage;
    private Image cursorImage;
    private Image frameImage;
    private Image tileImage;
    /**
     * Next RESOURCE_GROUPS entry to examine in the image-loading stage; it is not advanced past a
     * failed load.
     */
    private int scanIndex;
    /**
     * Flagged images loaded so far and the number to load; together they set progress in the
     * 10..60 range.
     */
    private int matchCount;
    /**
     * Loading stage: below 10 setup, below 60 images, below 80 nothing, below 100 sounds, 100
     * finished; getChild 67 also shows it as a bar.
     */
    private int progress;//max100
    private int total;
    /**
     * Countdown that holds back the image stage while positive; each call lowers it by delta.
     */
    private int delayTicks;

    /**
     * Fields that depend on other calls start at -1 or 0 here; only the screen size is fixed.
     */
    public RouteScreen(Context scene, TextView inputNode, ActionTree audio, MapRenderer renderer) {
        super(scene, inputNode, audio, renderer);
        targetSlot = 0;
        focusIndex = -1;
        sideIndex = -1;
        focusIcon = -1;
        width = super.scene.getScreenWidth();
        height = super.scene.getScreenHeight();
        routeStep = 0;
        requestCode = -1;
        cursorRank = 0;
        textBuffer = new TextBuffer(256, 0);
        pendingTarget = -1;
        pendingSteps = 0;
        delayTicks = 0;
        // If achievement 0 is not valid, the cursor moves forward to the next valid entry; when
        // none is valid nextReachableSlot comes back to 0.
        if (!Context.isValidAchievement(1 << cursorRank)) {
            cursorRank = nextReachableSlot(0, 1);
        }
    }

    /**
     * Resetting progress makes the next loading-state setFrame start from the setup stage.
     */
    public final void start() {
        progress = 0;
    }

    public final void stop() {
        scene.stopCurrentMusic();
    }

    /**
     * Re-entering a loading state (4 or 6) restarts the loading sequence; every state then waits
     * 500 on the calling thread before music requestCode resumes.
     */
    public final void reset() {
        switch (audio.getCurrent()) {
            default:
                break;

            case 4: // '\004'
            case 6: // '\006'
                progress = 0;
                break;
        }
        try {
            Thread.sleep(500L);
        } catch (Exception _ex) {
        }
        scene.playMusic(requestCode);
    }

    /**
     * Releases what the loading stages and selectSlot acquired: the focused car sprite, resource
     * group 2, the images and the four sounds loaded at stage 80; then stops music.
     */
    public final void update() {
        // focusIndex is -1 when no car sprite was loaded, so there is nothing to release.
        if (focusIndex != -1) {
            SpriteRenderer.releaseImage(scene.getCarSpriteId(focusIndex), 0);
        }
        Context.releaseResources(2L, 0);
        mapImage = null;
        cursorImage = null;
        frameImage = null;
        tileImage = null;
        scene.unloadSound(4);
        scene.unloadSound(5);
        scene.unloadSound(6);
        scene.unloadSound(1);
        scene.stopMusic(false);
    }

    /**
     * `audio` is updated with the delta first, so the switch below acts on the state after that
     * update.
     */
    public final void setFrame(int delta) {
        audio.update(delta);
        switch (audio.getCurrent()) {
            case 4: // '\004'
            case 6: // '\006'
                // Each call runs one loading stage, so the bar from getChild 67 can repaint
                // between stages; the short sleep and yield let other threads run in between.
                ResourceLoader loader = scene.getResources();
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException _ex) {
                }
                Thread.yield();
                // Setup: loads sprite group 2 and two images, clears the counters, then counts the
                // flagged entries so the image stage knows its total.
                if (progress < 10) {
                    scene.loadSprites(2);
                    mapImage = ResourceLoader.loadImage(58);
                    ResourceLoader.loadImage(68);
                    matchCount = 0;
                    total = 0;
                    scanIndex = 0;
                    // Context.RESOURCE_GROUPS holds two longs per entry: the even index is the image id
                    // and the odd index holds flags, where bit 2 marks an entry whose image must
                    // be loaded here.
                    for (int i = 0; i < scene.resourceCount; i++) {
                        // Each entry whose flag word has mask 2 set adds one to total; for
                        // example, three such entries give total 3.
                        long entry = Context.RESOURCE_GROUPS[(i << 1) + 1];
                        if ((entry & 2L) != 0L) {
                            total++;
                        }
                    }

                    progress = 10;
                } else if (progress < 60) {
                    if (delayTicks > 0) {
                        delayTicks = delayTicks - delta;
                    } else {
                        // On success the entry is passed and delayTicks is cleared; on failure the
                        // loop stops without advancing scanIndex.
                        int loaded = 0;
                        // a failed load is retried until it succeeds
                        while (loaded < 1 && scanIndex < scene.resourceCount) {
                            int val0 = (int) Context.RESOURCE_GROUPS[scanIndex << 1];
                            long val1 = Context.RESOURCE_GROUPS[(scanIndex << 1) + 1];
                            boolean flag = false;
                            if ((val1 & 2L) != 0L) {
                                if (SpriteRenderer.loadImage(loader, val0)) {
                                    loaded++;
                                    matchCount++;
                                } else {
                                    flag = true;
                                    break;
                                }
                            }
                            if (!flag) {
                                scanIndex++;
                                delayTicks = 0;
                            }
                        }

                        // With no flagged entries the stage ends at once; otherwise progress rises
                        // linearly. For example, total 4 and matchCount 3 give 10 + 150 / 4 = 47,
                        // and matchCount 4 gives exactly 60, which ends the stage.
                        if (total <= 0) {
                            progress = 60;
                        } else {
                            progress = 10 + 50 * matchCount / total;
                        }
                    }
                } else if (progress < 80) {
                    progress = 80;
                } else if (progress < 100) {
                    scene.loadSound(4);
                    scene.loadSound(5);
                    scene.loadSound(6);
                    scene.loadSound(1);
                    progress = 100;
                } else if (progress >= 100) {
                    audio.clearTriggered(audio.getGroup(9), false);
                    if (scene.isCareerMode() || scene.isQuickRaceMode()) {
                        int selected = scene.getStoredValue();
                        audio.scheduleMove(selected != -1 ? selected : 26);
                    } else if (scene.consumeFirstQuery()) {
                        audio.scheduleMove(5);
                    } else {
                        audio.scheduleMove(7);
                    }
                }
                break;

            case 10: // '\n'
            case 27: // '\033'
            case 35: // '#'
                // Car screens show full detail only for an owned car.
                camera.setFullDetail(scene.isCarOwned(focusIndex));
                break;

            case 24: // '\030'
                scene.shutdown();
                break;

            case 28: // '\034'
                // Cursor leg: the fixed-point fraction of elapsed over moveDuration scales the
                // from-to distance on each axis.
                elapsed += delta;
                int t = FixedMath.fraction(0, moveDuration, elapsed);
                cursorX = fromX + FixedMath.multiply(t, toX - fromX);
                cursorY = fromY + FixedMath.multiply(t, toY - fromY);
                // Once the leg ends, elapsed is clamped, so later calls keep the cursor exactly at
                // the end point.
                if (elapsed > moveDuration) {
                    elapsed = moveDuration;
                    // Route walk, per entry: a 400 move to the slot, then an 800 pause there, then
                    // the next entry. After the last entry the cursor moves back to targetSlot and
                    // commands are accepted again. For example, route {5, 9} goes 5, pause, 9,
                    // pause, targetSlot.
                    if (animating) {
                        if (returning) {
                            returning = false;
                            routeStep++;
                            if (routeStep == route.length) {
                                animating = false;
                                beginMove(targetSlot);
                            } else {
                                beginMove(route[routeStep]);
                            }
                        } else {
                            // Start the pause: from equals to, so the cursor stays put for 800.
                            returning = true;
                            fromX = toX;
                            fromY = toY;
                            moveDuration = 800;
                            elapsed = 0;
                        }
                    }
                }
                // Full detail only when the event under the target slot is available.
                camera.setFullDetail(scene.isEventAvailable(targetSlot));
                break;

            default:
                camera.setFullDetail(true);
                break;
        }
    }

    public final void paint(Graphics g) {
        audio.render(g, 0, 0, width, height);
    }

    /**
     * Each leg starts at the current cursor position, so a new move begun mid-leg continues
     * smoothly from there.
     */
    private void beginMove(int slot) {
        fromX = cursorX;
        fromY = cursorY;
        // The slot's map coordinates come from its event start position and lane.
        toX = scene.getEventStartPosition(slot);
        toY = scene.getEventStartLane(slot);
        moveDuration = 400;
        elapsed = 0;
    }

    /**
     * Called on entering the state `value`, to prepare that state's data.
     */
    public final void setMode(int value) {
        switch (value) {
            default:
                break;

            case 4: // '\004'
                scene.unloadSprites(8);
                break;

            case 6: // '\006'
                scene.requestBackground();
                break;

            case 7: // '\007'
            case 8: // '\b'
                requestCode = 1;
                scene.playMusic(requestCode);
                break;

            case 10: // '\n'
                // Focus order for state 10: the current race car if one is set, then the garage
                // car once the intro has been shown, else car 0.
                if (scene.getRaceCar() != -1) {
                    selectSlot(scene.getRaceCar());
                } else if (Context.isIntroShown()) {
                    selectSlot(Context.getGarageCar());
                } else {
                    selectSlot(0);
                }
                break;

            case 11: // '\013'
                break;

            // Entering this state also clears the chosen upgrade side.
            case 27: // '\033'
                selectSlot(Context.getGarageCar());
                sideIndex = -1;
                break;

            case 28: // '\034'
                requestCode = 1;
                scene.playMusic(requestCode);
                // When the scene's current event is 24, scene mode is first set with (3, 0); the
                // target is then read from scene.selectedEvent.
                targetSlot = scene.getCurrentEvent();
                if (targetSlot == 24) {
                    targetSlot = 0;
                    scene.setMode(3, 0);
                }
                targetSlot = scene.selectedEvent;
                toX = scene.getEventStartPosition(targetSlot);
                toY = scene.getEventStartLane(targetSlot);
                fromX = toX;
                fromY = toY;
                // elapsed equals moveDuration and from equals to, so the cursor appears at the
                // target at once, with no animation.
                moveDuration = 400;
                elapsed = 400;
                animating = false;
                returning = false;
                // Achievements are enabled on entering the map.
                scene.setAchievementsEnabled(true);
                break;

            case 35: // '#'
                selectSlot(Context.getGarageCar());
                break;
        }
    }

    public final void refresh() {
        // The action stays enabled only when `audio` is at most one level deep.
        actionEnabled = audio.getDepth() <= 1;
    }

    /**
     * Key handling per state: state 23 moves to 7 and shows the menu; states 26, 28 and 30 each
     * try one action code; any key mapped to a group turns the action off.
     */
    public final void setSpeed(int key) {
        switch (audio.getCurrent()) {

            default:
                break;
            case 23: // '\027'
                audio.scheduleMove(7);
                scene.showMenu(true);
                break;
        }

        switch (audio.getCurrent()) {
            default:
                break;
            case 26: // '\032'
                pressAction(3);
                break;
            case 28: // '\034'
                pressAction(4);
                break;
            case 30: // '\036'
                pressAction(6);
                break;
        }

        if (audio.getGroup(key) != -1) {
            actionEnabled = false;
        }
    }

    public final void finish() {
        // Applies a switch recorded by moveFocus: it loads the new car, then advances with 10
        // after a forward move or 8 after a backward one, mirroring the 9 and 11 that moveFocus
        // used.
        if (pendingTarget != -1) {
            selectSlot(pendingTarget);
            if (pendingSteps > 0) {
                audio.advance(10);
            } else {
                audio.advance(8);
            }
            pendingTarget = -1;
        }
    }

    /**
     * Navigation keys give -1 and every other key gives -2.
     */
    public final int getX(int keyCode) {
        return !isNavigationKey(keyCode) ? -2 : -1;
    }

    public final int getY(int keyCode) {
        // While `audio` is transferring every key gives -5; navigation keys and codes 2, 3, 5, 55
        // and 56 give -1; anything else gives -3.
        if (audio.isTransferring()) {
            return -5;
        }
        if (isNavigationKey(keyCode)) {
            return -1;
        }
        switch (keyCode) {
            case 2: // '\002'
            case 3: // '\003'
            case 5: // '\005'
            case 55: // '7'
            case 56: // '8'
                return -1;
        }
        return -3;
    }

    public final void pause() {
        actionEnabled = true;
    }

    /**
     * Only the codes listed in the first group are navigation keys; the second group returns false
     * exactly as the default does.
     */
    private static boolean isNavigationKey(int keyCode) {
        switch (keyCode) {
            case 0: // '\0'
            case 1: // '\001'
            case 15: // '\017'
            case 16: // '\020'
            case 20: // '\024'
            case 21: // '\025'
            case 22: // '\026'
            case 28: // '\034'
            case 33: // '!'
            case 34: // '"'
            case 35: // '#'
                return true;

            case 17: // '\021'
            case 18: // '\022'
            case 19: // '\023'
            case 23: // '\027'
            case 24: // '\030'
            case 25: // '\031'
            case 26: // '\032'
            case 27: // '\033'
            case 29: // '\035'
            case 30: // '\036'
            case 31: // '\037'
            case 32: // ' '
            case 36: // '$'
            case 37: // '%'
            default:
                return false;
        }
    }

    private void selectSlot(int slot) {
        // Reselecting the focused car does nothing, so its sprite is neither released nor
        // reloaded.
        if (slot != focusIndex) {
            camera.reset();
            Context ctx = scene;
            if (focusIndex != -1) {
                SpriteRenderer.releaseImage(ctx.getCarSpriteId(focusIndex), 0);
            }
            // Tries the load up to 8 times, collecting garbage between tries. After 8 failures the
            // focus still moves to the slot.
            int attempts = 0;
            while (attempts < 8 && !SpriteRenderer.loadImage(ctx.getResources(), ctx.getCarSpriteId(slot))) {
                attempts++;
                Context.collectGarbage();
            }
            focusIcon = ctx.getCarIconId(slot);
            // The slot is narrowed to a byte to fit focusIndex.
            focusIndex = (byte) slot;
        }
    }

    /**
     * Stores `value` as targetSlot and forwards it with `slot` as the scene mode; callers pass 1,
     * 2 or 3 as `slot`.
     */
    private void storeTarget(int value, int slot) {
        Context ctx = scene;
        targetSlot = value;
        ctx.setMode(slot, targetSlot);
    }

    private void applyCursor() {
        scene.selectEvent(targetSlot);
    }

    /**
     * Pending messages come before routes: a message opens dialog 33 and returns true. Otherwise
     * any new events start a route walk, the new events are cleared, and false is returned even
     * when a walk began.
     */
    private boolean tryStartRoute() {
        TextBuffer text = scene.nextMessage();
        if (text != null) {
            // The first message uses scheduleChoice and later ones use scheduleAdvance, so a chain
            // of messages stays in one dialog.
            if (pendingSet) {
                audio.scheduleAdvance(33);
            } else {
                audio.scheduleChoice(33);
            }
            textBuffer.setLength(0);
            textBuffer.append(text);
            pendingSet = true;
            return true;
        }

        // getNewEvents must give null or a non-empty array, since path[0] is read to start the
        // first leg.
        int[] route = scene.getNewEvents();
        if (route != null) {
            int[] path = route;
            animating = true;
            routeStep = 0;
            this.route = path;
            beginMove(path[0]);
        }
        scene.clearNewEvents();

        return false;
    }

    /**
     * Runs only when tryStartRoute showed no message; a locked action key is unlocked and
     * announced with dialog 34 and text 101.
     */
    private void pressAction(int actionKey) {
        if (tryStartRoute()) {
            return;
        }
        if (!Context.isUnlocked(actionKey)) {
            scene.unlock(actionKey);
            audio.scheduleChoice(34);
            textBuffer.setLength(0);
            textBuffer.append(input.obtainBuffer(101));
        }
    }

    public final void handleEvent(int id, int[] args) {
        // Input is dropped while `audio` is busy; the id is ignored and the args are forwarded as
        // key 0.
        if (audio.isBusy()) {
            return;
        }
        audio.handleKey(0, args);
    }

    /**
     * Steps |direction| times over the 23 carousel entries in the sign's direction, skipping
     * invalid ones and wrapping both ways. For example, from 21 with +2, all valid, it goes to 22
     * and then 0; from 0 with -1 it goes to 22. A full circle without a valid entry stops at slot.
     */
    private int nextReachableSlot(int slot, int direction) {
        int step = FixedMath.sign(direction);
        int remaining = Math.abs(direction);
        int next = slot;
        while (remaining > 0) {
            do {
                next = next + step;
                // Modulo wraps the upward step (23 to 0); the check below wraps the downward step
                // (-1 to 22).
                next = next % 23;
                if (next < 0) {
                    next = 22;
                }
            } while (slot != next && !Context.isValidAchievement(1 << next));

            if (slot == next) {
                break;
            }
            remaining--;
        }

        return next;
    }

    /**
     * Builds the text for a UI element id in the shared buffer from `input`: first fixed id
     * ranges, then single ids, with anything else falling through to scene.getDynamicText.
     */
    public final TextBuffer getChild(int id) {
        TextBuffer temp = input.nextBuffer();
        if (id == 4) {
            scene.formatMoney(scene.getMoney(), temp);
            return temp;
        }
        // Ids 34..57 show the star rating of events 0..23.
        if (id >= 34 && id <= 57) {
            Context.appendStars(Context.getEventFlags(id - 34), temp);
            return temp;
        }
        // Ids 10..33 name the type of events 0..23, or show text 118 when the event is not
        // available.
        if (id >= 10 && id <= 33) {
            int index = id - 10;
            Context ctx = scene;
            if (ctx.isEventAvailable(index)) {
                int groupId = ctx.getEventType(index);
                return input.obtainBuffer(Context.getEventTypeNameId(groupId));
            }
            return input.obtainBuffer(118);
        }
        switch (id) {
            case 4: // '\004'
                scene.formatMoney(Context.getMoney(), temp);
                return temp;
            case 5: // '\005'
                scene.formatMoney(scene.getCarPrice(focusIndex), temp);
                return temp;
            case 8: // '\b'
                scene.formatNumber(scene.getPoints(), true, temp);
                return temp;
            case 58: // ':'
                scene.formatNumber(Context.getBestResult(), true, temp);
                return temp;
            case 161:
                // With default units every rank uses its right-menu text; otherwise ranks 7, 15
                // and 18 use texts 136, 153 and 160.
                if (Context.isDefaultUnits()) {
                    return scene.getRightMenuText(cursorRank);
                }
                switch (cursorRank) {
                    case 7:
                        return input.obtainBuffer(136);
                    case 15:
                        return input.obtainBuffer(153);
                    case 18:
                        return input.obtainBuffer(160);
                    default:
                        return scene.getRightMenuText(cursorRank);
                }
            // Ids 163 to 167 label the five carousel entries from two valid ranks back to two
            // ahead; 160 and 165 both label the current one.
            case 163:
                return scene.getLeftMenuText(nextReachableSlot(cursorRank, -2));
            case 164:
                return scene.getLeftMenuText(nextReachableSlot(cursorRank, -1));
            case 165:
                return scene.getLeftMenuText(cursorRank);
            case 166:
                return scene.getLeftMenuText(nextReachableSlot(cursorRank, 1));
            case 167:
                return scene.getLeftMenuText(nextReachableSlot(cursorRank, 2));
            case 160:
                return scene.getLeftMenuText(cursorRank);
            // An unowned car shows text 118 followed by its position; for example, focusIndex 2
            // with 5 bonus cars shows "3/5".
            case 114:
                if (scene.isCarOwned(focusIndex)) {
                    return input.obtainBuffer(scene.getCarNameId(focusIndex));
                }
                temp.append(input.obtainBuffer(118));
                temp.append(" ");
                temp.appendInt(focusIndex + 1);
                temp.append("/");
                temp.appendInt(scene.countBonusCars());

                return temp;
            case 66: // 'B'
            case 65: // 'A'
                return input.formatPageLabel(temp);
            case 63: // '?'
            case 96: // '`'
                return scene.getEventCategoryText(audio.getCurrent());
            case 98: // 'b'
            case 99: // 'c'
                return textBuffer;
            case 79: // 'O'
                // Ids 79 to 82 rate upgrade categories 0 to 3 on a scale of 4, highlighted when
                // that category is the chosen side.
                byte groupId = Context.getUpgradeLevel(focusIndex, 0);
                scene.formatRating(groupId, 4, sideIndex == 0, temp);
                return temp;

            case 80: // 'P'
                groupId = Context.getUpgradeLevel(focusIndex, 1);
                scene.formatRating(groupId, 4, sideIndex == 1, temp);
                return temp;

            case 81: // 'Q'
                groupId = Context.getUpgradeLevel(focusIndex, 2);
                scene.formatRating(groupId, 4, sideIndex == 2, temp);
                return temp;

            case 82: // 'R'
                groupId = Context.getUpgradeLevel(focusIndex, 3);
                scene.formatRating(groupId, 4, sideIndex == 3, temp);
                return temp;

            // Shows the price of the next level of the chosen category, or text 6 once the level
            // reaches 4; for example, level 2 shows the cost of level 3.
            case 83: // 'S'
                groupId = Context.getUpgradeLevel(focusIndex, sideIndex);
                if (groupId < 4) {
                    scene.formatMoney(scene.getUpgradeCost(focusIndex, sideIndex, groupId + 1), temp);
                } else if (groupId >= 4) {
                    return input.obtainBuffer(6);
                }
                return temp;
            case 67: // 'C'
                return Context.formatBar(progress, temp);
            case 117: // 'u'
                return SDKUtils.getHeaderString(0, 0, null);
            case 118: // 'v'
                return SDKUtils.getHeaderString(1, 0, null);
            case 119: // 'w'
                return SDKUtils.getHeaderString(2, 0, null);
            case 120: // 'x'
                return SDKUtils.getHeaderString(3, 0, null);
            case 121: // 'y'
                return SDKUtils.getHeaderString(4, 0, null);
            case 95: // '_'
                scene.formatMoney(scene.getCarValue(focusIndex), temp);
                return temp;
            case 129:
                return temp;
            case 170:
                if (scene.isCarOwned(focusIndex)) {
                    return temp.append("");

                } else {
                    return input.obtainBuffer(118);
                }
            case 181:
                if (scene.isCarOwned(focusIndex)) {
                    return temp;
                } else {
                    return temp.append("");

                }
            case 182:
                if (scene.isCarOwned(focusIndex)) {
                    System.out.println("buffer val ......" + temp);
                    temp.append("TOP SPEED :     ");
                    // Top speed comes from the last gear; the shift by 12 divides by 4096, so
                    // 0x64000 becomes 100 before unit conversion.
                    temp.appendInt(scene.convertUnits(scene.getCarGearTopSpeed(focusIndex, (byte) (scene.getCarGearCount(focusIndex) - 1)) >> 12));
                    temp.append("");
                    if (Context.isDefaultUnits()) {
                        input.appendBuffer(input.obtainBuffer(220));
                    } else {
                        input.appendBuffer(input.obtainBuffer(221));
                    }
                    return temp;

                } else {
                    return temp.append("");

                }
            case 183:
                if (scene.isCarOwned(focusIndex)) {
                    temp.append(input.obtainBuffer(78));
                    temp.append(" :");
                    return temp;
                } else {
                    return temp.append("");

                }

        }
        // Every id not handled above is resolved by the scene.
        return scene.getDynamicText(id, temp);
    }

    /**
     * Returns -1 to switch an action off and 0 otherwise. Actions 1 and 3 are always -1, because
     * isVisible returns true for keys 1 and 19; action 2 follows the scene menu.
     */
    public final int getValue(int action) {
        switch (action) {
            case 22: // '\026'
                if (actionEnabled) {
                    return -1;
                }
                break;

            case 1: // '\001'
                if (isVisible(1)) {
                    return -1;
                }
                break;

            case 2: // '\002'
                if (isVisible(3)) {
                    return -1;
                }
                break;

            case 3: // '\003'
                if (isVisible(19)) {
                    return -1;
                }
                break;

            // Scroll actions are off at the end they cannot scroll past.
            case 18: // '\022'
                if (!input.canScroll(-1)) {
                    return -1;
                }
                break;

            case 19: // '\023'
                if (!input.canScroll(1)) {
                    return -1;
                }
                break;

            // Car-cycling actions need more than one car id.
            case 23: // '\027'
            case 24: // '\030'
                if (!hasAlternatives()) {
                    return -1;
                }
                break;

            case 4: // '\004'
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 20: // '\024'
            case 21: // '\025'
            default:
                break;
        }
        return 0;
    }

    /**
     * Draws the custom parts of a UI group inside the rectangle from (x, y) to (clipRight,
     * clipBottom).
     */
    public final void paintSprite(Graphics g, int groupId, int x, int y, int clipRight, int clipBottom) {
        switch (groupId) {
            default:
                break;

            case 1: // '\001'
                scene.drawRecentChart(g, x, y, clipRight, clipBottom);
                break;

            case 4: // '\004'
                if (scene.getEventType(scene.getCurrentEvent()) == 38) {
                    g.drawImage(null, x, y, 20);
                } else if (scene.getEventType(scene.getCurrentEvent()) == 39) {
                    g.drawImage(null, x, y, 20);
                } else {
                    g.drawImage(null, x, y, 20);
                }
                break;

            case 5: // '\005'
                input.drawLayout(x, y, clipRight, clipBottom, 23);
                break;

            case 6: // '\006'
                input.drawLayout(x, y, clipRight, clipBottom, 26);
                break;

            case 3: // '\003'
                // Map view: the origin puts cursorX, cursorY at the centre of the rectangle. For
                // example, a rectangle 0..200 wide with cursorX 150 gives originX 100 - 150 = -50.
                int groupWidth = (clipRight - x) >> 1;
                int groupHeight = (clipBottom - y) >> 1;
                int originX = x + groupWidth - cursorX;
                int originY = y + groupHeight - cursorY;
                // Clipping keeps the map and markers inside the rectangle; full-screen clip is
                // restored after the loop.
                g.setClip(x, y, clipRight - x, clipBottom - y);
                g.drawImage(mapImage, originX, originY, 20);
                for (int slot = 0; slot < 24; slot++) {
                    // Each marker is an 8x8 box centred on its event's map point, hence the offset
                    // of 4.
                    int slotX = originX + scene.getEventStartPosition(slot) - 4;
                    int slotY = originY + scene.getEventStartLane(slot) - 4;
                    boolean routeMarker;

                    marker:
                    if (!scene.isEventAvailable(slot)) {
                        routeMarker = true;
                    } else if (animating) {
                        for (int step = routeStep + 1; step < route.length; step++) {
                            if (route[step] == slot) {
                                routeMarker = true;
                                break marker;
                            }
                        }
                        // During the pause the marker alternates every 200 of elapsed: 0..199
                        // coloured, 200..399 grey, and so on.
                        if (route[routeStep] == slot) {
                            routeMarker = returning && elapsed / 200 % 2 == 0 ? false : true;
                        } else {
                            routeMarker = false;
                        }
                    } else if (routeStep == 0) {
                        int[] path = scene.getNewEvents();
                        for (int candidate = 0; path != null && candidate < path.length; candidate++) {
                            if (path[candidate] == slot) {
                                routeMarker = true;
                                break marker;
                            }
                        }
                        routeMarker = false;
                    } else {
                        routeMarker = false;
                    }
                    // Grey for markers, blue for special events, green for the rest.
                    g.setColor(routeMarker ? 0x848484 : scene.isSpecialEvent(slot) ? 0x1138ff : 0xff00);
                    // Four edge lines leave the corners open, giving a rounded 8x8 outline.
                    g.drawLine(slotX + 1, slotY, slotX + 6, slotY);
                    g.drawLine(slotX + 1, slotY + 7, slotX + 6, slotY + 7);
                    g.drawLine(slotX, slotY + 1, slotX, slotY + 6);
                    g.drawLine(slotX + 7, slotY + 1, slotX + 7, slotY + 6);
                    // A completed event gets a 4x4 fill in the marker colour inside a black ring;
                    // otherwise the inside is black.
                    if (scene.isEventCompleted(slot)) {
                        g.fillRect(slotX + 2, slotY + 2, 4, 4);
                        g.setColor(0);
                        g.drawRect(slotX + 1, slotY + 1, 5, 5);
                    } else {
                        g.setColor(0);
                        g.fillRect(slotX + 1, slotY + 1, 6, 6);
                    }
                }
                g.setClip(0, 0, width, height);
                break;

            case 2: // '\002'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
            case 12: // '\f'
            case 13: // '\r'
            case 14: // '\016'
            case 15: // '\017'
            case 16: // '\020'
            case 17: // '\021'
            case 18: // '\022'
            case 19: // '\023'
            case 20: // '\024'
            case 21: // '\025'
            case 22: // '\026'
                break;
        }
    }

    /**
     * Draws per-group overlays; in the cases that call SpriteRenderer.drawFrame or fill the speed
     * bar, layerIndex and subIndex act as the drawing position.
     */
    public final void paintLayer(Graphics g, int groupId, int layerIndex, int subIndex) {
        switch (groupId) {
            default:
                break;

            case 2:
                audio.getRenderer().drawFrame(g, 40, 0, 0, width, height, 0);
                break;

            case 3: // '\003'
                scene.drawBackground(g, true);
                break;

            case 6: // '\006'
                if (scene.isCarOwned(focusIndex)) {
                    SpriteRenderer.drawFrame(g, focusIcon, 0, layerIndex, subIndex);
                }
                break;

            case 15: // '\017'
            case 10: // '\n'
            case 11: // '\013'
                break;

            case 22: // '\026'
                break;

            case 19: // '\023'
                // The lock frame 228 is drawn only when the current event is not available.
                if (scene.isEventAvailable(scene.getCurrentEvent())) {
                    break;
                }
                SpriteRenderer.drawFrame(g, 228, 0, layerIndex, subIndex);
                break;

            // Cases 24 to 28 badge carousel entries cursorRank-2 to cursorRank+2, wrapped over 23;
            // for example, cursorRank 0 gives entry 21 here. Frame 248 uses 0 when the achievement
            // is not held, 2 when held and its bit is set in mask 0x480600, else 1.
            case 24: // '\030'
                int slot = cursorRank - 2;
                if (slot < 0) {
                    slot += 23;
                }
                if (scene.hasAchievement(1 << slot)) {
                    if ((0x480600 & 1 << slot) == 0) {
                        SpriteRenderer.drawFrame(g, 248, 1, layerIndex, subIndex);
                        break;
                    }
                    SpriteRenderer.drawFrame(g, 248, 2, layerIndex, subIndex);
                    break;
                }
                SpriteRenderer.drawFrame(g, 248, 0, layerIndex, subIndex);
                break;

            case 25: // '\031'
                slot = cursorRank - 1;
                if (slot < 0) {
                    slot += 23;
                }
                if (scene.hasAchievement(1 << slot)) {
                    if ((0x480600 & 1 << slot) == 0) {
                        SpriteRenderer.drawFrame(g, 248, 1, layerIndex, subIndex);
                        break;
                    }
                    SpriteRenderer.drawFrame(g, 248, 2, layerIndex, subIndex);
                    break;
                }
                SpriteRenderer.drawFrame(g, 248, 0, layerIndex, subIndex);
                break;

            case 26: // '\032'
                if (scene.hasAchievement(1 << cursorRank)) {
                    if ((0x480600 & 1 << cursorRank) == 0) {
                        SpriteRenderer.drawFrame(g, 248, 1, layerIndex, subIndex);
                        break;
                    }
                    SpriteRenderer.drawFrame(g, 248, 2, layerIndex, subIndex);
                    break;
                }
                SpriteRenderer.drawFrame(g, 248, 0, layerIndex, subIndex);
                break;

            case 27: // '\033'
                slot = cursorRank + 1;
                if (slot >= 23) {
                    slot -= 23;
                }
                if (scene.hasAchievement(1 << slot)) {
                    if ((0x480600 & 1 << slot) == 0) {
                        SpriteRenderer.drawFrame(g, 248, 1, layerIndex, subIndex);
                        break;
                    }
                    SpriteRenderer.drawFrame(g, 248, 2, layerIndex, subIndex);
                    break;
                }
                SpriteRenderer.drawFrame(g, 248, 0, layerIndex, subIndex);
                break;

            case 28: // '\034'
                slot = cursorRank + 2;
                if (slot >= 23) {
                    slot -= 23;
                }
                if (scene.hasAchievement(1 << slot)) {
                    if ((0x480600 & 1 << slot) == 0) {
                        SpriteRenderer.drawFrame(g, 248, 1, layerIndex, subIndex);
                        break;
                    }
                    SpriteRenderer.drawFrame(g, 248, 2, layerIndex, subIndex);
                    break;
                }
                SpriteRenderer.drawFrame(g, 248, 0, layerIndex, subIndex);
                break;

            case 29: // '\035'
                if (!scene.isCarOwned(focusIndex)) {
                    SpriteRenderer.drawFrame(g, 228, 0, layerIndex, subIndex);
                }
                break;

            // Speed bar for an owned car: a black 25x5 backdrop, then four 5x3 segments 6 apart.
            // The first is always lit; the others light above 0x18000, 0x20000 and 0x28000. For
            // example, 0x22000 lights three segments.
            case 30: // '\036'
                if (scene.isCarOwned(focusIndex)) {
                    int speed = scene.getCarTopSpeed(focusIndex);
                    g.setColor(0);
                    g.fillRect(layerIndex - 1, subIndex - 1, 25, 5);
                    g.setColor(0x4daaa5);
                    g.fillRect(layerIndex, subIndex, 5, 3);
                    for (int i = 1; i < 4; i++) {
                        switch (i) {
                            case 1:
                                if (speed > 0x18000) {
                                    g.setColor(0x4daaa5);
                                } else {
                                    g.setColor(0x4c656d);
                                }
                                break;

                            case 2:
                                if (speed > 0x20000) {
                                    g.setColor(0x4daaa5);
                                } else {
                                    g.setColor(0x4c656d);
                                }
                                break;

                            case 3:
                                if (speed > 0x28000) {
                                    g.setColor(0x4daaa5);
                                } else {
                                    g.setColor(0x4c656d);
                                }
                                break;

                            case 4:
                                if (speed >= 0x30000) {
                                    g.setColor(0x4daaa5);
                                } else {
                                    g.setColor(0x4c656d);
                                }
                                break;
                        }
                        g.fillRect(layerIndex + i * 6, subIndex, 5, 3);
                    }
                }
                break;
        }
    }

    /**
     * Only key 3 depends on state (the scene menu); all other keys count as visible.
     */
    public final boolean isVisible(int key) {
        switch (key) {
            default:
                return true;

            case 3: // '\003'
                return scene.isMenuActive();
        }
    }

    private boolean hasAlternatives() {
        Context ctx = scene;
        int entries = 0;
        entries = ctx.getCarIds().length;
        return entries > 1 ? true : false;
    }

    /**
     * Looks for focusIndex among the first countBonusCars ids and steps with wraparound. For
     * example, with 4 cars, position 3 and +1 give 0; if the focus is not found, +1 gives 0 and -1
     * gives the last. The new car is only recorded here; finish loads it.
     */
    private void moveFocus(int direction) {
        Context ctx = scene;
        byte[] order = ctx.getCarIds();
        int count = ctx.countBonusCars();
        int index = 0;
        while (index < count && order[index] != focusIndex) {
            index++;
        }
        int target = index + direction;
        if (target < 0) {
            target = count - 1;
        } else if (target >= count) {
            target = 0;
        }
        // With a single car there is nothing to switch to, but the sound still plays.
        if (hasAlternatives()) {
            if (focusIndex != -1) {
                focusIcon = -1;
                SpriteRenderer.releaseImage(scene.getCarSpriteId(focusIndex), 0);
            }
            pendingTarget = order[target];
            pendingSteps = direction;
            if (direction > 0) {
                audio.advance(9);
            } else {
                audio.advance(11);
            }
        }
        scene.playSound(6);
    }

    /**
     * Handles menu command `value`, with `key` as its argument; several cases change scene data
     * and then schedule the next state.
     */
    public final void setParam(int value, short key) {
        Context ctx = scene;
        switch (value) {
            default:
                break;

            // Starts a race at the target when no walk is running and the event is available;
            // special events run reversed, and the current state is stored to return to.
            case 52: // '4'
                if (!animating && ctx.isEventAvailable(targetSlot)) {
                    storeTarget(targetSlot, 3);
                    ctx.setReversed(ctx.isSpecialEvent(targetSlot));
                    ctx.setStoredValue(audio.getCurrent());
                    audio.scheduleMove(29);
                }
                break;

            // Cursor moves 48 to 51 take the scene's neighbour in one direction, store it as both
            // target and selectedEvent, and start a 400 leg; they wait while walking or while
            // `audio` is not idle.
            case 48: // '0'
                if (!animating && audio.isIdle()) {
                    targetSlot = ctx.moveLeft(targetSlot);
                    storeTarget(targetSlot, 3);
                    ctx.selectedEvent = targetSlot;
                    beginMove(targetSlot);
                }
                break;

            case 49: // '1'
                if (!animating && audio.isIdle()) {
                    targetSlot = ctx.moveRight(targetSlot);
                    storeTarget(targetSlot, 3);
                    ctx.selectedEvent = targetSlot;
                    beginMove(targetSlot);
                }
                break;

            case 50: // '2'
                if (!animating && audio.isIdle()) {
                    targetSlot = ctx.moveUp(targetSlot);
                    storeTarget(targetSlot, 3);
                    ctx.selectedEvent = targetSlot;
                    beginMove(targetSlot);
                }
                break;

            case 51: // '3'
                if (!animating && audio.isIdle()) {
                    targetSlot = ctx.moveDown(targetSlot);
                    storeTarget(targetSlot, 3);
                    ctx.selectedEvent = targetSlot;
                    beginMove(targetSlot);
                }
                break;

            case 37: // '%'
                scene.setReversed(false);
                ctx.setRaceCar(Context.getGarageCar());
                audio.scheduleMove(key);
                break;

            case 42: // '*'
                storeTarget(key, 3);
                break;

            case 8: // '\b'
                input.scrollBy(-1);
                scene.playSound(6);
                break;

            case 5: // '\005'
                if (key == 0) {
                    ctx.cycleSoundMode(true);
                }
                audio.scheduleMove(2);
                break;

            case 7: // '\007'
                input.scrollBy(1);
                scene.playSound(6);
                break;

            case 28: // '\034'
                sideIndex = (byte) key;
                break;

            case 20: // '\024'
                moveFocus(1);
                break;

            case 21: // '\025'
                moveFocus(-1);
                break;

            // New game: resets progress, marks the intro shown, sets the first owned car and
            // saves; dialog 16 advances when already in state 15 and opens as a choice otherwise.
            case 11: // '\013'
                ctx.resetProgress();
                ctx.setIntroShown(true);
                ctx.setRaceCar(Context.getFirstOwnedCar((byte) 0));
                ctx.saveProgress();

                if (audio.getCurrent() == 15) {
                    audio.scheduleAdvance(16);
                } else {
                    audio.scheduleChoice(16);
                }
                break;

            case 29: // '\035'
                ctx.buyUpgrade(focusIndex, sideIndex);
                audio.scheduleEnd();
                break;

            // Continues a message chain; when none remain the dialog ends and the next message
            // opens as a new choice.
            case 30: // '\036'
                if (!tryStartRoute()) {
                    audio.scheduleEnd();
                    pendingSet = false;
                }
                break;

            case 31: // '\037'
                audio.scheduleMove(28);
                break;

            // The first time, a dialog is shown and the completed flag is set; later times go
            // straight to the state.
            case 32: // ' '
                if (!Context.isCompleted()) {
                    audio.scheduleChoice(17);
                    Context.setCompleted(true);
                } else {
                    audio.scheduleMove(9);
                }
                break;

            case 33: // '!'
                if (!Context.isCompleted()) {
                    audio.scheduleChoice(16);
                    Context.setCompleted(true);
                } else {
                    audio.scheduleMove(28);
                }
                break;

            // Return state for this race depends on which state is on the stack, checked in order:
            // 11 gives 11, 17 gives 19, 16 gives 18, and none of these gives 26.
            case 34: // '"'
                ctx.setRaceCar(0);
                ctx.setReversed(false);
                storeTarget(24, 1);
                if (audio.isOnStack((short) 11)) {
                    scene.setStoredValue(11);
                } else if (audio.isOnStack((short) 17)) {
                    scene.setStoredValue(19);
                } else if (audio.isOnStack((short) 16)) {
                    scene.setStoredValue(18);
                } else {
                    scene.setStoredValue(26);
                }
                applyCursor();
                break;

            case 9: // '\t'
                audio.scheduleMove(7);
                break;

            // Reversed mode, then the same steps as command 35.
            case 36: // '$'
                scene.setReversed(true);
                setParam(35, (short) -1);
                break;

            case 43: // '+'
                ctx.setRaceCar(Context.getGarageCar());
                storeTarget(targetSlot, 3);
                applyCursor();
                break;

            // Steps the carousel back to the previous valid entry, wrapping 0 to 22; a full circle
            // returns to where it began.
            case 53: // '5'
            case 55: // '7'
                scene.playSound(6);
                int previousRank = cursorRank;
                do {
                    cursorRank--;
                    if (cursorRank < 0) {
                        cursorRank = 22;
                    }
                } while (previousRank != cursorRank && !Context.isValidAchievement(1 << cursorRank));
                break;

            // Same as the backward step but forward, wrapping 22 to 0.
            case 54: // '6'
            case 56: // '8'
                scene.playSound(6);
                int previousSlot = cursorRank;
                do {
                    cursorRank++;
                    if (cursorRank >= 23) {
                        cursorRank = 0;
                    }
                    if (previousSlot == cursorRank) {
                        break;
                    }
                } while (!Context.isValidAchievement(1 << cursorRank));
                break;

            case 44: // ','
                audio.scheduleMove(ctx.getStoredValue());
                break;

            // Outside reversed mode it moves to state 27; in reversed mode it runs command 22.
            case 24: // '\030'
                if (!ctx.isReversed()) {
                    audio.scheduleMove(27);
                } else {
                    setParam(22, (short) -1);
                }
                break;

            // Reversed mode races car 0; otherwise the focused car must be owned. A random event
            // is targeted with mode 2, and state 7 is stored for the return.
            case 35: // '#'
                if (ctx.isReversed() || ctx.isCarOwned(focusIndex)) {
                    int selectedIndex = ctx.isReversed() ? 0 : focusIndex;
                    ctx.setRaceCar(selectedIndex);
                    storeTarget(ctx.pickRandomEvent(), 2);
                    ctx.setStoredValue(7);
                    applyCursor();
                }
                break;

            case 6: // '\006'
                audio.scheduleMove(key);
                break;

            case 12: // '\f'
                ctx.resetProgress();
                storeTarget(0, 3);
                ctx.saveProgress();
                audio.scheduleMove(7);
                break;

            // Once the intro has been shown, a choice dialog 15 opens; before that, the new-game
            // command runs directly.
            case 10: // '\n'
                if (Context.isIntroShown()) {
                    audio.scheduleChoice(15);
                } else {
                    setParam(11, (short) 0);
                }
                break;

            // Settings toggles flip one option and switch the action off until refresh or pause
            // turns it back on.
            case 16: // '\020'
                ctx.setVibrationEnabled(!Context.isVibrationEnabled());
                actionEnabled = false;
                break;

            case 14: // '\016'
                ctx.cycleSoundMode(true);
                actionEnabled = false;
                break;

            case 15: // '\017'
                ctx.cycleSoundMode(false);
                actionEnabled = false;
                break;

            case 17: // '\021'
                ctx.setTutorialEnabled(!Context.isTutorialEnabled());
                actionEnabled = false;
                break;

            case 18: // '\022'
                ctx.setDefaultUnits(!Context.isDefaultUnits());
                actionEnabled = false;
                break;

            // Reversed mode races car 0. Otherwise an owned focused car becomes the garage car, is
            // saved and is raced; an unowned one does nothing.
            case 22: // '\026'
                if (ctx.isReversed()) {
                    ctx.setRaceCar(0);
                    storeTarget(targetSlot, 3);
                    applyCursor();
                } else {
                    if (!ctx.isCarOwned(focusIndex)) {
                        break;
                    }
                    Context.setGarageCar(focusIndex);
                    ctx.saveProgress();
                    ctx.setRaceCar(Context.getGarageCar());
                    storeTarget(targetSlot, 3);
                    applyCursor();
                }
                break;

            case 13: // '\r'
                ctx.shutdown();
                break;

            // The language is set in both the SDK and the scene and saved; state 0 goes on to 1,
            // and any other state goes to 11.
            case 19: // '\023'
                SDKUtils.setCurrentLanguage(key);
                ctx.setLanguage(key);
                ctx.saveSettings();
                if (audio.getCurrent() == 0) {
                    audio.scheduleMove(1);
                } else {
                    audio.scheduleMove(11);
                }
                break;
        }
    }

    static {
        int[][] table = {
            {
                72089, 6553, 0, 0, 6553, 0
            }, {
                34078, 7864, 38010, 0, 3276, -6553
            }, {
                -19005, 7864, 26214, 16384, -3932, -19660
            }, {
                -29491, 6553, -42598, -6553, 4587, -30801
            }, {
                -29491, 16384, 45875, 0, 6553, 0
            }
        };
    }
}
