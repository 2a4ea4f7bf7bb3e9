package unnamed;

import javax.microedition.lcdui.Graphics;

final class RaceScreen extends GameCanvas {

	private static final int[] scratchA = new int[4];
	private static final int[] scratchB = new int[4];
	private static final int[] scratchC = new int[2];

	private int dodgeMeter;

	private boolean started;

	private static short scaleTable2[];

	private static short stepTable[];

	private static short frameTable[];

	private static final int LIMIT_B = MathUtil.div(4194304, 655360);

	private static final short angleFrames[] = {0xA5, 0x9E, 0x97, 0x90, 0xC8, 0xAC, 0xB3, 0xBA, 0xC1};

	private static final short carColorsA[];
	private static final short carColorsB[];
	private static final short curveSteps[];
	private static final short fireTable[];
	private static final short ammoTable[];

	private static final int[][] curveTable;

	private int lapCount;
	private int[] bandA;
	private int[] bandB;
	private int[] rowHeights;
	private int frontPos;
	private int lastIndex2 = -1;
	private int momentum = 0;
	private int accumX = 0;
	private int accentA;
	private int accentB;
	private int fuse;
	private int bonus2;

	private Target boostGauge;
	private Target brakeGauge;
	private Target buttonB;

	private short markerCode;

	private static int screenWidth;

	private int stage;

	private boolean dirty;

	private Body police;
	private Body cop;
	private Body cop2;

	private int reserve;

	private int limit;

	private boolean abortSent;

	private int mode;

	private byte checkpointCount;

	private byte flagBits;

	private int basePos;
	private int endPosition;

	private Model renderer;
	private Shape currentShape;

	private boolean dirtyFlag;

	private int[] deltas;

	private Body player;
	private Body[] actors;
	private Body[] animatedActors;
	private Body bestFar;
	private Body leader;
	private Body cursor;

	private int boost;
	private int ammo;

	private boolean firstFrame;

	private Grid track;

	private Sensor[] checkpointSegments;

	private int carSpeed;
	private int fireCooldown;
	private int currentLevel;

	private short code;

	private int accelKeyCount = 0;

	private int hitCount;

	private Target buttonJ;

	private int lastBurst = -1;

	private int delayMs;
	private int timeLimit;

	private int flyTotal;

	private final int screenHeight = platform.getScreenHeight();

	private static int cameraX;

	private boolean soundsStopped;

	private final Menu messageBuffer = new Menu(32, 0);
	private int budget;

	private final Menu auxBuffer = new Menu(32, 0);
	private int auxTime;

	private int bonusState;
	private int bonusValue;
	private int bonusOffset;
	private int bonusKind;

	private boolean isRunning;

	private int countdownTimer;

	private Menu currentBuffer;

	private boolean isEndState() {
		switch (keys.getState()) {
			case 45:
			case 46:
			case 47:
			case 52:
			case 53:
			case 54:
			case 55:
			case 57:
				// the sounds are stopped only once per end screen
				if (!soundsStopped) {
					platform.stopSounds();
					soundsStopped = true;
				}
				return true;
			// State 48 counts as an end state but leaves the sounds playing.
			case 48:
				return true;
			default:
				return false;
		}
	}

	private void queueMessage(Menu message, boolean fast) {
		// While the main message still has budget, side messages are dropped, not queued.
		if (budget > 0) {
			return;
		}
		auxBuffer.setLength(0);
		auxBuffer.append(message);
		this.auxTime = fast ? 750 : 3000;
	}

	public final void playEffect(int effect) {
		playCue(effect, false);
	}

	private void playCue(int cue, boolean loop) {
		Menu message = text.buffer();
		text.load(cue);
		if (loop) {
			// goes to the main message line and clears the side one
			messageBuffer.setLength(0);
			messageBuffer.append(message);
			budget = 3000;
			auxTime = 0;
			return;
		}
		queueMessage(message, false);
	}

