/*
 * Holds battle-screen state in static fields that its methods share: layers, sprite and bonus
 * arrays, camera input flags, a two-slot message list and a byte buffer. createLayer builds each
 * layer from a row of edgeTable and then trims its image slots by mode and level. updateControls
 * does nothing outside debrief mode. There it moves the camera from key input, plays a recoil
 * after each shot, and tests the aim point against enemy hit boxes and buildings. It then picks
 * the nearest enemy and queues a hint message with pushScratch, which drawScratchPanel shows. The
 * write and read helpers move bufferPos through buffer in big-endian order.
 */
package unnamed;

public final class Battlefield {

	static final byte MODE_CUTSCENE = 2;
	static final byte MODE_DEBRIEF = 3;
	/**
	 * Compared against MODE_CUTSCENE and MODE_DEBRIEF by createLayer, loadLayerImages,
	 * drawScratchPanel and updateControls to choose their behaviour.
	 */
	public static byte mode;

	// save buffer and its write/read position
	private static byte[] buffer = new byte[1024];
	private static int bufferPos;

	// level buffer, read and written at a fixed position
	public static byte[] levelBuffer = null;
	/**
	 * None of the *At or peek helpers changes this offset, so they all work on the same one or two
	 * bytes of levelBuffer.
	 */
	private static int bufferEnd;

	/**
	 * beginBlock stores the position of the reserved length field here, and endBlock writes
	 * animFrame into that field.
	 */
	private static int animStep;
	private static int animFrame;


	/**
	 * Chooses an index list by layer kind and hands it to the loader with offset. Kind 0 uses
	 * edgeLengths. Kinds 1, 6 and 16 get extra indices except in debrief mode. Any other kind gets
	 * {-1, length}, or only {-1} when length is 0. Example: kind 6 outside debrief gives {-1, 35,
	 * 36}.
	 */
	private static void loadLayerImages(Layer layer, int offset, int length) {
		int[] indices;
		if (layer.kind == 0) {
			indices = edgeLengths;
		} else if (layer.kind == 1) {
			if (mode == MODE_DEBRIEF) {
				indices = new int[] { -1 };
			} else {
				indices = new int[] { -1, 22, 23 };
			}
		} else if (layer.kind == 6) {
			if (mode == MODE_DEBRIEF) {
				indices = new int[] { -1 };
			} else {
				indices = new int[] { -1, 35, 36 };
			}
		} else if (layer.kind == 16) {
			if (mode == MODE_DEBRIEF) {
				indices = new int[] { -1 };
			} else {
				indices = new int[] { -1, 26 };
			}
		} else if (length == 0) {
			indices = new int[] { -1 };
		} else {
			indices = new int[] { -1, length };
		}
		layer.images = com.ea.sdk.a.a(offset, indices);
	}

	public final byte[] getData(int offset) {
		return com.ea.sdk.a.a_3(offset);
	}

	/**
	 * Columns of edgeTable are read as archive id [0], image offset [1], length [2] and order [3].
	 * An exception while loading is swallowed, so the layer is still stored and returned with
	 * whatever did load.
	 */
	private static Layer createLayer(int layerIndex) {
		// The layer is stored before loading, so the slot is filled even if the archive throws.
		layers[layerIndex] = new Layer(layerIndex);
		layers[layerIndex].order = edgeTable[layerIndex][3];
		try {
			Layer layer = layers[layerIndex];
			com.ea.sdk.a archive = new com.ea.sdk.a(edgeTable[layerIndex][0]);
			layer.load(archive);
			archive.close();
			loadLayerImages(layer, edgeTable[layerIndex][1], edgeTable[layerIndex][2]);
		} catch (Exception exception) {
			// ignore failed archive loading
		}
		// In cutscene mode only layer 5 gets true as the first setup argument. In debrief mode
		// every layer except 11 is reset.
		if (mode == MODE_CUTSCENE) {
			if (layerIndex == 5) {
				layers[layerIndex].setup(true, true);
			} else {
				layers[layerIndex].setup(false, true);
			}
		} else if (mode == MODE_DEBRIEF && layerIndex != 11) {
			layers[layerIndex].reset();
		}
		// Drops image slots of layers 1, 6 and 16 by level. Level 11 keeps only slot 1 of layers 1
		// and 6. Levels 7 and 8 keep only slot 2. Other levels, outside cutscene and debrief, keep
		// only slot 0.
		if (levelIndex2 == 11) {
			if (layerIndex == 6 || layerIndex == 1) {
				layers[layerIndex].images[0] = null;
				layers[layerIndex].images[2] = null;
			}
			if (layerIndex == 16) {
				layers[layerIndex].images[1] = null;
			}
		} else if (levelIndex2 == 7 || levelIndex2 == 8) {
			if (layerIndex == 6 || layerIndex == 1) {
				layers[layerIndex].images[0] = null;
				layers[layerIndex].images[1] = null;
			}
			if (layerIndex == 16) {
				layers[layerIndex].images[0] = null;
			}
		} else {
			if ((layerIndex == 6 || layerIndex == 1) && mode != MODE_DEBRIEF && mode != MODE_CUTSCENE) {
				layers[layerIndex].images[1] = null;
				layers[layerIndex].images[2] = null;
			}
			if (layerIndex == 16 && mode != MODE_DEBRIEF && mode != MODE_CUTSCENE) {
				layers[layerIndex].images[1] = null;
			}
		}
		return layers[layerIndex];
	}

