/*
 * Runs a menu-driven screen with four jobs: a staged loader, a posed 3D view of the selected item,
 * a panning map of 24 nodes, and a 26-letter dial. tick is called every frame and switches on the
 * current menu id. For ids 4 and 6 it advances the loader by one step per call, raising stage from
 * 0 to 100. It then builds the light and pose state that the item view on ids 10, 27 and 35
 * animates, and that render slot 2 draws. dispatchCommand, handleKey and handleCommand change the
 * selection, pose, map target and menu stack. getLabel, render and renderOverlay turn that state
 * into text and drawing. partSets, pose, angles and the matrices exist only once loading has
 * passed the matching stage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Extends BaseScreen, which supplies the engine, menu, sound and textSource members used
 * throughout. All of this class's own fields are declared after the methods.
 */
final class DialScreen extends BaseScreen {
    /**
     * Setting stage back to 0 makes the next loading tick rerun the first step. That step reloads
     * the images, clears the scan counters and allocates new per-item part arrays.
     */
    public final void resetStage() {
        stage = 0;
    }

    public final void stopEngine() {
        engine.stop();
    }

    /**
     * Blocks the calling thread for half a second before handing pendingTarget to the engine. An
     * interruption is swallowed, so the target is still applied even if the sleep is cut short.
     * pendingTarget stays -1 until handleKey codes 7, 8 or 28 set it to 1.
     */
    public final void pauseThenApply() {
        try {
            Thread.sleep(500L);
        } catch (Exception ex) {
        }
        engine.setTarget(pendingTarget);
    }

    /**
     * Undoes the loader's work. It releases loader slots 2, 1 and 5, then drops the image
     * references so the images can be reclaimed. It also unloads the same four groups that the
     * loading step before stage 100 loads, then marks the engine inactive.
     */
    public final void reset() {
        SoundLoader loader = engine.getLoader();
        loader.release(2);
        loader.release(1);
        loader.release(5);
        GameEngine.delay(2L, 0);
        backgroundImage = null;
        iconHigh = null;
        iconLow = null;
        iconDefault = null;
        engine.unloadGroup(4);
        engine.unloadGroup(5);
        engine.unloadGroup(6);
        engine.unloadGroup(1);
        engine.setActive(false);
    }