	/**
	 * Negative deltas count as zero, and an empty array gives 0.
	 */
	private final int sumPositiveDeltas() {
		int sum = 0;
		for (int j = 0; j < deltas.length; j++) {
			sum += deltas[j] > 0 ? deltas[j] : 0;
		}
		return sum;
	}

	private final void setMoveTarget(int target, int unit) {
		bonusOffset = target;
		bonusKind = unit;
		// bonusState 2 is what applyStatChange checks before advancing the clock for size bonuses.
		bonusState = 2;
		bonusValue = 0;
	}

	private void buildTrackModel() {
		boolean finalStrip = (flagBits & 2) != 0;

		Grid grid = track;
		// The outline is always strip 0, the start line is added unless mode is 6, and the finish
		// line is added when flag bit 2 is set; r must advance in step with this count.
		int stripCount = finalStrip ? 3 : 2;
		if (mode == 6) {
			stripCount--;
		}
		short[][] strips = new short[stripCount][];
		int[] colors = new int[stripCount];

		int r = 0;
		int[] points = scratchA;
		int[] normal = scratchB;

		{
			final int size = grid.pointCount();
			// an open track gets its first point again at the end
			strips[0] = new short[size + (finalStrip ? 0 : 1) << 1];
			colors[0] = 0xCCCCCC;
			int lz = 0;
			for (int i = 0; i < size; i++) {
				grid.sample(grid.pointAt(i), points, null, null);
				// Only x and z (indices 0 and 2) go into the outline, and the shift by 16 keeps
				// the integer part of each 16.16 value.
				strips[0][lz] = (short) (points[0] >> 16);
				strips[0][lz + 1] = (short) (points[2] >> 16);
				lz += 2;
			}
			if (!finalStrip) {
				strips[0][lz] = strips[0][0];
				strips[0][lz + 1] = strips[0][1];
			}
		}

		r++;
		if (mode != 6) {
			// start line across the track
			strips[1] = new short[4];
			colors[1] = 0xFFFFFF;
			grid.sample(basePos, points, normal, null);
			MathUtil.normalize(normal);
			// The normal is normalized first so the line width does not depend on its length; the
			// ends lie 229376 (3.5 in 16.16) either side along (normal[2], -normal[0]), and the
			// shift applies to the whole sum.
			strips[1][0] = (short) (points[0] + MathUtil.mul(normal[2], -229376) >> 16);
			strips[1][1] = (short) (points[2] - MathUtil.mul(normal[0], -229376) >> 16);
			strips[1][2] = (short) (points[0] + MathUtil.mul(normal[2], 229376) >> 16);
			strips[1][3] = (short) (points[2] - MathUtil.mul(normal[0], 229376) >> 16);
			r++;
		}

		if (finalStrip) {
			// finish line across the track
			strips[r] = new short[4];
			colors[r] = 0xFFFFFF;
			grid.sample(endPosition, points, normal, null);
			MathUtil.normalize(normal);
			strips[r][0] = (short) (points[0] + MathUtil.mul(normal[2], -229376) >> 16);
			strips[r][1] = (short) (points[2] - MathUtil.mul(normal[0], -229376) >> 16);
			strips[r][2] = (short) (points[0] + MathUtil.mul(normal[2], 229376) >> 16);
			strips[r][3] = (short) (points[2] - MathUtil.mul(normal[0], 229376) >> 16);
		}

		{
			renderer = new Model();
			renderer.setLines(strips, colors);

			currentShape = new Shape();

			Body[] actors = this.actors;
			for (int w = 0; w < actors.length; w++) {
				Model next = actors[w].getModel();
				renderer.add(next);
				next.setAnchor(3);
				next.setVisible(false);
			}
		}

		{
			final int half = MathUtil.mul(1474560, 1474560) >> 1;
			cameraX = MathUtil.sqrt(half) >> 15;
		}
	}