	/**
	 * Upper bound for scrollY, the per-frame camera step in pixels.
	 */
	private static final int CONTROL_SPEED = 10;
	public static byte borderStyle;
	public static Player player;
	public static Enemy[] sprites;
	public static int unitCount;
	public static byte[] dataBuffer;
	public static int spawnCount;


	/**
	 * Stores at index unitCount and then grows the count by one, so sprites must already have
	 * room.
	 */
	public static void addSprite(Enemy enemy) {
		sprites[unitCount++] = enemy;
	}

	public static int activeSoldiers;
	public static int totalCount;
	public static int livesLeft;
	public static Soldier[] actors2;
	public static Sprite[] entities;
	public static int entityCount;
	private static Block[] blocks;
	private static int blockCount;
	public static int lootCount;
	private static int[] activeIds = new int[12];
	private static int[] entryX = new int[100];
	private static int[] entryY = new int[100];
	private static int[] queueA = new int[50];
	private static int[] queueB = new int[50];
	private static int[] buttonFlags = new int[4];

	private static int lastKey = -1;
	private static int keyState = 0;
	private static int lastKeyDown = -1;
	private static int lastKeyUp = -1;
	private static int keyOffset = 0;
	private static int offsetStep = -1;

	public static Building[] animFrames;
	private static final int SCRATCH_SIZE = 2;
	private static Enemy cursor;
	private static int[] scratch = new int[SCRATCH_SIZE];
	/**
	 * Camera Y offsets applied one per frame after a shot. They sum to zero (-5120 + 6912 - 4096 +
	 * 2304), so the camera ends where it started.
	 */
	private static int[] frameDeltas = {-2560, -2560, 2304, 2304, 2304, -2048, -2048, 1280, 1024};
	private static int frameIndex;
	private static boolean jumpHeld;
	private static int lastFrame;
	private static boolean fireHeld;
	/**
	 * updateControls reads only the length of this table (4), as the number of frames the switch
	 * delay in lastFrame runs.
	 */
	private static int[][] levelRanges = {{150, 150}, {180, 187}, {210, 225}, {240, 262}};
	private static int hitCounter = 0;