    /**
     * delta is the elapsed time since the last call. The same unit drives the hint timer, the pose
     * blend, the sway phase and the map pan, so all of them stay in step with each other.
     */
    public final void tick(int delta) {
        menu.update(delta);
        // startHintTimer sets hintTicks to 600. When the timer runs out while a hint is visible,
        // the hint is cleared. With hintVisible false the countdown still runs, and canPerform
        // action 22 uses it to blink.
        if (hintTicks > 0) {
            hintTicks -= delta;
            if (hintTicks <= 0 && hintVisible) {
                menu.clearHint();
                hintVisible = false;
            }
        }

        switch (menu.getCurrentId()) {
            case 4:
            case 6: {
                // Loading runs in steps: images, resource preload, models, groups, scene setup.
                SoundLoader loader = engine.getLoader();
                // Each loading tick sleeps 10 ms and yields before doing exactly one step. This
                // gives other threads time to run and lets the menu redraw the percentage (label
                // 67) between steps.
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ex) {
                }
                Thread.yield();
                // First step. It loads the images and counts how many resources carry flag bit 2,
                // which are the ones to preload. It then sizes the per-item arrays. stepCount
                // reserves 8 fixed phases plus one per item, so 5 items give 13 phases.
                if (stage < 10) {
                    engine.beginLoading(2);
                    backgroundImage = SoundLoader.loadImage(55);
                    SoundLoader.loadImage(66);
                    iconHigh = SoundLoader.loadImage(59);
                    iconLow = SoundLoader.loadImage(60);
                    iconDefault = SoundLoader.loadImage(61);
                    matchCount = 0;
                    totalCount = 0;
                    scanIndex = 0;
                    // resourceTable holds pairs: the entry at 2i is the resource id and the entry
                    // at 2i+1 is its flag word.
                    for (int i = 0; i < engine.resourceCount; ++i) {
                        if ((GameEngine.resourceTable[(i << 1) + 1] & 2L) != 0L) {
                            ++totalCount;
                        }
                    }
                    int itemCount = engine.getItemCount();
                    partSets = new Visual[itemCount][];
                    partSeen = new boolean[itemCount];
                    partDirty = new boolean[itemCount];
                    stepCount = itemCount + 8;
                    stage = 10;
                } else if (stage < 60) {
                    if (pauseTicks > 0) {
                        pauseTicks -= delta;
                        break;
                    }
                    int loaded = 0;
                    // The loop stops after one successful preload per tick. Unflagged entries are
                    // skipped without counting, so a run of them is passed in a single tick. When
                    // Drawing.preload fails, scanIndex is not advanced, so the same resource is
                    // tried again next tick.
                    while (loaded < 1 && scanIndex < engine.resourceCount) {
                        int slot = scanIndex << 1;
                        int resourceId = (int) GameEngine.resourceTable[slot];
                        long flags = GameEngine.resourceTable[slot + 1];
                        boolean retry = false;
                        if ((flags & 2L) != 0L) {
                            if (Drawing.preload(loader, resourceId)) {
                                ++loaded;
                                ++matchCount;
                            } else {
                                retry = true;
                                break;
                            }
                        }
                        if (!retry) {
                            ++scanIndex;
                            pauseTicks = 0;
                        }
                    }
                    // With no flagged resources, stage jumps straight to 60 and the division is
                    // never reached. Otherwise, for example, 2 of 4 loaded gives 10 + 50*2/4 = 35.
                    // Only when all flagged resources have loaded does stage reach 60 and leave
                    // this branch.
                    if (totalCount <= 0) {
                        stage = 60;
                    } else {
                        stage = 10 + 50 * matchCount / totalCount;
                    }
                } else if (stage < 95) {
                    switch (phase) {
                        case 0:
                            loader.loadTexture(67);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            break;
                        case 6: {
                            Container texture = loader.loadTexture(67);
                            Visual dial = loader.loadModel(1293);
                            Visual needle = loader.loadModel(1282);
                            GameEngine.applyTexture(dial, texture);
                            dialPart = dial;
                            GameEngine.applyTexture(needle, texture);
                            needlePart = needle;
                            break;
                        }
                        case 7:
                            // These two matrices are used only by the reflection pass in render
                            // slot 2. scaleMatrix negates x and y for parts[0], and rotateMatrix
                            // turns parts[24] 180 degrees about the y axis.
                            scaleMatrix = new Matrix4();
                            scaleMatrix.scale(-1.0F, -1.0F, 1.0F);
                            rotateMatrix = new Matrix4();
                            rotateMatrix.rotate(180.0F, 0.0F, 1.0F, 0.0F);
                            break;
                        default: {
                            // Phases from 8 upward build the part set for item phase - 8. Items
                            // that fail isItemAvailable(item, 1) keep a null entry. partSeen
                            // records whether the alternate skin was active when the textures were
                            // applied, so selectIndex can tell when to re-texture.
                            int item = phase - 8;
                            SoundLoader itemLoader = engine.getLoader();
                            Visual[] assembled = null;
                            if (engine.isItemAvailable(item, 1)) {
                                Container texture = itemLoader.loadTexture(engine.getSkinId(item, engine.isAlternateSkin()));
                                Visual body = itemLoader.loadModel(engine.getBodyModelId(item));
                                Visual wheels = itemLoader.loadModel(engine.getWheelModelId(item));
                                Visual extra = itemLoader.loadModel(engine.getExtraModelId(item));
                                GameEngine.applyTexture(body, texture);
                                GameEngine.applyTexture(wheels, texture);
                                if (extra != null) {
                                    GameEngine.applyTexture(extra, itemLoader.loadTexture(67));
                                }
                                assembled = engine.assembleParts(item, body, wheels, extra, null, null, null, null, dialPart, needlePart, null, false);
                            }
                            partSets[item] = assembled;
                            partDirty[item] = false;
                            partSeen[item] = engine.isAlternateSkin();
                            break;
                        }
                    }

                    // With stepCount 13, phase 1 gives 60 + 35/13 = 62 and phase 13 gives 95. The
                    // explicit 95 at the final phase moves the loader into the group-loading step.
                    ++phase;
                    stage = 60 + 35 * phase / stepCount;
                    if (phase == stepCount) {
                        stage = 95;
                    }
                } else if (stage < 100) {
                    engine.loadGroup(4);
                    engine.loadGroup(5);
                    engine.loadGroup(6);
                    engine.loadGroup(1);
                    stage = 100;
                } else if (stage >= 100) {
                    offsetX = 0;
                    offsetY = 0;
                    boardWidth = viewWidth;
                    boardHeight = viewHeight;
                    cameraAngle = MathUtil.div(boardWidth << 16, boardHeight << 16);
                    light = new Light();
                    GameEngine.configureLight(light, 3276800, cameraAngle, 40000, 44000);
                    swayPhase = 0;
                    pose = new Matrix4();
                    angles = new int[6];
                    transitioning = false;
                    // The pose starts at row 4 of POSE_TABLE, the resting pose that the idle sway
                    // oscillates around.
                    System.arraycopy(POSE_TABLE[4], 0, angles, 0, angles.length);
                    prevAngles = new int[6];
                    targetAngles = new int[6];
                    transitionTicks = 0;
                    engine.startScene();
                    menu.setItem(menu.findItem(9), false);
                    // After loading, the menu chosen is one of three. If a result or retry is
                    // pending, it is the engine's return menu, falling back to 26 when that is -1.
                    // If an intro is needed, it is 5. Otherwise it is the idle menu from
                    // pickIdleCode.
                    if (engine.hasPendingResult() || engine.hasPendingRetry()) {
                        int returnMenu = engine.getReturnMenu();
                        menu.open(returnMenu != -1 ? returnMenu : 26);
                    } else if (engine.needsIntro()) {
                        menu.open(5);
                    } else {
                        menu.open(pickIdleCode());
                    }
                }
                break;
            }
            case 10:
            case 27:
            case 35:
                // The sound's ready flag follows whether the currently shown item is unlocked.
                sound.setReady(engine.isUnlocked(currentIndex));
                // parts stays null until selectIndex first runs. Until then, no pose is computed
                // and solved is not touched.
                if (parts != null) {
                    // Blends from prevAngles to targetAngles. blend grows with transitionTicks,
                    // and rest is its complement to 65536, so the two weights always add up to the
                    // same total. Once 400 ticks have passed, the blend stops and the sway takes
                    // over from the phase that setPose reset to 0.
                    if (transitioning) {
                        transitionTicks += delta;
                        int blend = MathUtil.ratio(0, 400, transitionTicks);
                        int rest = 65536 - blend;
                        int count = angles.length;

                        for (int n = 0; n < count; ++n) {
                            angles[n] = MathUtil.mul(targetAngles[n], blend) + MathUtil.mul(prevAngles[n], rest);
                        }

                        if (transitionTicks >= 400) {
                            transitioning = false;
                        }
                    } else {
                        // Idle sway around the resting pose.
                        swayPhase = MathUtil.wrapAngle(swayPhase + MathUtil.mul(19660, delta << 6));
                        int[] basePose = POSE_TABLE[4];
                        int[] swayPose = scratchAngles;
                        MathUtil.rotate(basePose[0], basePose[2], swayPose, swayPhase);
                        angles[0] = swayPose[0];
                        angles[1] = basePose[1];
                        angles[2] = swayPose[1];
                        MathUtil.rotate(basePose[3], basePose[5], swayPose, swayPhase);
                        angles[3] = swayPose[0];
                        angles[4] = basePose[4];
                        angles[5] = swayPose[1];
                    }

                    // Each angle is shifted left by 3, which multiplies it by 8, before it is
                    // passed to setTransform.
                    GameEngine.setTransform(pose, angles[0] << 3, angles[1] << 3, angles[2] << 3, angles[3] << 3, angles[4] << 3, angles[5] << 3);
                    // A two-tick settle. The first tick with parts sets pendingSettle and the next
                    // sets solved. render slot 2 draws the item only once solved is true, so the
                    // item appears one tick after its first pose is computed. Once set, solved is
                    // left true here.
                    if (pendingSettle) {
                        solved = true;
                        pendingSettle = false;
                    } else if (!solved) {
                        pendingSettle = true;
                    }
                }
                break;
            case 24:
                engine.finish();
                break;
            // Moves the pan position from (fromX, fromY) toward (toX, toY) in proportion to
            // segmentProgress over segmentLength.
            case 28: {
                segmentProgress += delta;
                int progress = MathUtil.ratio(0, segmentLength, segmentProgress);
                panX = fromX + MathUtil.mul(progress, toX - fromX);
                panY = fromY + MathUtil.mul(progress, toY - fromY);
                // During auto-play, each segment end toggles between travelling and flipping.
                // Travelling uses 400 ticks, set by startSegment. Flipping holds the pan still for
                // 800 ticks by setting from equal to to, and the map blinks the node during it.
                // For example, with sequence {3, 7} the pan travels to 3, flips, travels to 7,
                // flips, then returns to selectedIndex and auto-play ends.
                if (segmentProgress > segmentLength) {
                    segmentProgress = segmentLength;
                    if (autoPlaying) {
                        if (flipping) {
                            flipping = false;
                            ++sequenceIndex;
                            if (sequenceIndex == sequence.length) {
                                autoPlaying = false;
                                startSegment(selectedIndex);
                            } else {
                                startSegment(sequence[sequenceIndex]);
                            }
                        } else {
                            flipping = true;
                            fromX = toX;
                            fromY = toY;
                            segmentLength = 800;
                            segmentProgress = 0;
                        }
                    }
                }

                // The sound's ready flag follows whether the selected map node is open.
                sound.setReady(engine.isNodeOpen(selectedIndex));
                break;
            }
            default:
                sound.setReady(true);
        }

    }

    public final void render(Graphics graphics) {
        this.menu.draw(graphics, 0, 0, this.viewWidth, this.viewHeight);
    }

    /**
     * Starts each travel from the current pan position rather than the old target. An interrupted
     * segment therefore continues from where the pan actually is, without a jump.
     */
    private void startSegment(int target) {
        this.fromX = this.panX;
        this.fromY = this.panY;
        this.toX = this.engine.getNodeX(target);
        this.toY = this.engine.getNodeY(target);
        this.segmentLength = 400;
        this.segmentProgress = 0;
    }

    /**
     * Each code prepares state. Code 10 picks the item: the preselected one, else the default if
     * one is chosen, else item 0, and snaps to the resting pose. Code 28 places the map on
     * engine.lastNode with no travel animation.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case 4:
                engine.openScreen(8);
                break;
            case 6:
                engine.showOptions();
                break;
            case 7:
            case 8:
                this.textSource.reset();
                this.pendingTarget = 1;
                this.engine.setTarget(this.pendingTarget);
                break;
            case 10:
                if (engine.getPreselectedItem() != -1) {
                    this.selectIndex(engine.getPreselectedItem());
                } else if (GameEngine.isItemChosen()) {
                    this.selectIndex(GameEngine.getDefaultItem());
                } else {
                    this.selectIndex(0);
                }

                this.setPose(4, true);
                break;
            case 11:
                break;
            case 27:
                this.selectIndex(GameEngine.getDefaultItem());
                this.setPose(4, true);
                this.sideIndex = -1;
                break;
            case 28:
                this.pendingTarget = 1;
                this.engine.setTarget(this.pendingTarget);
                this.selectedIndex = this.engine.getCurrentNode();
                // When the current node is 24, the engine's selection for source 3 is reset to
                // node 0.
                if (this.selectedIndex == 24) {
                    this.selectedIndex = 0;
                    this.engine.setNodeSelection(3, 0);
                }

                this.selectedIndex = this.engine.lastNode;
                this.toX = this.engine.getNodeX(this.selectedIndex);
                this.toY = this.engine.getNodeY(this.selectedIndex);
                this.fromX = this.toX;
                this.fromY = this.toY;
                // Setting progress equal to the length marks the segment as already finished, so
                // tick leaves the pan at this node instead of animating toward it.
                this.segmentLength = 400;
                this.segmentProgress = 400;
                this.autoPlaying = false;
                this.flipping = false;
                this.engine.setMapActive(true);
                break;
            case 35:
                this.selectIndex(GameEngine.getDefaultItem());
        }

    }

    public final void onKeyRelease(int keyCode) {
    }

    /**
     * The first switch may open the idle menu, which changes the current id. The second switch
     * reads the id again, so it sees the menu that was just opened. Menu ids 26, 28 and 30 then
     * map to enterState 3, 4 and 6.
     */
    public final void handleCommand(int optionIndex) {
        switch (this.menu.getCurrentId()) {
            case 23:
                this.menu.open(this.pickIdleCode());
                this.engine.setMenuReady(true);
                break;
            default:
                break;
        }

        switch (this.menu.getCurrentId()) {
            case 26:
                this.enterState(3);
                break;
            case 28:
                this.enterState(4);
                break;
            case 30:
                this.enterState(6);
                break;
            default:
                break;
        }

        // Any option found in the menu restarts the hint timer with the hint hidden. This makes
        // action 22 in canPerform blink for the next 600 ticks.
        if (this.menu.findItem(optionIndex) != -1) {
            this.startHintTimer(false);
        }
    }

    /**
     * moveIndex stores the target item in pendingLetter and starts an outgoing transition (9
     * forward, 11 back). Here the item is applied and the incoming transition is started: 10 when
     * the shift was positive, 8 otherwise. Setting pendingLetter back to -1 makes a repeated call
     * do nothing.
     */
    public final void applyPendingShift() {
        if (this.pendingLetter != -1) {
            this.selectIndex(this.pendingLetter);
            if (this.pendingShift > 0) {
                this.menu.startTransition(10);
            } else {
                this.menu.startTransition(8);
            }

            this.pendingLetter = -1;
        }
    }

    public final int getKeyAction(int keyCode) {
        return -2;
    }

    /**
     * Returns -5 while the menu blocks input, -1 for codes 2, 3, 5, 54 and 55, and -3 for every
     * other code.
     */
    public final int classifyKey(int keyCode) {
        if (this.menu.isInputBlocked()) {
            return -5;
        } else {
            switch (keyCode) {
                case 2:
                case 3:
                case 5:
                case 54:
                case 55:
                    return -1;
                default:
                    return -3;
            }
        }
    }

    public final boolean isHintVisible() {
        return this.hintVisible;
    }

    public final void showHint() {
        this.startHintTimer(true);
    }

    /**
     * index must be a row of POSE_TABLE, 0 to 4. An immediate change copies the pose and stops any
     * blend. Otherwise a blend starts only when the pose actually changes, and prevAngles copies
     * the angles currently shown, even mid-blend or mid-sway, so there is no jump. currentPose is
     * recorded in both cases.
     */
    private void setPose(int index, boolean immediate) {
        if (immediate) {
            this.transitioning = false;
            System.arraycopy(POSE_TABLE[index], 0, this.angles, 0, this.angles.length);
            this.swayPhase = 0;
        } else if (this.currentPose != index) {
            this.transitioning = true;
            this.transitionTicks = 0;
            System.arraycopy(POSE_TABLE[index], 0, this.targetAngles, 0, this.targetAngles.length);
            System.arraycopy(this.angles, 0, this.prevAngles, 0, this.prevAngles.length);
            this.swayPhase = 0;
        }

        this.currentPose = index;
    }

    /**
     * The part set is refreshed when the index changes, or when the skin state differs from the
     * one its textures were built with. Re-texturing applies the current skin to parts 5, 11, 8,
     * 10 and 9 only. The index is stored as a byte, so item indices must fit in a byte.
     */
    private void selectIndex(int index) {
        boolean needsRefresh = this.partSeen[index] != this.engine.isAlternateSkin();
        if (index != this.currentIndex || needsRefresh) {
            this.sound.restart();
            int item = index;
            SoundLoader loader = this.engine.getLoader();
            if (item == -1) {
                item = GameEngine.getDefaultItem();
            }

            Visual[] dialParts = this.partSets[item];
            if (this.partDirty[item] || this.partSeen[item] != this.engine.isAlternateSkin()) {
                Container container = loader.loadTexture(this.engine.getSkinId(item, this.engine.isAlternateSkin()));
                GameEngine.applyTexture(dialParts[5], container);
                GameEngine.applyTexture(dialParts[11], container);
                GameEngine.applyTexture(dialParts[8], container);
                GameEngine.applyTexture(dialParts[10], container);
                GameEngine.applyTexture(dialParts[9], container);
                this.partDirty[item] = false;
                this.partSeen[item] = this.engine.isAlternateSkin();
            }

            this.parts = dialParts;
            if (this.parts[6] != null) {
                this.parts[6].setVisible(true);
            }

            // parts[24] is present only in some part sets, and it is shown only while the
            // alternate skin is active.
            if (this.parts[24] != null) {
                this.parts[24].setVisible(this.engine.isAlternateSkin());
            }

            this.currentIndex = (byte) index;
        }

    }

    /**
     * Stores the node and tells the engine which source (1, 2 or 3 in this class) made the
     * selection.
     */
    private void setSelected(int selectedIndex, int source) {
        this.selectedIndex = selectedIndex;
        this.engine.setNodeSelection(source, this.selectedIndex);
    }

    private void commitSelection() {
        this.engine.enterNode(this.selectedIndex);
    }

    /**
     * Engine messages take priority. Each call shows one message on menu 33: it replaces the menu
     * if one is already shown, otherwise it pushes it. The text goes into messageBuffer, which
     * labels 98 and 99 return. dispatchCommand 30 keeps calling this until no message is left.
     * Only then is a pending reveal sequence started, and it is cleared whether or not one
     * existed.
     */
    private boolean tryStartAnimation() {
        TextBuffer msg;
        if ((msg = this.engine.pollMessage()) != null) {
            if (this.messageShown) {
                this.menu.replace(33);
            } else {
                this.menu.push(33);
            }

            this.messageBuffer.setLength(0);
            this.messageBuffer.append(msg);
            this.messageShown = true;
            return true;
        } else {
            int[] seq;
            if ((seq = this.engine.getPendingReveal()) != null) {
                this.autoPlaying = true;
                this.sequenceIndex = 0;
                this.sequence = seq;
                // The reveal array must hold at least one node, because the first travel goes to
                // its element 0.
                this.startSegment(seq[0]);
            }

            this.engine.clearPendingReveal();
            return false;
        }
    }

    /**
     * Skips the first-visit text while a message or reveal is being handled. Otherwise, a state
     * seen for the first time gets menu 34 with text 101, and markState records it so the text
     * appears only once.
     */
    private void enterState(int state) {
        if (this.tryStartAnimation()) {
            return;
        }

        if (!GameEngine.isStateDone(state)) {
            this.engine.markState(state);
            this.menu.push(34);
            this.messageBuffer.setLength(0);
            this.messageBuffer.append(this.textSource.get(101));
        }

    }

    public final void applyTrack(int offset, int[] entries) {
        // Entries are ignored while the menu is busy. They are applied at position 0 regardless of
        // offset.
        if (!this.menu.isBusy()) {
            this.menu.applyEntries(0, entries);
        }

    }

    // Steps through the 26 letters, skipping locked ones; stops if it wraps back to the start.
    private int cycleLetter(int start, int delta) {
        // For example, with start 0 and delta -1, the step is -1. Java's remainder keeps the sign
        // of the dividend, so (0 - 1) % 26 is -1, which the check turns into 25. Each unit of
        // delta moves to the next unlocked letter, so locked letters are stepped over without
        // using up the count.
        int step = MathUtil.sign(delta);
        int remaining = Math.abs(delta);
        int letter = start;

        for (; remaining > 0; --remaining) {
            do {
                if ((letter = (letter + step) % 26) < 0) {
                    letter = 25;
                }
            } while (start != letter && !GameEngine.isLetterUnlocked(1 << letter));

            // Coming back to the start means no other letter is unlocked, so the start letter is
            // returned straight away.
            if (start == letter) {
                return letter;
            }
        }

        return letter;
    }

    /**
     * Builds a label for a text id. Most results are written into a buffer from
     * textSource.obtainBuffer. Ids 34 to 57 show records 0 to 23. Ids 10 to 33 show the track name
     * of nodes 0 to 23, or text 118 when the node is not open.
     */
    public final TextBuffer getLabel(int id) {
        TextBuffer sb = this.textSource.obtainBuffer();
        if (id == 4) {
            this.engine.appendValue(this.engine.getBalance(), sb);
            return sb;
        } else if (id >= 34 && id <= 57) {
            GameEngine.appendRecord(GameEngine.getRecord(id - 34), sb);
            return sb;
        } else if (id >= 10 && id <= 33) {
            final int node = id - 10;
            if (this.engine.isNodeOpen(node)) {
                return this.textSource.get(GameEngine.getTrackNameId(this.engine.getNodeTrack(node)));
            } else {
                return this.textSource.get(118);
            }
        } else {
            switch (id) {
                case 4:
                    this.engine.appendValue(GameEngine.getDefaultBalance(), sb);
                    return sb;
                case 5:
                    this.engine.appendValue(this.engine.getItemPrice(this.currentIndex), sb);
                    return sb;
                case 8:
                    this.engine.appendTime(this.engine.getScore(), true, sb);
                    return sb;
                case 58:
                    this.engine.appendTime(GameEngine.getBestTime(), true, sb);
                    return sb;
                case 63:
                case 96:
                    return this.engine.getMenuTitle(this.menu.getCurrentId());
                case 65:
                case 66:
                    return this.textSource.formatPage(sb);
                case 67:
                    return GameEngine.appendPercent(this.stage, sb);
                // Ids 79 to 82 draw a four-step level bar for upgrade sides 0 to 3. The bar is
                // highlighted for the side that matches sideIndex.
                case 79: {
                    byte level = GameEngine.getUpgradeLevel(this.currentIndex, 0);
                    this.engine.appendLevelBar(level, 4, this.sideIndex == 0, sb);
                    return sb;
                }
                case 80: {
                    byte level = GameEngine.getUpgradeLevel(this.currentIndex, 1);
                    this.engine.appendLevelBar(level, 4, this.sideIndex == 1, sb);
                    return sb;
                }
                case 81: {
                    byte level = GameEngine.getUpgradeLevel(this.currentIndex, 2);
                    this.engine.appendLevelBar(level, 4, this.sideIndex == 2, sb);
                    return sb;
                }
                case 82: {
                    byte level = GameEngine.getUpgradeLevel(this.currentIndex, 3);
                    this.engine.appendLevelBar(level, 4, this.sideIndex == 3, sb);
                    return sb;
                }
                case 83: {
                    byte level;
                    // Shows the price of the next level while the side is below the top level 4.
                    // At level 4 it shows text 6 instead.
                    if ((level = GameEngine.getUpgradeLevel(this.currentIndex, this.sideIndex)) < 4) {
                        this.engine.appendValue(this.engine.getUpgradePrice(this.currentIndex, this.sideIndex, level + 1), sb);
                    } else if (level >= 4) {
                        return this.textSource.get(6);
                    }

                    return sb;
                }
                case 95:
                    this.engine.appendValue(this.engine.getItemValue(this.currentIndex), sb);
                    return sb;
                case 98:
                case 99:
                    return this.messageBuffer;
                case 114:
                    if (this.engine.isUnlocked(this.currentIndex)) {
                        return this.textSource.get(this.engine.getItemNameId(this.currentIndex));
                    }

                    // A locked item shows text 118 followed by its position among the owned count.
                    // For example, currentIndex 2 with 7 owned gives text 118 then " 3/7".
                    sb.append(this.textSource.get(118));
                    sb.append(" ");
                    sb.append(this.currentIndex + 1);
                    sb.append("/");
                    sb.append(this.engine.getOwnedCount());
                    return sb;
                case 117:
                    return Glyphs.getSymbol(0, 0, null);
                case 118:
                    return Glyphs.getSymbol(1, 0, null);
                case 119:
                    return Glyphs.getSymbol(2, 0, null);
                case 120:
                    return Glyphs.getSymbol(3, 0, null);
                case 121:
                    return Glyphs.getSymbol(4, 0, null);
                case 129:
                    return sb;
                case 160:
                    return this.engine.getLetterName(this.dialIndex);
                case 161:
                    if (GameEngine.isAltMode()) {
                        return this.engine.getAltLetterName(this.dialIndex);
                    }

                    // Outside alt mode, dial positions 7, 15 and 18 use their own texts (136, 153,
                    // 160). Every other position uses the engine's alternate letter name.
                    switch (this.dialIndex) {
                        case 7:
                            return this.textSource.get(136);
                        case 15:
                            return this.textSource.get(153);
                        case 18:
                            return this.textSource.get(160);
                        default:
                            return this.engine.getAltLetterName(this.dialIndex);
                    }
                case 163:
                    // Ids 163 to 167 form a five-slot strip around dialIndex at offsets -2, -1, 0,
                    // +1 and +2. The strip steps over locked letters through cycleLetter.
                    return this.engine.getLetterName(this.cycleLetter(this.dialIndex, -2));
                case 164:
                    return this.engine.getLetterName(this.cycleLetter(this.dialIndex, -1));
                case 165:
                    return this.engine.getLetterName(this.dialIndex);
                case 166:
                    return this.engine.getLetterName(this.cycleLetter(this.dialIndex, 1));
                case 167:
                    return this.engine.getLetterName(this.cycleLetter(this.dialIndex, 2));
                case 170:
                    if (this.engine.isUnlocked(this.currentIndex)) {
                        return sb.append("");
                    }

                    return this.textSource.get(118);
                case 181:
                    if (this.engine.isUnlocked(this.currentIndex)) {
                        sb.append(this.textSource.get(197));
                        sb.append(" :");
                        return sb;
                    }

                    return sb.append("");
                case 182:
                    if (this.engine.isUnlocked(this.currentIndex)) {
                        // Takes the item's top speed at its last level, shifts it right by 12 bits
                        // and formats it.
                        sb.append(this.engine.formatSpeed(this.engine.getTopSpeed(this.currentIndex, (byte) (this.engine.getLevelCount(this.currentIndex) - 1)) >> 12));
                        sb.append(" ");
                        if (GameEngine.isAltMode()) {
                            this.textSource.append(this.textSource.get(220));
                        } else {
                            this.textSource.append(this.textSource.get(221));
                        }

                        return sb;
                    }

                    return sb.append("");
                case 183:
                    if (this.engine.isUnlocked(this.currentIndex)) {
                        sb.append(this.textSource.get(78));
                        sb.append(" :");
                        return sb;
                    }

                    return sb.append("");
                default:
                    return this.engine.getCommonLabel(id, sb);
            }
        }
    }

    /**
     * The flag decides whether tick clears a visible hint when the 600 ticks run out, or whether
     * the timer only drives the blinking in canPerform.
     */
    private void startHintTimer(boolean hintVisible) {
        this.hintTicks = 600;
        this.hintVisible = hintVisible;
    }

    /**
     * Returns -1 for the listed conditions and 0 otherwise. Actions 1, 2 and 3 return -1 when
     * isEnabled(1), isEnabled(3) and isEnabled(19) hold. Actions 18 and 19 return -1 when the text
     * cannot scroll back or forward.
     */
    public final int canPerform(int actionId) {
        switch (actionId) {
            case 1:
                if (this.isEnabled(1)) {
                    return -1;
                }
                break;
            case 2:
                if (this.isEnabled(3)) {
                    return -1;
                }
                break;
            case 3:
                if (this.isEnabled(19)) {
                    return -1;
                }
                break;
            case 18:
                if (!this.textSource.canScroll(-1)) {
                    return -1;
                }
                break;
            case 19:
                if (!this.textSource.canScroll(1)) {
                    return -1;
                }
                break;
            case 22:
                boolean enabled;
                if (this.hintTicks > 0) {
                    // Blinks while the hint timer runs.
                    enabled = this.hintTicks / 100 % 2 == 0;
                } else {
                    int menuId = this.menu.getCurrentId();
                    if (this.menu.findItem(menuId) != -1) {
                        enabled = !this.menu.isBusy();
                    } else {
                        enabled = true;
                    }
                }

                if (!enabled) {
                    return -1;
                }
                break;
            case 23:
            case 24:
                // Actions 23 and 24 return -1 unless more than one item is owned.
                if (!hasMultiple()) {
                    return -1;
                }
        }

        return 0;
    }

    public final void renderOverlay(Graphics g, int slot, int left, int top, int right, int bottom) {
        switch (slot) {
            case 1:
                engine.drawPanel(g, left, top, right, bottom);
                return;
            case 3: {
                // Map view centred on the pan position, one box per node.
                int originX = (right - left >> 1) + left - this.panX;
                int originY = (bottom - top >> 1) + top - this.panY;
                g.setClip(left, top, right - left, bottom - top);
                g.drawImage(this.backgroundImage, originX, originY, 20);

                for (int node = 0; node < 24; ++node) {
                    int cellX = originX + this.engine.getNodeX(node) - 4;
                    int cellY = originY + this.engine.getNodeY(node) - 4;
                    boolean dimmed;
                    check:
                    {
                        // Nodes that are not open are dimmed. During auto-play, nodes later in the
                        // sequence stay dimmed. The current node is lit except while flipping,
                        // when it lights only in the even 200-tick windows. Nodes already passed
                        // are lit.
                        if (!this.engine.isNodeOpen(node)) {
                            dimmed = true;
                        } else if (this.autoPlaying) {
                            for (int n = this.sequenceIndex + 1; n < this.sequence.length; ++n) {
                                if (this.sequence[n] == node) {
                                    dimmed = true;
                                    break check;
                                }
                            }

                            if (this.sequence[this.sequenceIndex] == node) {
                                dimmed = !(this.flipping && this.segmentProgress / 200 % 2 == 0);
                            } else {
                                dimmed = false;
                            }
                        } else if (this.sequenceIndex == 0) {
                            int[] reveal = this.engine.getPendingReveal();
                            for (int n = 0; reveal != null && n < reveal.length; ++n) {
                                if (reveal[n] == node) {
                                    dimmed = true;
                                    break check;
                                }
                            }

                            dimmed = false;
                        } else {
                            dimmed = false;
                        }
                    }

                    // The colour is chosen in this order: dimmed, then completed, then open. The
                    // outline is an 8x8 box with its corners left out.
                    g.setColor(dimmed ? 8684676 : (this.engine.isNodeCompleted(node) ? 1128703 : 65280));
                    g.drawLine(cellX + 1, cellY, cellX + 6, cellY);
                    g.drawLine(cellX + 1, cellY + 7, cellX + 6, cellY + 7);
                    g.drawLine(cellX, cellY + 1, cellX, cellY + 6);
                    g.drawLine(cellX + 7, cellY + 1, cellX + 7, cellY + 6);
                    // Marked nodes get a 4x4 filled centre in the node colour, ringed by a black
                    // square. Other nodes are filled black inside.
                    if (this.engine.isNodeMarked(node)) {
                        g.fillRect(cellX + 2, cellY + 2, 4, 4);
                        g.setColor(0);
                        g.drawRect(cellX + 1, cellY + 1, 5, 5);
                    } else {
                        g.setColor(0);
                        g.fillRect(cellX + 1, cellY + 1, 6, 6);
                    }
                }

                // Restores the full-screen clip so later drawing is not cut to the map area.
                g.setClip(0, 0, this.viewWidth, this.viewHeight);
                return;
            }
            case 4:
                // Picks the icon from the current node's type: 38 gives iconHigh, 39 gives
                // iconLow, and any other type gives iconDefault.
                if (engine.getNodeType(engine.getCurrentNode()) == 38) {
                    g.drawImage(this.iconHigh, left, top, 20);
                } else if (engine.getNodeType(engine.getCurrentNode()) == 39) {
                    g.drawImage(this.iconLow, left, top, 20);
                } else {
                    g.drawImage(this.iconDefault, left, top, 20);
                }
                return;
            case 5:
                this.textSource.drawArrow(left, top, right, bottom, 21);
                return;
            case 6:
                this.textSource.drawArrow(left, top, right, bottom, 26);
                break;
            default:
                break;
        }
    }

    /**
     * Slot 2 draws the 3D scene after clearing the whole view with palette 0. The finally block
     * releases the renderer even if drawing throws. That renderer.release runs on every exit
     * matters, because bind has already taken the Graphics.
     */
    public final void render(Graphics g, int slot, int x, int y) {
        switch (slot) {
            case 2: {
                int width = boardWidth;
                int height = boardHeight;
                SceneRenderer renderer = this.engine.getRenderer();
                Drawing.setPalette(g, 0);
                g.fillRect(0, 0, this.viewWidth, this.viewHeight);

                try {
                    renderer.bind(g);
                    renderer.setViewport(0, 0, width, height);
                    // The light is configured again every frame with the shared cameraAngle before
                    // it is used as the camera together with the current pose.
                    GameEngine.configureLight(this.light, 3276800, cameraAngle, 40000, 44000);
                    renderer.setCamera(this.light, this.pose);
                    this.engine.drawWorld(renderer);
                    renderer.flush();
                    // Reflection pass, run only for an unlocked item once solved is true. Parts 0,
                    // 7 and 4 are shown and part 12 is hidden. parts[24] is turned by
                    // rotateMatrix, and parts[0] is drawn through the mirroring scaleMatrix.
                    // Afterwards parts[24]'s own transform is cleared so the normal pass draws it
                    // unrotated.
                    if (this.engine.isUnlocked(this.currentIndex) && this.solved) {
                        // Mirrored reflection pass.
                        this.parts[0].setVisible(true);
                        this.parts[7].setVisible(true);
                        this.parts[4].setVisible(true);
                        this.parts[12].setVisible(false);
                        if (this.parts[24] != null) {
                            this.parts[24].setTransform(this.rotateMatrix);
                        }

                        renderer.render(this.parts[0], this.scaleMatrix);
                        if (this.parts[24] != null) {
                            this.parts[24].setTransform((Matrix4) null);
                        }
                    }

                    // The world is drawn a second time over the reflection. The item is then drawn
                    // normally, this time with part 12 visible.
                    this.engine.drawWorld(renderer);
                    renderer.flush();
                    if (this.engine.isUnlocked(this.currentIndex) && this.solved) {
                        this.parts[0].setVisible(true);
                        this.parts[7].setVisible(true);
                        this.parts[4].setVisible(true);
                        this.parts[12].setVisible(true);
                        renderer.render(this.parts[0], null);
                    }

                    renderer.flush();
                } finally {
                    renderer.release();
                }
                break;
            }
            case 3:
                engine.drawBackground(g, true);
                return;
            case 6:
                return;
            case 10:
                return;
            case 11:
                return;
            case 15:
                return;
            case 19:
                // Slot 19 draws icon 3, frame 0, only when the current node is not open.
                if (this.engine.isNodeOpen(this.engine.getCurrentNode())) {
                    return;
                }

                Drawing.drawIcon(g, 3, 0, x, y);
                return;
            case 22:
                // Frame 0 is for a letter not yet collected. A collected letter uses frame 2 when
                // its bit is set in the 0x480600 mask, and frame 1 otherwise.
                if (engine.isLetterCollected(1 << dialIndex)) {
                    if ((0x480600 & 1 << dialIndex) == 0) {
                        Drawing.drawIcon(g, 6, 1, x, y);
                    } else {
                        Drawing.drawIcon(g, 6, 2, x, y);
                    }
                } else {
                    Drawing.drawIcon(g, 6, 0, x, y);
                }
                return;
            // Slots 24 to 28 show the letters at dialIndex -2 to +2, wrapped modulo 26. They do
            // not step over locked letters. For example, dialIndex 1 in slot 24 gives 1 - 2 = -1,
            // wrapped to 25.
            case 24: {
                int letter;
                if ((letter = dialIndex - 2) < 0) {
                    letter += 26;
                }

                if (engine.isLetterCollected(1 << letter)) {
                    if ((0x480600 & 1 << letter) == 0) {
                        Drawing.drawIcon(g, 7, 1, x, y);
                    } else {
                        Drawing.drawIcon(g, 7, 2, x, y);
                    }
                } else {
                    Drawing.drawIcon(g, 7, 0, x, y);
                }
                return;
            }
            case 25: {
                int letter;
                if ((letter = dialIndex - 1) < 0) {
                    letter += 26;
                }

                if (engine.isLetterCollected(1 << letter)) {
                    if ((0x480600 & 1 << letter) == 0) {
                        Drawing.drawIcon(g, 7, 1, x, y);
                    } else {
                        Drawing.drawIcon(g, 7, 2, x, y);
                    }
                } else {
                    Drawing.drawIcon(g, 7, 0, x, y);
                }
                return;
            }
            case 26:
                if (engine.isLetterCollected(1 << dialIndex)) {
                    if ((0x480600 & 1 << dialIndex) == 0) {
                        Drawing.drawIcon(g, 7, 1, x, y);
                    } else {
                        Drawing.drawIcon(g, 7, 2, x, y);
                    }
                } else {
                    Drawing.drawIcon(g, 7, 0, x, y);
                }
                return;
            case 27: {
                int letter;
                if ((letter = dialIndex + 1) >= 26) {
                    letter -= 26;
                }

                if (engine.isLetterCollected(1 << letter)) {
                    if ((0x480600 & 1 << letter) == 0) {
                        Drawing.drawIcon(g, 7, 1, x, y);
                    } else {
                        Drawing.drawIcon(g, 7, 2, x, y);
                    }
                } else {
                    Drawing.drawIcon(g, 7, 0, x, y);
                }
                return;
            }
            case 28: {
                int letter;
                if ((letter = dialIndex + 2) >= 26) {
                    letter -= 26;
                }

                if (engine.isLetterCollected(1 << letter)) {
                    if ((0x480600 & 1 << letter) == 0) {
                        Drawing.drawIcon(g, 7, 1, x, y);
                    } else {
                        Drawing.drawIcon(g, 7, 2, x, y);
                    }
                } else {
                    Drawing.drawIcon(g, 7, 0, x, y);
                }
                return;
            }
            case 29:
                if (engine.isUnlocked(currentIndex)) {
                    return;
                }

                Drawing.drawIcon(g, 3, 0, x, y);
                return;
            // Condition bar for an unlocked item: a 25x5 black backdrop with four 5x3 boxes 6
            // pixels apart. The first box is always lit. The loop covers boxes 1 to 3, which are
            // lit when condition exceeds 98304, 131072 and 163840. For example, condition 140000
            // lights boxes 1 and 2 but not 3.
            case 30:
                if (this.engine.isUnlocked(this.currentIndex)) {
                    int condition = this.engine.getCondition(this.currentIndex);
                    g.setColor(0);
                    g.fillRect(x - 1, y - 1, 25, 5);
                    g.setColor(5089957);
                    g.fillRect(x, y, 5, 3);

                    for (int segment = 1; segment < 4; ++segment) {
                        switch (segment) {
                            case 1:
                                if (condition > 98304) {
                                    g.setColor(5089957);
                                } else {
                                    g.setColor(5006701);
                                }
                                break;
                            case 2:
                                if (condition > 131072) {
                                    g.setColor(5089957);
                                } else {
                                    g.setColor(5006701);
                                }
                                break;
                            case 3:
                                if (condition > 163840) {
                                    g.setColor(5089957);
                                } else {
                                    g.setColor(5006701);
                                }
                                break;
                            case 4:
                                if (condition >= 196608) {
                                    g.setColor(5089957);
                                } else {
                                    g.setColor(5006701);
                                }
                                break;
                            default:
                                break;
                        }

                        g.fillRect(x + segment * 6, y, 5, 3);
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only action 3 depends on state, namely whether a saved game exists. Every other action
     * reports enabled.
     */
    public final boolean isEnabled(int actionId) {
        switch (actionId) {
            case 3:
                return this.engine.hasSavedGame();
            default:
                return true;
        }
    }

    private boolean hasMultiple() {
        return this.engine.getOwnedItems().length > 1;
    }

    /**
     * If currentIndex is not among the owned items, cur ends at total. Offset 1 then wraps to 0,
     * and offset -1 gives total - 1. Moving back from position 0 also wraps, to total - 1. The
     * effect sound plays even when only one item is owned and nothing is queued.
     */
    private void moveIndex(int offset) {
        byte[] indices = engine.getOwnedItems();
        int total = engine.getOwnedCount();
        int cur = 0;

        int target;
        for (cur = 0; cur < total && indices[cur] != this.currentIndex; ++cur) {
        }

        if ((target = cur + offset) < 0) {
            target = total - 1;
        } else if (target >= total) {
            target = 0;
        }

        if (this.hasMultiple()) {
            this.pendingLetter = indices[target];
            this.pendingShift = offset;
            if (offset > 0) {
                this.menu.startTransition(9);
            } else {
                this.menu.startTransition(11);
            }
        }

        this.engine.playEffect(6);
    }

    private short pickIdleCode() {
        // The idle menu is 7 when a saved game exists, else 8.
        return this.engine.hasSavedGame() ? (short) 7 : 8;
    }

    /**
     * Carries out a menu command of the given type, with value as its argument (a menu id, a
     * language or a node, depending on the type). Types not handled fall out of the switch and do
     * nothing.
     */
    public final void dispatchCommand(int type, short value) {
        switch (type) {
            case 5:
                if (value == 0) {
                    engine.setAudio(true);
                }

                menu.open(2);
                return;
            case 6:
                this.menu.open(value);
                return;
            case 7:
                this.textSource.scroll(1);
                this.engine.playEffect(6);
                return;
            case 8:
                this.textSource.scroll(-1);
                this.engine.playEffect(6);
                return;
            case 9:
                this.menu.open(this.pickIdleCode());
                return;
            case 10:
                // If an item is already chosen, a confirmation menu (15) is shown first. Otherwise
                // the new-game reset in type 11 runs at once.
                if (GameEngine.isItemChosen()) {
                    menu.push(15);
                    return;
                }

                this.dispatchCommand(11, (short) 0);
                return;
            case 11:
                this.engine.resetProgress();
                this.engine.setNewGame(true);
                this.engine.setActiveItem(GameEngine.getItemAt((byte) 0));
                this.engine.save();
                // When the confirmation menu is on top, it is replaced rather than covered, so
                // going back from menu 16 does not return to it.
                if (this.menu.getCurrentId() == 15) {
                    this.menu.replace(16);
                    return;
                }

                this.menu.push(16);
                return;
            case 12:
                engine.resetProgress();
                this.setSelected(0, 3);
                engine.save();
                this.menu.open(this.pickIdleCode());
                return;
            case 13:
                engine.finish();
                return;
            case 14:
                engine.setAudio(true);
                return;
            case 15:
                engine.setAudio(false);
                return;
            case 16:
                engine.setSoundOn(!GameEngine.isSoundOn());
                return;
            case 17:
                engine.setVibrationOn(!GameEngine.isVibrationOn());
                return;
            case 18:
                engine.setAltMode(!GameEngine.isAltMode());
                return;
            case 19:
                // Glyphs and the engine both take the new language, and the texts are reloaded
                // before the next menu opens. That menu is 1 when coming from menu 0, otherwise
                // 11.
                Glyphs.setLanguage(value);
                this.engine.setLanguage(value);
                this.engine.reloadTexts();
                if (this.menu.getCurrentId() == 0) {
                    this.menu.open(1);
                    return;
                }

                this.menu.open(11);
                return;
            case 20:
                this.moveIndex(1);
                return;
            case 21:
                this.moveIndex(-1);
                return;
            case 22:
                // Only an unlocked item can be chosen. It is saved as the selection, the engine's
                // default becomes active, and the current map node is committed with source 3.
                if (engine.isUnlocked(currentIndex)) {
                    GameEngine.selectItem(currentIndex);
                    engine.save();
                    engine.setActiveItem(GameEngine.getDefaultItem());
                    this.setSelected(this.selectedIndex, 3);
                    this.commitSelection();
                    return;
                }
                break;
            case 24:
                this.menu.open(27);
                return;
            case 28:
                // value is used both as the upgrade side and as a POSE_TABLE row, so it must lie
                // between 0 and 4. The pose change blends rather than snaps.
                this.sideIndex = (byte) value;
                this.setPose(this.sideIndex, false);
                return;
            case 29:
                this.engine.applyUpgrade(this.currentIndex, this.sideIndex);
                menu.pop();
                return;
            case 30:
                // Drains one engine message per command. The message menu is popped only once
                // tryStartAnimation finds no more messages.
                if (!this.tryStartAnimation()) {
                    this.menu.pop();
                    this.messageShown = false;
                }
                return;
            case 31:
                this.menu.open(28);
                return;
            case 32:
                // The first time, menu 17 or 16 is pushed and the tutorial is marked as seen.
                // Later calls open menu 9 or 28 directly.
                if (!GameEngine.isTutorialSeen()) {
                    this.menu.push(17);
                    GameEngine.setTutorialSeen(true);
                    return;
                }

                this.menu.open(9);
                return;
            case 33:
                if (!GameEngine.isTutorialSeen()) {
                    this.menu.push(16);
                    GameEngine.setTutorialSeen(true);
                    return;
                }

                this.menu.open(28);
                return;
            case 34:
                engine.setActiveItem(0);
                engine.setReplay(false);
                this.setSelected(24, 1);
                // The return menu depends on which menu is on the stack, checked in this order: 11
                // returns to 11, 17 to 19, 16 to 18, and anything else to 26.
                if (this.menu.contains((short) 11)) {
                    this.engine.setReturnMenu(11);
                } else if (this.menu.contains((short) 17)) {
                    this.engine.setReturnMenu(19);
                } else if (this.menu.contains((short) 16)) {
                    this.engine.setReturnMenu(18);
                } else {
                    this.engine.setReturnMenu(26);
                }

                this.commitSelection();
                return;
            case 35:
                if (engine.isUnlocked(currentIndex)) {
                    engine.setActiveItem(currentIndex);
                    // Starts the unlocked item at the engine's start node with source 2.
                    // Afterwards it returns to the idle menu.
                    this.setSelected(engine.getStartNode(), 2);
                    engine.setReturnMenu(this.pickIdleCode());
                    this.commitSelection();
                    return;
                }
                break;
            case 36:
                this.engine.setReplay(true);
                this.menu.open(value);
                return;
            case 37:
                this.engine.setReplay(false);
                this.menu.open(value);
                return;
            case 42:
                this.setSelected(value, 3);
                return;
            case 43:
                engine.setActiveItem(GameEngine.getDefaultItem());
                this.setSelected(this.selectedIndex, 3);
                this.commitSelection();
                return;
            case 44:
                menu.open(engine.getReturnMenu());
                return;
            case 48:
                // Map moves are ignored during auto-play or while the menu is not idle.
                // engine.lastNode records the node so handleKey 28 can reopen the map there. The
                // pan then travels to it over 400 ticks.
                if (!this.autoPlaying && menu.isIdle()) {
                    this.selectedIndex = this.engine.neighborUp(this.selectedIndex);
                    this.setSelected(this.selectedIndex, 3);
                    this.engine.lastNode = this.selectedIndex;
                    this.startSegment(this.selectedIndex);
                    return;
                }
                break;
            case 49:
                if (!this.autoPlaying && menu.isIdle()) {
                    this.selectedIndex = this.engine.neighborDown(this.selectedIndex);
                    this.setSelected(this.selectedIndex, 3);
                    this.engine.lastNode = this.selectedIndex;
                    this.startSegment(this.selectedIndex);
                    return;
                }
                break;
            case 50:
                if (!this.autoPlaying && menu.isIdle()) {
                    this.selectedIndex = this.engine.neighborLeft(this.selectedIndex);
                    this.setSelected(this.selectedIndex, 3);
                    this.engine.lastNode = this.selectedIndex;
                    this.startSegment(this.selectedIndex);
                    return;
                }
                break;
            case 51:
                if (!this.autoPlaying && menu.isIdle()) {
                    this.selectedIndex = this.engine.neighborRight(this.selectedIndex);
                    this.setSelected(this.selectedIndex, 3);
                    this.engine.lastNode = this.selectedIndex;
                    this.startSegment(this.selectedIndex);
                    return;
                }
                break;
            case 52:
                // Only an open node can be entered. A completed node is replayed, and the current
                // menu becomes the return target before menu 29 opens.
                if (!this.autoPlaying && this.engine.isNodeOpen(this.selectedIndex)) {
                    this.setSelected(this.selectedIndex, 3);
                    this.engine.setReplay(this.engine.isNodeCompleted(this.selectedIndex));
                    this.engine.setReturnMenu(this.menu.getCurrentId());
                    this.menu.open(29);
                    return;
                }
                break;
            case 53:
            case 55: {
                this.engine.playEffect(6);
                // Moves the dial back to the previous unlocked letter, wrapping from 0 to 25. It
                // stops at the start letter if no other letter is unlocked.
                int start = this.dialIndex;

                do {
                    --this.dialIndex;
                    if (this.dialIndex < 0) {
                        this.dialIndex = 25;
                    }
                } while (start != this.dialIndex && !GameEngine.isLetterUnlocked(1 << this.dialIndex));
                break;
            }
            case 54:
            case 56: {
                this.engine.playEffect(6);
                // Moves the dial forward to the next unlocked letter, wrapping from 25 to 0. It
                // returns unchanged if it comes back to the start.
                int start = this.dialIndex;

                do {
                    ++this.dialIndex;
                    if (this.dialIndex >= 26) {
                        this.dialIndex = 0;
                    }

                    if (start == this.dialIndex) {
                        return;
                    }
                } while (!GameEngine.isLetterUnlocked(1 << this.dialIndex));
                return;
            }
            default:
                break;
        }

    }

    /**
     * Instance field initializers run after super returns, so viewWidth and viewHeight read the
     * engine as BaseScreen left it. If letter 0 is locked, the dial moves to the next unlocked
     * letter, or stays at 0 if none is unlocked.
     */
    public DialScreen(GameEngine engine, ScreenContext context, Menu menu, TextSource textSource) {
        super(engine, context, menu, textSource);
        if (!GameEngine.isLetterUnlocked(1 << this.dialIndex)) {
            this.dialIndex = this.cycleLetter(0, 1);
        }

    }

    // Six fixed-point angles per pose.
    private static final int[][] POSE_TABLE = new int[][]{
            {72089, 6553, 0, 0, 6553, 0},
            {34078, 7864, 38010, 0, 3276, -6553},
            {-19005, 7864, 26214, 16384, -3932, -19660},
            {-29491, 6553, -42598, -6553, 4587, -30801},
            {-29491, 16384, 45875, 0, 6553, 0}
    };
    /**
     * First half of the two-tick settle in tick. It is set on the first tick and turned into
     * solved on the next.
     */
    private boolean pendingSettle = false;
    /**
     * Static, so every instance shares these values. They are set by the last loading step and
     * read by render slot 2.
     */
    private static int offsetX;
    private static int offsetY;
    private static int boardWidth;
    private static int boardHeight;
    private static int cameraAngle;
    private final int viewWidth = engine.getScreenWidth();
    private final int viewHeight = engine.getScreenHeight();
    /**
     * The map position shown at the centre of overlay slot 3, in the same coordinates as getNodeX
     * and getNodeY.
     */
    private int panX;
    private int panY;
    /**
     * 400 while travelling and 800 while flipping. segmentProgress is clamped to it at the end of
     * each segment.
     */
    private int segmentLength;
    private int fromX;
    private int fromY;
    private int toX;
    private int toY;
    private int segmentProgress;
    /**
     * autoPlaying is true while a reveal sequence plays. flipping marks the pause at a node,
     * during which the node blinks.
     */
    private boolean autoPlaying;
    private boolean flipping;
    /**
     * Position in sequence. It stays past the end once auto-play finishes, until tryStartAnimation
     * starts a new sequence.
     */
    private int sequenceIndex = 0;
    private int[] sequence;
    private int pendingTarget = -1;
    private Visual dialPart;
    private Visual needlePart;
    /**
     * One part set per item, built during loading. The entry is null for items that were not
     * available. Parts 5, 8, 9, 10 and 11 take the skin, parts 6 and 24 are toggled on selection,
     * and parts 0, 4, 7 and 12 are set for the reflection pass.
     */
    private Visual[][] partSets;
    /**
     * When set, selectIndex re-textures the item's part set the next time it is selected, then
     * clears the flag.
     */
    private boolean[] partDirty;
    /**
     * Whether the alternate skin was active when the item's textures were last applied.
     */
    private boolean[] partSeen;
    private Image backgroundImage;
    private Image iconHigh;
    private Image iconLow;
    private Image iconDefault;
    /**
     * Loading progress from 0 to 100. Each band picks the next loading step, and label 67 shows it
     * as a percentage.
     */
    private int stage;
    /**
     * While positive, the resource-preload step only counts it down and loads nothing.
     */
    private int pauseTicks = 0;
    /**
     * Index of the next resource pair to examine in the preload step.
     */
    private int scanIndex;
    private int matchCount;
    private int totalCount;
    /**
     * Count of completed steps in the 60 to 95 band. Phases from 8 upward stand for items.
     */
    private int phase;
    private int stepCount;
    /**
     * A two-element output buffer for MathUtil.rotate in the idle sway. Being static, all
     * instances share it.
     */
    private static final int[] scratchAngles;
    /**
     * The item currently on show, or -1 before any selection.
     */
    private byte currentIndex = -1;
    /**
     * -1 means no side is chosen. Otherwise it is the upgrade side, 0 to 3, which is also used as
     * the pose index.
     */
    private byte sideIndex = -1;
    /**
     * Set by the second settle tick. It gates drawing of the item in render slot 2.
     */
    private boolean solved = false;
    private Light light;
    private Matrix4 pose;
    private Matrix4 scaleMatrix;
    private Matrix4 rotateMatrix;
    /**
     * The wrapped phase of the idle sway. setPose resets it to 0.
     */
    private int swayPhase;
    /**
     * The six pose angles passed to setTransform every tick. They are allocated in the last
     * loading step.
     */
    private int[] angles;
    private boolean transitioning;
    private int[] prevAngles;
    private int[] targetAngles;
    private int transitionTicks;
    /**
     * The last pose set. It lets setPose skip a blend to the pose already shown.
     */
    private int currentPose;
    private Visual[] parts;
    /**
     * The map node that is selected and committed by enterNode.
     */
    private int selectedIndex = 0;
    /**
     * Counts down from 600. It drives the clearing of the hint and the blinking in canPerform.
     */
    private int hintTicks;
    private boolean hintVisible;
    /**
     * The dial letter, 0 to 25. It moves only onto unlocked letters.
     */
    private int dialIndex = 0;
    /**
     * The item waiting for applyPendingShift, or -1 when none is waiting. pendingShift holds the
     * direction of the move.
     */
    private int pendingLetter = -1;
    private int pendingShift = 0;
    /**
     * Holds the text of the last message or first-visit notice, which labels 98 and 99 return.
     */
    private TextBuffer messageBuffer = new TextBuffer(256, 0);
    /**
     * Whether message menu 33 is already on the stack, so the next message replaces it instead of
     * stacking.
     */
    private boolean messageShown;

    static {
        scratchAngles = new int[2];
    }

}