	private void setSoundOn(boolean on) {
		if (dirtyFlag != on) {
			dirtyFlag = on;
		}
	}

	private final void computeCarBounds(int[] bounds, Body body) {
		bounds[0] = body.screenX();
		final int order = body.spriteType();
		final int h = Icons.frameHeight(platform.spriteImage(order), bucketRange(body.depth()));
		// The label sits 3 pixels above the top of the car's current sprite frame.
		bounds[1] = body.screenY() - 3 - h;
	}

	private final void drawCar(Graphics g, Body t) {
		final int[] coords = scratchA;
		if (t == cursor) {
			computeLabelPosition(coords, t);
		} else {
			computeCarBounds(coords, t);
		}
		final int px = coords[0];
		final int py = coords[1];
		Icons.drawFrame(g, 227, 0, px, py);
		if (mode != 7) {
			final int pos = t.rank() + 1;
			final Menu number = text.buffer();
			platform.formatNumber(pos, false, number);
			text.draw(number, 2, px, py - 2, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

	private void computeLabelPosition(int[] coords, Body t) {
		final int py = screenHeight - Icons.frameHeight(227, 0);
		final int offset = t.lateral() - player.lateral();
		// Adding 32768 before the shift rounds to the nearest pixel instead of truncating.
		final int px = MathUtil.mul(scaleTable2[63] << 15, offset) + 32768 >> 16;
		int csx = (screenWidth >> 1) + px;
		// Clamps the x to the range 0 to screenWidth - 1.
		csx = (csx < 0)
				? 0 : (csx >= screenWidth) ? screenWidth - 1 : csx;

		// close cars are labelled at their own place on screen
		if (player.trackPosition() - t.trackPosition() < 52428) {
			computeCarBounds(coords, t);
			return;
		}

		coords[0] = csx;
		coords[1] = py;
	}

	private void drawLabel(Graphics g, Body t) {
		final int[] coords = scratchA;
		if (t == cursor) {
			computeLabelPosition(coords, t);
		} else {
			computeCarBounds(coords, t);
		}
		final int px = coords[0];
		final int py = coords[1];
		Icons.drawFrame(g, 227, 0, px, py);
		final int startPos = t.distanceValue() >> 12;
		final Menu name = text.buffer();
		platform.formatNumber(startPos, false, name);
		name.append(" ");
		name.append(formatOperand(132));
		text.draw(name, 2, px, py - 2, Graphics.BOTTOM | Graphics.HCENTER);
	}

	private void drawIcon(Graphics g, Body t) {
		// scratchC has only two entries, so everything filling it must write just indices 0 and 1.
		final int[] coords = scratchC;
		if (t == cursor || t == bestFar) {
			computeLabelPosition(coords, t);
		} else {
			computeCarBounds(coords, t);
		}

		final int px = coords[0];
		final int py = coords[1];
		// The first call only starts the load, so the icon appears from a later frame onwards.
		if (buttonJ.isLoaded()) {
			buttonJ.draw(g, px, py);
		} else {
			buttonJ.load(247, 4);
		}
	}

	private byte findSensorIndex(int x, int y, int margin) {
		// Returns the first sensor that contains the point, or -1 when none does; checkpointCount
		// must not exceed the array length.
		for (byte k = 0; k < checkpointCount; k++) {
			if (checkpointSegments[k].contains(x, y)) {
				return k;
			}
		}
		return -1;
	}

	public final Body getPlayerCar() {
		return player;
	}

	public final Grid getTrack() {
		return track;
	}

	public final void onPulse() {
		code++;
		applyStatChange(5, 0);
	}

	public final void onFire() {
		applyStatChange(7, 0);
		if (mode == 6) {
			lastBurst = 1500;
			int ms = platform.random(1000, 5000);
			delayMs = ms;
			flyTotal = flyTotal + 1;
			return;
		}
		if (mode == 7) {
			endStage();
		} else {
			keys.setState(42);
		}
	}

	private void resetToStart() {
		// When keys is not ready, nothing happens.
		if (keys.isReady()) {
			platform.stopSounds();
			keys.transition(0, 6);
		}
	}

	private void updateAiming() {
		if (hasTurnInput()) {
			keys.setState(42);
		} else {
			keys.setState(43);
		}

		if (mode != 7) {
			if (firstFrame) {
				platform.unlockAchievement(16384);
			}
			if (cursor != null && !platform.hasAchievement(64) && getRankTier() == 3) {
				final int awe = MathUtil.div(Math.abs(cursor.speed()), cursor.maxSpeed()) >> 6;
				// Progress is added only when the scaled speed ratio is at least 1.
				if (awe > 0) {
					platform.addProgress(64, awe);
				}
			}

			switch (getRankTier()) {
				case 1:
					playCue(249, true);
					break;
				case 2:
					playCue(248, true);
					break;
				case 3:
					playCue(247, true);
					break;
				default:
					playCue(239, true);
					break;
			}
		}
	}

	private final void handleStageEvent() {
		final int etype = keys.getState();
		switch (etype) {
			case 36:
				keys.setNextState(40);
				abortSent = false;
				break;

			case 38:
				if (mode == 7 || mode == 5 || mode == 4 || mode == 6) {
					if (mode == 6) {
						final int diff = platform.timeLimitSeconds(platform.currentTrack());
						// The limit comes in seconds; a zero from the platform falls back to
						// 240000 ms, four minutes.
						timeLimit = diff * 1000;
						if (timeLimit == 0) {
							timeLimit = 240000;
						}
					}
					keys.setState(41);
				} else {
					keys.setState(39);
				}
				break;
			case 39:
				keys.setState(41);
				break;
			case 42:
			case 43:
			case 44: {
				if (mode == 7) {
					if (platform.isPenaltyMode()) {
						resetToStart();
					} else {
						platform.stopSounds();
						platform.setReturning(true);
						platform.openScreen(24);
					}
				} else {
					if (platform.isLastTrack()) {
						keys.setState(47);
					} else {
						keys.setState(46);
					}
				}
				break;
			}
		}
	}

	public final void checkFinish() {
		if (mode == 7 && stage == 11 && dirty) {
			endStage();
		}
	}

	public final boolean isCountdownPhase() {
		if (mode == 7) {
			// The countdown phase covers mode 7 stages 31 to 34 inclusive.
			if (stage >= 31 && stage < 35) {
				return true;
			}
		}
		return false;
	}

	public final int getFloorValue() {
		// 2 << 30 wraps to Integer.MIN_VALUE, -2147483648.
		return (2 << 30);
	}

	public final boolean isBonusPhase() {
		if (mode == 7 && stage == 32) {
			return true;
		}
		return false;
	}

	public final boolean isFinalPhase() {
		if (mode == 7 && stage == 34) {
			return true;
		}
		return false;
	}

	public final void endStage() {
		// isRunning makes a second call a no-op until setStage clears it again.
		if (isRunning) {
			return;
		}

		switch (stage) {
			case 5:
				countdownTimer = 2000;
				break;
			case 11:
				countdownTimer = 2000;
				break;
			default:
				break;
		}
		isRunning = true;
	}

	/**
	 * Stages come in pairs: the even stage starts a countdown, the odd one signals state 48 and
	 * raises limit; stage is stored only after the side effects.
	 */
	private final void setStage(int newstage) {
		switch (newstage) {
			case 1:
				limit = 1;
				keys.signal(48);
				boost = 6553600;
				break;
			case 2:
				countdownTimer = 2000;
				break;
			case 3:
				keys.signal(48);
				limit = limit + 1;
				break;
			case 4:
				countdownTimer = 2000;
				break;
			case 5:
				keys.signal(48);
				limit = limit + 1;
				isRunning = false;
				break;
			case 6:
				countdownTimer = 2000;
				break;
			case 7: {
				keys.signal(48);
				limit = limit + 1;
				isRunning = false;

				final Body car = player;
				final int trackPos = car.trackPosition();
				// wrap keeps the position on the track; the three units land at 10, 8 and 6 units
				// (in 16.16) ahead of the player.
				int position = car.getTrack().wrap(trackPos + 655360);
				final int lateral = -52428;
				int count = 3;
				// three units in a row, each one further back
				while (--count >= 0) {
					acquireUnit(7, -1, position, lateral);
					position -= 131072;
				}
				// Sorting after the spawn loop keeps the actor order valid for the new units.
				sortActors();
				break;
			}
			case 8:
				countdownTimer = 2000;
				break;
			case 9:
				keys.signal(48);
				limit = limit + 1;
				isRunning = false;
				break;
			case 10:
				countdownTimer = 2000;
				break;
			case 11:
				keys.signal(48);
				limit = limit + 1;
				isRunning = false;
				dirty = false;
				boost = 6553600;
				ammo = 1000;
				break;
			case 12:
				countdownTimer = 2000;
				break;
			case 13:
				keys.signal(48);
				limit = limit + 1;
				reserve = 786432;
				break;
			case 14:
				countdownTimer = 2000;
				{
					final Body car = player;
					final int trackPos = car.trackPosition();
					police = spawnPiece(car.getTrack().wrap(trackPos + 655360));
				}
				break;
			case 15:
				keys.signal(48);
				limit = limit + 1;
				break;
			case 16:
				countdownTimer = 4000;
				break;
			case 17:
				keys.signal(48);
				limit = limit + 1;
				countdownTimer = 5000;
				break;
			case 18:
				countdownTimer = 2000;
				break;
			case 19:
				keys.signal(48);
				limit = limit + 1;
				countdownTimer = 5000;
				break;
			case 20:
				countdownTimer = 2000;
				break;
			case 23:
				keys.signal(48);
				break;
			case 24:
				keys.signal(48);
				limit = 1;
				countdownTimer = 5000;
				boost = 0;
				{
					final Body car = player;
					final int trackPos = car.trackPosition();
					cop = spawnRandomUnit(car.getTrack().wrap(trackPos + 2621440));
					cop2 = null;
				}
				break;
			case 25:
				countdownTimer = 2000;
				break;
			case 26:
				keys.signal(48);
				limit = limit + 1;
				break;
			case 27:
				countdownTimer = 2000;
				break;
			case 28:
				keys.signal(48);
				limit = limit + 1;
				break;
			case 29:
				countdownTimer = 2000;
				break;
			case 30:
				keys.signal(48);
				limit = limit + 1;
				break;
			case 31:
				countdownTimer = 2000;
				break;
			case 32:
				keys.signal(48);
				limit = limit + 1;
				isRunning = false;
				break;
			case 33:
				countdownTimer = 2000;
				cop2 = null;
				break;
			case 34:
				keys.signal(48);
				limit = limit + 1;
				isRunning = false;
				break;
			case 35:
				countdownTimer = 2000;
				cop2 = null;
				break;
			case 36:
				keys.signal(48);
				limit = limit + 1;
				isRunning = false;
				break;
			case 37:
				countdownTimer = 2000;
				break;
			case 38:
				keys.signal(48);
				countdownTimer = 5000;
				break;
			default:
				break;
		}
		stage = newstage;
	}

	private final int getStageIcon() {
		switch (mode) {
			case 0:
				return 103;
			case 1:
				return 104;
			case 2:
				return 108;
			case 3:
				return 109;
			case 4:
				return 106;
			case 5:
				return 105;
			case 6:
				return 107;
			default:
				break;
		}
		// Modes 0 to 6 have one icon each; only mode 7 picks an icon per stage pair, and any other
		// mode gets -1.
		if (mode != 7) {
			return -1;
		}

		switch (stage) {
			case 1:
				return 81;
			case 2:
				return 81;
			case 3:
				return 82;
			case 4:
				return 82;
			case 5:
				return 83;
			case 6:
				return 83;
			case 7:
				return 84;
			case 8:
				return 84;
			case 9:
				return 85;
			case 10:
				return 85;
			case 11:
				return 86;
			case 12:
				return 86;
			case 13:
				return 87;
			case 14:
				return 87;
			case 15:
				return 88;
			case 16:
				return 88;
			case 17:
				return 89;
			case 18:
				return 89;
			case 19:
				return 90;
			case 20:
				return 90;
			case 21:
				return 91;
			case 22:
				return 91;
			case 23:
				return 92;
			case 24:
				return 93;
			case 25:
				return 93;
			case 26:
				return 94;
			case 27:
				return 94;
			case 28:
				return 95;
			case 29:
				return 95;
			case 30:
				return 96;
			case 31:
				return 96;
			case 32:
				return 97;
			case 33:
				return 97;
			case 34:
				return 98;
			case 35:
				return 98;
			case 36:
				return 99;
			case 37:
				return 99;
			case 38:
				return 100;
			default:
				break;
		}
		return -1;
	}

	private byte getBoostTier() {
		final int rank = getRankTier();
		int index = 0;
		// Each tier sets one more low bit: 1, 3 and 7.
		switch (rank) {
			case 1:
				index = 1;
				break;
			case 2:
				index = 3;
				break;
			case 3:
				index = 7;
				break;
		}
		return (byte) index;
	}

	private boolean hasTurnInput() {
		// Option 5 wins over option 4; with neither set the answer follows whether a tier was
		// reached.
		if (platform.hasOption(5)) {
			return false;
		}
		if (platform.hasOption(4)) {
			return true;
		}
		return getRankTier() != -1;
	}

	private byte getRankTier() {
		final int r = mode;
		final int rank = player.rank();
		final byte tilt = platform.currentTrack();
		final boolean negTilt = platform.isReversed(tilt);
		// Outside the accelKeyCount bound of 6553600 (100 in 16.16) no tier is given; on a
		// reversed track mode 6 skips the bound.
		if (!((negTilt && (accelKeyCount > -6553600 || r == 6))
				|| (!negTilt && accelKeyCount < 6553600))) {
			return -1;
		}
		byte zone = -1;
		switch (r) {
			case 6: {
				final int[] time = platform.medalThresholds(platform.currentTrack());
				// Thresholds are in 16.16 and compared as integers; a higher count ranks better
				// here, while in modes 4 and 5 a lower time does.
				if (flyTotal >= (time[2] >> 16)) {
					zone = 3;
				} else if (flyTotal >= (time[1] >> 16)) {
					zone = 2;
				} else if (flyTotal >= (time[0] >> 16)) {
					zone = 1;
				} else {
					zone = -1;
				}
			}
			break;
			case 4:
			case 5: {
				int q = readDelta();
				// Race time is cut to whole seconds before comparing, so 61999 ms counts as 61000
				// and matches a 61 second threshold.
				q /= 1000;
				q *= 1000;
				final int time[] = platform.medalThresholds(platform.currentTrack());
				if (q <= ((time[2] >> 16) * 1000)) {
					zone = 3;
				} else if (q <= ((time[1] >> 16) * 1000)) {
					zone = 2;
				} else if (q <= ((time[0] >> 16) * 1000)) {
					zone = 1;
				} else {
					zone = -1;
				}
			}
			break;
			case 3: {
				final int score = sumPositiveDeltas();
				final int[] target = platform.medalThresholds(platform.currentTrack());
				if (score >= (target[2] >> 16)) {
					zone = 3;
				} else if (score >= (target[1] >> 16)) {
					zone = 2;
				} else if (score >= (target[0] >> 16)) {
					zone = 1;
				} else {
					zone = -1;
				}
			}
			break;
			case 0:
			case 1:
			case 2: {
				// Rank 0 is first place and gets the top tier.
				if (rank == 0) {
					zone = 3;
				} else if (rank == 1) {
					zone = 2;
				} else if (rank == 2) {
					zone = 1;
				} else {
					zone = -1;
				}
			}
			break;
			default:
				break;
		}
		return zone;
	}

	public final void applyEvent(int event) {
		applyStatChange(event, 0);
	}

	public final void applyStatChange(int type, int size) {

		int timeChange = 0;
		int avlChange = 0;
		int movBase = 0;
		int type2 = 0;
		// Any "break scoring" skips the size bonus below, while a plain break from the switch
		// falls into it.
		scoring: {
			switch (type) {
				case 1:
					if (platform.isPenaltyMode()) {
						avlChange = 0;
						timeChange -= 10;
						movBase = 234;
						break scoring;
					}
					avlChange = 655360;
					timeChange += 10;
					movBase = 234;
					break scoring;

				case 2: {
					final int bonus = platform.bonusFor(size);
					if (platform.isPenaltyMode()) {
						avlChange = 0;
						timeChange = -bonus;
						movBase = 253;
					} else {
						avlChange = 327680;
						timeChange = bonus;
						movBase = 254;
					}
					hitCount++;
					platform.addProgress(8388608, 1);
					break scoring;
				}

				case 3:
					if (!platform.isPenaltyMode()) {
						avlChange = 1310720;
						timeChange += 50;
						movBase = 238;
						break scoring;
					}
					avlChange = 0;
					timeChange -= 50;
					movBase = 256;
					break scoring;

				case 4:
					if (!player.isInvulnerable()) {
						if (platform.isPenaltyMode()) {
							timeChange -= 20;
							avlChange = 0;
							movBase = 256;
						}
						platform.addProgress(4, 1);
						// This is a plain break, so a hit while not invulnerable also gets the
						// size bonus; an invulnerable car gets nothing.
						break;
					}
					break scoring;

				case 5:
					if (!platform.isPenaltyMode()) {
						avlChange = 3276800;
						timeChange += 500;
						movBase = 240;
						break scoring;
					}
					avlChange = 0;
					timeChange -= 500;
					movBase = 256;
					break scoring;

				case 6:
					break;

				case 7:
					if (platform.isPenaltyMode()) {
						timeChange = 0;
						avlChange = 6553600;
						movBase = 231;
					}
					platform.addProgress(1024, 1);
					break scoring;

				default:
					break scoring;
			}

			// reached from types 4 and 6 only: a bonus that depends on the size
			if (!platform.isPenaltyMode()) {
				switch (size) {
					case 0:
					case 1:
					case 2:
					case 6:
						timeChange += 20;
						break;
					case 7:
						timeChange = 0;
						break;
					default:
						break;
				}
				movBase = 252;
				type2 = 1;
			}
		}

		if (avlChange != 0) {
			// Zeroing happens before the reserve update, so an unplayable state changes neither
			// boost nor reserve.
			if (!isPlayable()) {
				avlChange = 0;
			}
			int nBst = boost + avlChange;
			reserve -= avlChange;

			// Boost is capped at 6553600 (100 in 16.16), and ammo is refilled only when boost
			// really changes, so a gain at the cap refills nothing.
			if (nBst > 6553600) {
				nBst = 6553600;
			}
			if (nBst != boost) {
				ammo = 1000;
				boost = nBst;
			}
			// The cue is played only for a pure boost change; when time changes too, the time
			// message is shown instead.
			if (timeChange == 0) {
				playCue(movBase, true);
			}
		}
		if (timeChange != 0) {
			if (bonusState == 2 && type2 != 0) {
				advanceClock(timeChange);
			} else {
				advanceClock(timeChange);
				if (movBase != 0) {
					currentBuffer = new Menu("\\0");
					Menu next = text.getString(movBase);
					currentBuffer = currentBuffer.format(next);
				}
			}
		}
	}
}