	/**
	 * In debrief mode it draws a striped band ending at y=282 that is 6 pixels plus two text lines
	 * tall. The newest message goes on the first line and older ones below it. With a line height
	 * of 10, the band runs from 256 to 282. In other modes only the newest message is drawn,
	 * wrapped, with the band sized to its line count.
	 */
	private static void drawScratchPanel(com.ea.sdk.h graphics) {
		com.ea.sdk.j.a(cachedObjects[0]);
		int lineH = 6 + 2 * com.ea.sdk.j.b();
		int y = 282 - lineH;
		if (mode == MODE_DEBRIEF) {
			graphics.a(0);
			drawStriped(graphics, 0, y, 240, lineH);
			textBuffer = com.ea.sdk.j.a(200 - 18, textBuffer);
			com.ea.sdk.j.a(textBuffer, 0, y + 2, 36);
			if (scratch[scratch.length - 1] != -1) {
				textBuffer = com.ea.sdk.j.a(scratch[scratch.length - 1], textBuffer);
				// lastKey is how far the text overruns 245 pixels. keyState moves one pixel per
				// frame and turns around once it passes -lastKey or +lastKey, so wide text sways
				// about the centre at 120.
				lastKey = com.ea.sdk.j.a(textBuffer) - 245;
				if (lastKey > 0) {
					// text wider than the screen scrolls back and forth
					com.ea.sdk.j.a(textBuffer, 120 + keyState, y, 1);
					if (keyState < -lastKey) {
						lastKeyDown = 1;
					}
					if (keyState > lastKey) {
						lastKeyDown = -1;
					}
					keyState += lastKeyDown;
					y += com.ea.sdk.j.b();
				} else {
					com.ea.sdk.j.a(textBuffer, 120, y, 1);
					y += com.ea.sdk.j.b();
				}
			}
			// Older entries use a separate offset pair and a 240-pixel threshold, so their sway
			// runs independently of the newest line.
			for (int j = scratch.length - 2; j >= 0; j--) {
				if (scratch[j] != -1) {
					textBuffer = com.ea.sdk.j.a(scratch[j], textBuffer);
					lastKeyUp = com.ea.sdk.j.a(textBuffer) - 240;
					if (lastKeyUp > 0) {
						com.ea.sdk.j.a(textBuffer, 120 + keyOffset, y, 1);
						if (keyOffset < -lastKeyUp) {
							offsetStep = 1;
						}
						if (keyOffset > lastKeyUp) {
							offsetStep = -1;
						}
						keyOffset += offsetStep;
						y += com.ea.sdk.j.b();
					} else {
						com.ea.sdk.j.a(textBuffer, 120, y, 1);
						y += com.ea.sdk.j.b();
					}
				}
			}
		} else if (scratch[scratch.length - 1] != -1) {
			textBuffer = com.ea.sdk.j.a(scratch[scratch.length - 1], textBuffer);
			charWidths = com.ea.sdk.j.a(textBuffer, charWidths, 240, (short)124);
			// charWidths[0] is used as the number of wrapped lines, so the band grows upward from
			// 282 by one line height per line.
			y = 282 - charWidths[0] * com.ea.sdk.j.b();
			graphics.a(0);
			drawStriped(graphics, 0, y, 240, charWidths[0] * com.ea.sdk.j.b());
			com.ea.sdk.j.a(textBuffer, charWidths, 1, charWidths[0], 120, y, 17);
		}
	}
	/**
	 * Shifts the entries toward index 0, dropping the oldest, and puts value last. With two slots,
	 * [a, b] becomes [b, value]. A value of -1 first clears every slot, so the panel then draws
	 * nothing. Both sway offsets restart so new text begins centred.
	 */
	private static void pushScratch(int value) {
		if (value == -1) {
			for (int i = 0; i < scratch.length; i++) {
				scratch[i] = -1;
			}
		}
		for (int i = 0; i < scratch.length - 1; i++) {
			scratch[i] = scratch[i + 1];
		}
		scratch[scratch.length - 1] = value;
		keyState = 0;
		lastKeyDown = -1;
		keyOffset = 0;
		offsetStep = -1;
	}
	private static Soldier backdrop;
	private static int scrollY = 0;

	public static com.ea.sdk.d decoder;
	public static Object[] cachedObjects;
	public static com.ea.sdk.g textBuffer = new com.ea.sdk.g("");
	public static short[] charWidths = new short[128];
	public static int[][] levelData2;

	public static int levelIndex2;
	static Layer[] layers;
	private static int[][] edgeTable;
	private static int[] edgeLengths;
	public static Bonus[] actors;
	public static int actorCount;
	public static int activeObjective;
	private static int finishedCount;
	public static boolean achievementPending;

	private void updateControls() {
		if (mode != MODE_DEBRIEF) {
			return;
		}
		// The step grows by one each frame a direction is held, for example 3 after three frames,
		// up to 10. It returns to 0 once no direction key is down.
		scrollY = ++scrollY > CONTROL_SPEED ? CONTROL_SPEED : scrollY;
		// While jumpHeld is false, a delay runs. With fireHeld set, lastFrame counts up to 4 and
		// the frame ends early each time. Otherwise it counts down, and when it drops below 0,
		// jumpHeld is set and processing continues.
		if (!jumpHeld) {
			if (fireHeld) {
				if (lastFrame < levelRanges.length) {
					lastFrame++;
					return;
				}
			} else if (lastFrame >= 0) {
				if (--lastFrame < 0) {
					jumpHeld = true;
				} else {
					return;
				}
			}
		}
		int dx = 0;
		int dy = 0;
		// While frameIndex is inside frameDeltas the recoil is playing, so direction keys are
		// ignored.
		if (frameIndex >= frameDeltas.length) {
			if (com.ea.sdk.k.a_4(2052) || com.ea.sdk.k.a_4(8200)) {
				dx = com.ea.sdk.k.a_4(2052) ? -scrollY : scrollY;
			}
			if (com.ea.sdk.k.a_4(513) || com.ea.sdk.k.a_4(32770)) {
				dy = com.ea.sdk.k.a_4(513) ? -scrollY : scrollY;
			}
			if (!com.ea.sdk.k.a_4(513) && !com.ea.sdk.k.a_4(32770) && !com.ea.sdk.k.a_4(2052) && !com.ea.sdk.k.a_4(8200)) {
				scrollY = 0;
			}
			if (dx != 0 || dy != 0) {
				// Shifting left by 8 turns the pixel step into the camera's fixed-point units.
				Camera.setPosition(Camera.getX() + (dx << 8), Camera.getY() + (dy << 8));
			} else if (com.ea.sdk.k.a_4(128) && !MathUtil.hasFlag(levelData2[levelIndex2][6], 4)) {
				Camera.centerOn(((Sprite)backdrop).x, ((Sprite)backdrop).y);
			}
			if (com.ea.sdk.k.b(65536)) {
				// Toggles the mode. If jumpHeld was set, fireHeld becomes true, lastFrame starts
				// at 0 and jumpHeld is cleared. If not, lastFrame starts at 3 and the count-down
				// sets jumpHeld again four frames later.
				lastFrame = (fireHeld = jumpHeld) ? 0 : levelRanges.length - 1;
				if (jumpHeld) {
					jumpHeld = false;
				}
			}
		} else {
			// recoil animation after a shot
			Camera.setPosition(Camera.getX(), Camera.getY() + frameDeltas[frameIndex]);
			frameIndex++;
		}
		Camera.clamp();
		// hitCounter is decremented every frame, so a shot needs at least 25 frames since the last
		// one, the 4112 key and jumpHeld.
		if (--hitCounter <= 0 && com.ea.sdk.k.b(4112) && jumpHeld) {
			hitCounter = 25;
			int soundId = 11;
			if (decoder != null && decoder.a_5()) {
				decoder.b(1);
				decoder.d(11);
			}
			frameIndex = 0;
			int shotX = 120 + Camera.x;
			int shotY = 150 + Camera.y;
			if (TileMap.tileAt(shotX, shotY) == 15) {
				addEffect(shotX << 8, shotY << 8, 8, 0);
			}
			// Only the sprites indexed by the first spawnCount entries of dataBuffer are tested,
			// skipping kinds 1 and 17. The first enemy hit ends the loop.
			for (int i = 0; i < spawnCount; i++) {
				Enemy enemy = sprites[dataBuffer[i]];
				if (((Sprite)enemy).kind != 1 && ((Sprite)enemy).kind != 17) {
					if (enemy.isOnScreen()) {
						int tx = ((Sprite)enemy).x >> 8;
						int ty = ((Sprite)enemy).y >> 8;
						// Hit boxes come from the bounds of frame 14 on layer 5. Example: bounds
						// 0,0,40,48 give rowH 13 and innerW 14. The head box is then at (13, 3),
						// 14 by 13, and the body box at (6, 16), 28 by 26. Alerted enemies shift
						// down a row and keep a one-row body, and kind 10 uses fixed top offsets.
						int[] bounds = layers[5].getBounds(14, tx, ty, 0);
						int rowH = (bounds[3] - bounds[1] - 9) / 3;
						int innerW = bounds[2] - bounds[0] - 12 >> 1;
						int cx = bounds[0] + 6 + (innerW >> 1);
						int cy = bounds[1] + 3 + (enemy.alerted ? rowH + 3 : 0);
						if (((Sprite)enemy).kind == 10) {
							cy = bounds[1] + 10;
						}
						int cx2 = bounds[0] + 6;
						int cy2 = bounds[1] + 3 + rowH + (enemy.alerted ? rowH + 3 : 0);
						if (((Sprite)enemy).kind == 10) {
							cy2 = bounds[1] + 10 + rowH;
						}
						// head area first, then body
						if (MathUtil.rectOverlaps(shotX, shotY, cx, cy, innerW, rowH)) {
							// Only a head hit raises finishedCount, sets achievementPending and
							// queues message 97.
							finishedCount++;
							achievementPending = true;
							pushScratch(97);
							enemy.takeHit(100, shotX << 8, shotY + (enemy.alerted ? 35 : 50) << 8);
							break;
						}
						if (MathUtil.rectOverlaps(shotX, shotY, cx2, cy2, innerW << 1, enemy.alerted ? rowH : rowH << 1)) {
							enemy.takeHit(100, shotX << 8, shotY + (enemy.alerted ? 35 : 50) << 8);
							break;
						}
					}
				}
			}
			scareEnemies(shotX, shotY, 100);
			for (int i = 0; i < entityCount; i++) {
				Sprite sprite = entities[i];
				// Type 15 entities with data[1] not equal to 1 can be blasted once. Setting
				// data[1] to 1 makes later shots skip them.
				if (((Sprite)sprite).type == 15 && sprite.data[1] != 1) {
					int[] bounds = layers[2].getBounds(sprite.data[0], ((Building)sprite).x >> 8, ((Building)sprite).y >> 8, 0);
					if (MathUtil.rectOverlaps(shotX, shotY, bounds[0], bounds[1], bounds[2] - bounds[0], bounds[3] - bounds[1])) {
						sprite.data[1] = 1;
						applyBlast(((Building)sprite).x, ((Building)sprite).y, 9, MathUtil.roll(1), 53, 100, (byte)0);
						break;
					}
				}
			}
		}
		// The first pass accepts only enemies with behaviour bit 4 within 200 pixels of backdrop
		// and within their player actor's data[3]. If none qualify and level flag 4 is clear, the
		// second pass accepts any enemy within 200. If nothing is found, bestDist stays at
		// 16777215 and fails the test below.
		int bestDist = 16777215;
		Enemy nearest = null;
		for (int i = 0; i < unitCount; i++) {
			int d1;
			if (((Sprite)sprites[i]).kind != 1 && ((Sprite)sprites[i]).kind != 17 
					&& (sprites[i].behaviorFlags & 4) != 0 
					&& (d1 = MathUtil.distance((((Sprite)sprites[i]).x - ((Sprite)backdrop).x) >> 8, (((Sprite)sprites[i]).y - ((Sprite)backdrop).y) >> 8)) < 200 
					&& sprites[i].getPlayerActor().data[3] >= d1 && d1 < bestDist) {
				bestDist = d1;
				nearest = sprites[i];
			}
		}
		if (nearest == null && !MathUtil.hasFlag(levelData2[levelIndex2][6], 4)) {
			bestDist = 16777215;
			for (int i = 0; i < unitCount; i++) {
				int d1;
				if (((Sprite)sprites[i]).kind != 1 && ((Sprite)sprites[i]).kind != 17 
						&& (d1 = MathUtil.distance((((Sprite)sprites[i]).x - ((Sprite)backdrop).x) >> 8, (((Sprite)sprites[i]).y - ((Sprite)backdrop).y) >> 8)) < 200 
						&& d1 < bestDist) {
					bestDist = d1;
					nearest = sprites[i];
				}
			}
		}
		if (bestDist < 300) {
			int isBehavior = (nearest.behaviorFlags & 4) != 0 ? 1 : 0;
			// A hint is queued only when the flagged target changes. The larger axis of its offset
			// from the camera picks the id: positive x gives 179, negative 181, positive y 180,
			// otherwise 178.
			if (cursor != nearest && isBehavior != 0) {
				int dxCam = 0;
				int dxNear = ((Sprite)nearest).x - Camera.getX();
				int dyNear = ((Sprite)nearest).y - Camera.getY();
				int goal;
				if (Math.abs(dxNear) > Math.abs(dyNear)) {
					goal = dxNear > dxCam ? 179 : 181;
				} else {
					goal = dyNear > dxCam ? 180 : 178;
				}
				pushScratch(goal);
			}
			cursor = nearest;
		} else {
			cursor = null;
		}
		for (int i = 0; i < blockCount; i++) {
			blocks[i].update();
		}
	}

	/**
	 * Affects on-screen enemies other than kind 1 within 25600 fixed-point units, which is 100
	 * pixels, of the point. Each reacts when a roll of 100 beats its stats[3], and its first
	 * position is recorded if lastX is still -1.
	 */
	public static void scareEnemies(int x, int y, int radius) {
		for (int i = 0; i < unitCount; i++) {
			if (((Sprite)sprites[i]).kind != 1 && sprites[i].isOnScreen()) {
				if (MathUtil.distance(((Sprite)sprites[i]).x - (x << 8), ((Sprite)sprites[i]).y - (y << 8)) < 25600) {
					Enemy enemy = sprites[i];
					int ty = y;
					int tx = x;
					Enemy scared = enemy;
					if (MathUtil.roll(100) > ((Sprite)scared).stats[3]) {
						if (scared.lastX == -1) {
							scared.lastX = ((Sprite)scared).x;
							scared.lastY = ((Sprite)scared).y;
						}
						if (!scared.tryMoveTo(tx, ty)) {
							// flee directly away from the point
							int px = tx << 8;
							int py = ty << 8;
							int dist = MathUtil.distance(px - ((Sprite)scared).x, py - ((Sprite)scared).y) >> 8;
							// When tryMoveTo fails, the enemy flees along the line away from the
							// point by scale pixels. Example: with stats[3] 40 the scale is 40, so
							// an enemy 30 pixels right of the point aims 40 pixels further right.
							// The dist > 0 check avoids dividing by zero.
							int scale = 50 - (((Sprite)scared).stats[3] >> 2);
							if (dist > 0) {
								int fx = ((Sprite)scared).x + (((Sprite)scared).x - px) * scale / dist;
								int fy = ((Sprite)scared).y + (((Sprite)scared).y - py) * scale / dist;
								if (Enemy.isFarFromActors(fx, fy)) {
									scared.goalX = fx;
									scared.goalY = fy;
									scared.setState(11);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Acts on the first bonus with this id. An active bonus asked for state 1 only becomes
	 * activeObjective; otherwise its phase is set. An unknown id changes nothing.
	 */
	public static void notifyBonus(int id, int state) {
		for (int i = 0; i < actorCount; i++) {
			if (actors[i].id == id) {
				if (actors[i].state == 1 && state == 1) {
					int k = i;
					activeObjective = i;
					return;
				}
				actors[i].setPhase(state);
				return;
			}
		}
	}

	/**
	 * An unknown id leaves activeObjective unchanged.
	 */
	public static void selectBonus(int id) {
		for (int i = 0; i < actorCount; i++) {
			if (actors[i].id == id) {
				activeObjective = i;
				return;
			}
		}
	}

	private static final int BONUS_KILL_ALL = 1;
	private static final int BONUS_SAVE_ALL = 2;
	private static final int BONUS_DESTROY = 3;
	private static final int BONUS_INTERACT = 4;
	private static final int BONUS_NO_DAMAGE = 6;

	/**
	 * Checks only goals in state 1 of the given kind. Any target still present returns from the
	 * whole method, so later goals of that kind wait for the next call. Kill-all, destroy and
	 * interact goals move to phase 2, save-all to phase 3, and no-damage to phase 3 when collected
	 * differs from required.
	 */
	public static void checkBonusGoals(int kind) {
		for (int slot = 0; slot < actorCount; slot++) {
			if (actors[slot].state == 1 && actors[slot].kind == kind) {
				switch (kind) {
				case BONUS_KILL_ALL:
					for (int j = 0; j < unitCount; j++) {
						for (int k = 0; k < actors[slot].count; k++) {
							if (actors[slot].targets[k] == ((Sprite)sprites[j]).id && ((Sprite)sprites[j]).kind != 1) {
								return;
							}
						}
					}
					actors[slot].setPhase(2);
					break;
				case BONUS_SAVE_ALL:
					for (int j = 0; j < livesLeft; j++) {
						for (int k = 0; k < actors[slot].count; k++) {
							if (actors[slot].targets[k] == ((Sprite)actors2[j]).id && ((Sprite)actors2[j]).kind != 6) {
								return;
							}
						}
					}
					actors[slot].setPhase(3);
					break;
				case BONUS_DESTROY:
					for (int j = 0; j < lootCount; j++) {
						for (int k = 0; k < actors[slot].count; k++) {
							if (actors[slot].targets[k] == ((Sprite)animFrames[j]).id && ((Sprite)animFrames[j]).kind != 2) {
								return;
							}
						}
					}
					actors[slot].setPhase(2);
					break;
				case BONUS_INTERACT:
					for (int j = 0; j < actors[slot].count; j++) {
						if (actors[actors[slot].targets[j]].state != 2) {
							return;
						}
					}
					actors[slot].setPhase(2);
					break;
				case BONUS_NO_DAMAGE:
					if (player.collected != player.required) {
						actors[slot].setPhase(3);
					}
					break;
				}
			}
		}
	}

	// reserves two bytes for the block length, filled in by endBlock
	private static void beginBlock() {
		// One saved position means blocks cannot nest. A block started at 10 keeps bytes 10 and 11
		// for its length, and data starts at 12.
		animFrame = 0;
		animStep = bufferPos;
		bufferPos += 2;
	}
	/**
	 * Writes the length at the reserved position and restores bufferPos, so writing continues
	 * after the block's data.
	 */
	private static void endBlock() {
		int savedPos = bufferPos;
		bufferPos = animStep;
		writeShort(animFrame);
		bufferPos = savedPos;
	}
	private static void writeBoolean(boolean value) {
		buffer[bufferPos++] = (byte)(value ? 1 : 0);
	}
	private static void writeByte(int value) {
		buffer[bufferPos++] = (byte)value;
	}

	/**
	 * Overwrites the same byte each time because bufferEnd is not advanced.
	 */
	private static void writeByteAt(int value) {
		levelBuffer[bufferEnd] = (byte)value;
	}
	/**
	 * High byte first, so 0x1234 is stored as 0x12 then 0x34, and readShort rebuilds it.
	 */
	private static void writeShort(int value) {
		buffer[bufferPos++] = (byte)(value >> 8);
		buffer[bufferPos++] = (byte)value;
	}
	private static void writeShortAt(int value) {
		levelBuffer[bufferEnd] = (byte)(value >> 8);
		levelBuffer[bufferEnd + 1] = (byte)value;
	}
	private static void writeInt(int value) {
		buffer[bufferPos++] = (byte)(value >>> 24);
		buffer[bufferPos++] = (byte)(value >> 16);
		buffer[bufferPos++] = (byte)(value >> 8);
		buffer[bufferPos++] = (byte)value;
	}
	private static boolean readBoolean() {
		// Only a byte of exactly 1 reads as true; any other value reads as false.
		if (buffer[bufferPos++] == 1) {
			return true;
		}
		return false;
	}
	private static int readByte() {
		// Masking with 255 gives 0 to 255 instead of a signed byte. readShort likewise returns 0
		// to 65535, while readInt restores the full signed int.
		return buffer[bufferPos++] & 255;
	}
	private static int peekByte() {
		return levelBuffer[bufferEnd] & 255;
	}

	private static int peekShort() {
		int value = (levelBuffer[bufferEnd] & 255) << 8 | levelBuffer[bufferEnd + 1] & 255;
		return value;
	}
	private static int readShort() {
		int value = (buffer[bufferPos] & 255) << 8 | buffer[bufferPos + 1] & 255;
		bufferPos += 2;
		return value;
	}
	private static int readInt() {
		int value = (buffer[bufferPos] & 255) << 24 | (buffer[bufferPos + 1] & 255) << 16 | (buffer[bufferPos + 2] & 255) << 8 | buffer[bufferPos + 3] & 255;
		bufferPos += 4;
		return value;
	}
	public static void flushDisplay() {
		com.ea.sdk.j.a_6(1);
	}
}
