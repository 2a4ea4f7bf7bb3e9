package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;

final class RaceScreen extends GameCanvas {
	/**
	 * Static scratch arrays are shared by every instance and every call, so no method using them
	 * may call back into another user.
	 */
	private static final int[] temp_vector_1 = new int[4];
	private static final int[] temp_vector_2 = new int[4];
	private static final int[] temp_vector_3 = new int[2];
	private static Matrix tempMatrix = new Matrix();
	private static int globalTimer;
	private int raceTime;
	private int lapTime;
	private static short[] table_seno;
	private static short[] table_coseno;
	private static short[] table_tangentesquare;
	private static final int car_accel = MathUtil.fixedDiv(65536, MathUtil.fixedMul(131, 4194304));
	private static final int shoot_elapsed_damage_base = MathUtil.fixedDiv(4194304, 655360);
	private static int depthRatio;
	private static int depthStep;
	private static final short[] angles_frames = { 165, 158, 151, 144, 200,
			172, 179, 186, 193 };
	private static final short[] lookupTable;
	private static final short[] offsetTable;
	private static final short[] sizeTable;
	private static final short[] frameTable;
	private int introDuration;
	private Image hud_images;
	private int screenOffset;
	private int[] stripLeft;
	private int[] stripRight;
	private int[] stripTop;
	private int[] stripBottom;
	private int trackPosition;
	private int[] depthTable;
	private int[] sectionDistances;
	private short[] sectionValues;
	private int[] sectionObjectIds;
	private int currentLap;
	private int[] pointDistances;
	private int selectedIndex = -1;
	private int scrollOffset = 0;
	private HudElement carIcon;
	private short[] carColors;
	private short[] carShades;
	private int finishEase;
	private int cameraTilt;
	private int cameraPan;
	private int introElapsed;
	private int finishElapsed;
	private int introZoom;
	private HudElement speedIcon;
	private HudElement lapIcon;
	private HudElement positionIcon;
	private HudElement messageIcon;
	private HudElement bestIcon;
	private HudElement timeIcon;
	private HudElement carShadeIcon;
	private HudElement nitroIcon;
	private short carPrimaryColor;
	private short carSecondaryColor;
	private static int instanceCount;
	private int stage;
	private Vehicle rivalCar;
	private Vehicle guideCar;
	private int remainingTargets;
	private int raceMode;
	private byte sectionCount;
	private byte trackFlags;
	private int trackStart;
	private int trackEnd;
	private int[] markerIndices;
	private int[] markerX;
	private int[] markerZ;
	private int[] screenRect = new int[4];
	private int[] clipRect = new int[4];
	private int[] timeParts = { 0, 0, 0 };
	private Vehicle playerCar;
	private int targetDistance;
	private byte startMode;
	private int shakeTimer;
	private boolean finished;
	private Track track;
	private Bounds[] sectionBounds;
	private int[] itemX;
	private int[] itemY;
	private short[] itemSections;
	private byte[] itemTypes;
	private boolean[] itemCollected;
	private int collectedCount;
	private int missedCount;
	private int comboCount;
	private static int[][] corners;
	private int airTime;
	private int boostDistance = 0;
	private int blinkTimer = 0;
	private int flashTimer = 0;
	private ValueBuffer textBuffer;
	private int countdownTimer;
	private int loadStep;
	private int lightPhase;
	private boolean messageShown = false;
	private boolean messagePending;
	private boolean finishHandled = false;
	private HudElement flashIcon;
	private HudElement warningIcon;
	private HudElement bonusIcon;
	private int totalItems;
	private int pendingCount;
	private boolean showMessagePending;
	private boolean wasPaused = false;
	private final ValueBuffer eventBuffer = new ValueBuffer(32, 0);
	private int hitTimer;
	private int boostTimer;
	private int bonusScore;
	private boolean actionPressed;
	private int stageTimer;
	private int cooldownTimer;
	private int pauseDelay;
	private boolean resumePending;

	public final void update(int delta) {
		state.update(delta);
		// After the delay runs out, a pending resume restores the saved state exactly once.
		if (pauseDelay > 0) {
			pauseDelay -= delta;
			if (pauseDelay <= 0 && resumePending) {
				state.restore();
				resumePending = false;
			}
		}
		// Key 4 leads to state 42; key 5 leads to 44 in mode 4 and to 43 otherwise.
		if (state.current() == 41 || state.current() == 49) {
			if (engine.isKeyDown(4)) {
				state.change(42);
			} else if (engine.isKeyDown(5)) {
				state.change(raceMode == 4 ? 44 : 43);
			}
		}
		// Stays pending until the state is one of these, so a message asked for during loading is
		// shown later.
		if (showMessagePending) {
			switch (state.current()) {
			case 38:
			case 41:
			case 42:
			case 43:
			case 44:
			case 48:
			case 49:
				engine.showMessage(currentMessageId());
				showMessagePending = false;
				messagePending = false;
				break;
			default:
				break;
			}
		}
		switch (state.current()) {
		case 36:
			// Loading advances one step per update, and only while the state isn't busy. Case 2
			// reads the whole track in one call.
			if (loadingProgress < 100) {
				if (!state.isBusy()) {
					refreshLoading();
					switch (loadStep) {
					case 0:
						textBuffer = resources.newBuffer();
						loadingProgress = 3;
						loadStep++;
						break;
					case 1:
						loadingProgress = 10;
						loadStep++;
						break;
					case 2:
						try {
							short trackId = engine.currentTrackId();
							Archive archive = engine.archive();
							track.reset();
							InputStream stream = archive.open(trackId);
							DataInputStream input = new DataInputStream(stream);
							int[] vector = temp_vector_1;
							int[][] cornerPoints = corners;
							// The section count is a signed byte, so at most 127 sections. Each
							// record holds x and z ints, an angle short, a flags byte, an object
							// id short, a distance int and a value short, in that order.
							sectionCount = input.readByte();
							sectionDistances = new int[sectionCount];
							sectionValues = new short[sectionCount];
							sectionObjectIds = new int[sectionCount];
							boolean reversed = engine.trackReversed(engine.currentTrack()) == 1;
							boolean mirrored = engine.trackMirrored(engine.currentTrack()) == 1;
							sectionBounds = new Bounds[sectionCount];
							Matrix matrix = tempMatrix;
							for (int section = 0; section < sectionCount; section++) {
								int x = input.readInt();
								int z = input.readInt();
								short angle = input.readShort();
								byte flags = input.readByte();
								boolean flipped = (flags & 1) != 0;
								// File ids go through IdTable.remap before any use.
								short objectId = IdTable.remap[input.readShort()];
								sectionObjectIds[section] = objectId;
								// Transform order is translate, optional X flip, then rotation
								// about Y. The angle is a whole number shifted into the fractional
								// format.
								matrix.setIdentity();
								Engine.translate(matrix, x, 0, z);
								if (flipped) {
									Engine.scale(matrix, -65536, 65536, 65536);
								}
								Engine.rotate(matrix, -(angle << 16), 0, 65536, 0);
								sectionDistances[section] = input.readInt();
								sectionValues[section] = input.readShort();
								int[][] points = engine.objectPoints(objectId);
								for (int k = 0; k < points.length; k++) {
									System.arraycopy(points[k], 0, vector, 0, 3);
									// A w of 65536 makes the transform apply the translation.
									vector[3] = 65536;
									Engine.transform(matrix, vector);
									// The heading's sign flips once each for flipped, mirrored and
									// reversed, so any two of them cancel; flipped plus mirrored
									// keeps the file's sign.
									int heading = points[k][3];
									if (flipped) {
										heading = -heading;
									}
									if (mirrored) {
										// Mirroring is done after the transform, in track space,
										// so it acts on the final X.
										vector[0] = -vector[0];
										heading = -heading;
									}
									if (reversed) {
										heading = -heading;
									}
									track.addPoint(vector[0], vector[1], vector[2], heading, flags, section);
								}
								// the four corners of the object's footprint, in track space
								int[] bounds = engine.objectBounds(objectId);
								cornerPoints[0][0] = bounds[0];
								cornerPoints[0][1] = 0;
								cornerPoints[0][2] = bounds[1];
								cornerPoints[0][3] = 65536;
								cornerPoints[1][0] = bounds[0];
								cornerPoints[1][1] = 0;
								cornerPoints[1][2] = bounds[3];
								cornerPoints[1][3] = 65536;
								cornerPoints[2][0] = bounds[2];
								cornerPoints[2][1] = 0;
								cornerPoints[2][2] = bounds[1];
								cornerPoints[2][3] = 65536;
								cornerPoints[3][0] = bounds[2];
								cornerPoints[3][1] = 0;
								cornerPoints[3][2] = bounds[3];
								cornerPoints[3][3] = 65536;
								Engine.transform(matrix, cornerPoints[0]);
								Engine.transform(matrix, cornerPoints[1]);
								Engine.transform(matrix, cornerPoints[2]);
								Engine.transform(matrix, cornerPoints[3]);
								if (mirrored) {
									cornerPoints[0][0] = -cornerPoints[0][0];
									cornerPoints[1][0] = -cornerPoints[1][0];
									cornerPoints[2][0] = -cornerPoints[2][0];
									cornerPoints[3][0] = -cornerPoints[3][0];
								}
								// Axis-aligned box around the rotated footprint's four corners.
								sectionBounds[section] = new Bounds();
								int minX = Math.min(Math.min(cornerPoints[0][0], cornerPoints[1][0]),
										Math.min(cornerPoints[2][0], cornerPoints[3][0]));
								int minZ = Math.min(Math.min(cornerPoints[0][2], cornerPoints[1][2]),
										Math.min(cornerPoints[2][2], cornerPoints[3][2]));
								int maxX = Math.max(Math.max(cornerPoints[0][0], cornerPoints[1][0]),
										Math.max(cornerPoints[2][0], cornerPoints[3][0]));
								int maxZ = Math.max(Math.max(cornerPoints[0][2], cornerPoints[1][2]),
										Math.max(cornerPoints[2][2], cornerPoints[3][2]));
								sectionBounds[section].set(minX, minZ, maxX, maxZ);
							}
							refreshLoading();
							// Runs only after every section's points have been added. The same bit
							// 2 of trackFlags also picks the start and end items below.
							track.build((trackFlags & 2) == 0, reversed);
							int pointCount = track.pointCount();
							pointDistances = new int[pointCount];
							int currentSection = -1;
							int nextSection = -1;
							int pointsInSection = 0;
							int pointIndex = 0;
							// spread each section's distance evenly over its points
							for (int n = 0; n < pointCount; n++) {
								if (currentSection != track.sectionOf(n)) {
									currentSection = track.sectionOf(n);
									// Wraps, so the last section interpolates toward section 0's
									// distance.
									nextSection = (currentSection + 1) % sectionCount;
									pointIndex = 0;
									pointsInSection = 0;
									// Counts only the contiguous run of points starting here; if
									// the same section shows up again later, that run is counted
									// afresh.
									int m = n;
									while (m < pointCount && currentSection == track.sectionOf(m)) {
										m++;
										pointsInSection++;
									}
								}
								// Spreads the gap to the next section's distance over this
								// section's points. Distances 0 and 100 with 4 points give a step
								// of 25, so the points sit at 0, 25, 50 and 75.
								int step = MathUtil.fixedDiv(
										sectionDistances[nextSection] - sectionDistances[currentSection],
										pointsInSection << 16);
								pointDistances[n] = sectionDistances[currentSection] + step * pointIndex;
								pointIndex++;
							}
							short itemCount = input.readShort();
							int[] projected = temp_vector_1;
							int[] xs = new int[itemCount];
							int[] ys = new int[itemCount];
							byte[] types = new byte[itemCount];
							short[] sections = new short[itemCount];
							boolean[] collected = new boolean[itemCount];
							for (int n = 0; n < itemCount; n++) {
								int x = input.readInt();
								int z = input.readInt();
								types[n] = (byte) IdTable.remap[input.readShort()];
								// Mirroring swaps types 11 and 12 and also 13 and 14. Reversing
								// swaps 13 and 14 again, so a track that is both mirrored and
								// reversed keeps 13 and 14 as read.
								if (mirrored) {
									x = -x;
									if (types[n] == 11) {
										types[n] = 12;
									} else if (types[n] == 12) {
										types[n] = 11;
									}
									if (types[n] == 13) {
										types[n] = 14;
									} else if (types[n] == 14) {
										types[n] = 13;
									}
								}
								if (reversed) {
									if (types[n] == 13) {
										types[n] = 14;
									} else if (types[n] == 14) {
										types[n] = 13;
									}
								}
								byte section;
								// Items outside every section keep the array defaults: section 0,
								// position 0, not collected.
								if ((section = findSection(x, z, -1)) != -1) {
									sections[n] = (short) section;
									track.project(projected, x, z, section, reversed);
									xs[n] = projected[0];
									ys[n] = projected[1];
									// The projected x of types 11 and 12 is negated once more on a
									// mirrored track, on top of the x negated before projection.
									if (mirrored && (types[n] == 11 || types[n] == 12)) {
										xs[n] = -xs[n];
									}
									collected[n] = false;
								}
							}
							itemX = xs;
							itemY = ys;
							itemSections = sections;
							itemTypes = types;
							itemCollected = collected;
							int startPosition = 0;
							int endPosition = track.length();
							if ((trackFlags & 2) != 0) {
								// With bit 2 set, the item list is expected to hold a type 18 item
								// for the start and a type 19 item for the end; their projected y
								// values become the limits.
								int startItem = Engine.indexOf(18, itemTypes);
								startPosition = itemY[startItem];
								int endItem = Engine.indexOf(19, itemTypes);
								endPosition = itemY[endItem];
								startMode = 1;
							}
							trackStart = startPosition;
							trackEnd = endPosition;
							int markerCount;
							// Markers exist only in mode 3. They are the indices of the type 21
							// items in file order, each search starting after the previous hit.
							if (raceMode == 3 && (markerCount = Engine.count(21, itemTypes)) > 0) {
								markerIndices = new int[markerCount];
								int index = -1;
								for (int n = 0; n < markerCount; n++) {
									index = Engine.indexOf(21, itemTypes, index + 1);
									markerIndices[n] = index;
								}
								markerX = new int[markerCount];
								markerZ = new int[markerCount];
							}
							totalItems = 0;
							for (int n = 0; n < itemTypes.length; n++) {
								// Types 4 and 5 count toward the total, along with the engine's
								// shop, bonus, secret and trophy counts.
								if (itemTypes[n] == 4 || itemTypes[n] == 5) {
									totalItems++;
								}
							}
							totalItems += engine.shopItemCount();
							totalItems += engine.bonusItemCount();
							totalItems += engine.secretItemCount();
							totalItems += engine.trophyItemCount();
						} catch (IOException e) {
							// read errors are ignored
						}
						// Runs even after a read error, so the loading steps still move on.
						loadTables();
						// Needs loadTables() to have run, because it reads table_seno. depthRatio
						// is entry 0 over entry 63.
						depthRatio = MathUtil.fixedDiv(table_seno[0] << 16, table_seno[63] << 16);
						// 4128768 is 63 << 16, so the gap from 1.0 down to depthRatio is split
						// into 63 steps, one between each pair of the 64 depthTable entries.
						depthStep = MathUtil.fixedDiv(65536 - depthRatio, 4128768);
						depthTable = new int[64];
						stripLeft = new int[16];
						stripRight = new int[16];
						stripBottom = new int[16];
						stripTop = new int[16];
						resetRace();
						resetView();
						loadingProgress = 35;
						loadStep++;
						break;
					case 3:
						loadingProgress = 40;
						loadStep++;
						break;
					case 4:
						// Repeats every update until loadAssetsStep reports done.
						if (loadAssetsStep(delta)) {
							countdownTimer = Integer.MAX_VALUE;
							loadStep++;
						}
						break;
					case 5:
						engine.playMusic(4);
						loadingProgress = 60;
						loadStep++;
						// falls through
					case 6:
						// Also reached from case 5 in the same call, so progress 60 is overwritten
						// by 75 before the call ends.
						lightPhase = 1;
						loadingProgress = 75;
						loadStep++;
						break;
					case 7:
						loadingProgress = 80;
						loadStep++;
						break;
					case 8:
						loadingProgress = 85;
						loadStep++;
						break;
					case 9:
						loadingProgress = 88;
						loadStep++;
						break;
					case 10: {
						// Alternate mode always uses car 3, whatever car is selected.
						int carIndex = engine.isAlternateMode() ? 3 : engine.selectedCar();
						carColors = engine.carColorTable(carIndex);
						carShades = engine.carShadeTable(carIndex);
						carPrimaryColor = engine.carPrimaryColor(carIndex);
						carSecondaryColor = engine.carSecondaryColor(carIndex);
						speedIcon = new HudElement();
						speedIcon.setup(143, 16);
						speedIcon.setVisible(false);
						carIcon = new HudElement();
						carIcon.setup(carColors[4], 20);
						carShadeIcon = new HudElement();
						carShadeIcon.setup(carShades[4], 20);
						// nitroIcon is never null; it is only set up when there is nitro.
						if (engine.nitroCount() > 0) {
							nitroIcon = new HudElement();
							nitroIcon.setup(200, 20);
							nitroIcon.setVisible(false);
						} else {
							nitroIcon = new HudElement();
						}
						lapIcon = new HudElement();
						lapIcon.setup(142, 4);
						lapIcon.setVisible(false);
						positionIcon = new HudElement();
						positionIcon.setup(215, 4);
						positionIcon.setVisible(false);
						timeIcon = new HudElement();
						timeIcon.setup(216, 4);
						timeIcon.setVisible(false);
						messageIcon = new HudElement();
						bestIcon = new HudElement();
						bestIcon.setup(217, 4);
						bestIcon.setVisible(false);
						flashIcon = new HudElement();
						warningIcon = new HudElement();
						bonusIcon = new HudElement();
						setupHud();
						loadingProgress = 90;
						loadStep++;
						break;
					}
					case 11:
						loadingProgress = 93;
						loadStep++;
						break;
					case 12:
						loadingProgress = 99;
						loadStep++;
						break;
					case 13:
						// loadStep stays at 13, so it no longer advances once loading is complete.
						loadingProgress = 100;
						advanceState();
						break;
					// An unexpected step restarts loading from step 0.
					default:
						loadStep = 0;
						loadingProgress = 0;
						break;
					}
					new StringBuffer().append("updateLoadingState: (").append(loadStep).append(")").toString();
				}
			}
			loadingAnimation.update(delta);
			break;
		case 37:
			state.change(38);
			break;
		case 38:
			introDuration = 3000;
			trackPosition = computeTrackPosition();
			introElapsed += delta;
			// introZoom ramps toward 3407872 as introElapsed approaches the 3000 intro length;
			// after that the state advances.
			if (introElapsed < introDuration) {
				introZoom = MathUtil.fixedMul(MathUtil.fraction(0, introDuration, introElapsed), 3407872);
			} else {
				advanceState();
			}
			updateCamera();
			break;
		case 39:
			updateRace(delta);
			break;
		case 41:
		case 49:
			// Mode 7 runs its stage sequence and leaves through the break at the end, so
			// updateRace is never called twice in one update.
			if (raceMode == 7) {
				if (stage != 0) {
					updateRace(delta);
				}
				Vehicle player = playerCar;
				// Counts down only while non-negative, so the timer settles at its first value
				// below zero. The "< 0" checks wait for that point; the "<= 0" checks also accept
				// exactly zero.
				if (stageTimer >= 0) {
					stageTimer -= delta;
				}
				// Stage 0 only picks the first stage: 24 in alternate mode, 1 otherwise.
				if (raceMode == 7 && stage == 0) {
					setStage(engine.isAlternateMode() ? 24 : 1);
				}
				// tutorial: each stage waits for its condition, then moves on
				switch (stage) {
				case 1:
					if (player.speed() >= 409600) {
						setStage(3);
					}
					break;
				case 2:
					if (stageTimer <= 0) {
						setStage(3);
					}
					break;
				case 3:
					if (player.isBraking() && player.speed() < 245760) {
						setStage(4);
					}
					break;
				case 4:
					if (stageTimer <= 0) {
						setStage(5);
					}
					break;
				case 5:
					if (actionPressed && stageTimer < 0) {
						setStage(6);
					}
					break;
				case 6:
					if (stageTimer <= 0) {
						setStage(7);
					}
					break;
				case 7:
					if (pendingCount == 0) {
						setStage(8);
					}
					break;
				case 8:
					if (stageTimer <= 0) {
						setStage(11);
					}
					break;
				case 9:
					if (actionPressed && stageTimer < 0) {
						setStage(10);
					}
					break;
				case 10:
					if (stageTimer <= 0) {
						setStage(11);
					}
					break;
				case 11:
					if (actionPressed && stageTimer < 0) {
						setStage(12);
					}
					break;
				case 12:
					if (stageTimer <= 0) {
						setStage(14);
					}
					break;
				case 13:
					// Waits while targets remain and targetDistance has not reached 6553600.
					if (remainingTargets > 0 && targetDistance != 6553600) {
						break;
					}
					setStage(14);
					break;
				case 14:
					if (rivalCar.angle() < 589824) {
						setStage(15);
					}
					break;
				case 15:
					if (airTime > 0) {
						setStage(16);
					}
					break;
				case 16:
					if (stageTimer <= 0) {
						setStage(17);
					}
					break;
				case 17:
					if (stageTimer < 0) {
						setStage(18);
					}
					break;
				case 18:
					if (stageTimer <= 0) {
						setStage(19);
					}
					break;
				case 19:
					if (stageTimer < 0) {
						setStage(20);
					}
					break;
				case 20:
					if (stageTimer <= 0) {
						setStage(23);
					}
					break;
				case 21:
					if (Math.abs(0 - playerCar.lanePosition()) <= 327680) {
						setStage(22);
					}
					break;
				case 22:
					if (stageTimer <= 0) {
						setStage(23);
					}
					break;
				case 23:
					if (state.current() != 41 && state.current() != 49) {
						break;
					}
					finishTutorial();
					break;
				case 24:
					if (stageTimer < 0) {
						setStage(25);
					}
					break;
				case 25:
					if (stageTimer <= 0) {
						setStage(26);
					}
					break;
				case 26:
					if (Math.abs(guideCar.angle()) < 524288) {
						setStage(28);
					}
					break;
				case 28:
					if (Math.abs(guideCar.angle()) < 87381) {
						setStage(30);
					}
					break;
				case 30:
					if (boostDistance > 1310720) {
						setStage(31);
					}
					break;
				case 31:
					if (guideCar.angle() >= 131072) {
						setStage(36);
					}
					break;
				case 32:
					if (actionPressed && stageTimer < 0) {
						setStage(33);
					}
					break;
				case 33:
					if (stageTimer <= 0) {
						setStage(34);
					}
					break;
				case 34:
					if (actionPressed && stageTimer < 0) {
						setStage(35);
					}
					break;
				case 35:
					if (stageTimer <= 0) {
						setStage(36);
					}
					break;
				case 36:
					if (actionPressed && stageTimer < 0) {
						setStage(37);
					}
					break;
				case 37:
					if (stageTimer <= 0) {
						setStage(38);
					}
					break;
				case 38:
					if (state.current() != 41 && state.current() != 49) {
						break;
					}
					finishTutorial();
					Engine.setTutorialComplete(true);
					break;
				default:
					break;
				}
				break;
			}
			updateRace(delta);
			break;
		case 42:
		case 43:
		case 44:
			finishElapsed += delta;
			if (finishElapsed < 4000) {
				// The input grows 64 per elapsed unit, staying below 256000 within the 4000
				// window.
				finishEase = easeOut(finishElapsed << 6);
				// In mode 4 the state reached by key 4 brakes the car; every other case coasts.
				if (raceMode == 4 && state.current() == 42) {
					playerCar.brake(1024);
				} else {
					playerCar.coast(1024);
				}
				updateActors(delta);
				updateScenery(delta);
				finishHandled = false;
				break;
			}
			// advanceState runs once after the window; the flag is cleared on every frame inside
			// it.
			if (!finishHandled) {
				finishHandled = true;
				advanceState();
			}
			break;
		case 50:
			engine.endSession();
			state.set(0, 6);
			break;
		default:
			break;
		}
		updateCommon(delta);
		// Race, lap and effect timers only advance while not paused.
		if (!isPaused()) {
			if (wasPaused) {
				wasPaused = false;
			}
			raceTime += delta;
			lapTime += delta;
			if (cooldownTimer >= 0) {
				cooldownTimer -= delta;
			}
			// Boost and hit timers are held at zero, but shake and flash timers may go below zero.
			if (boostTimer > 0) {
				boostTimer -= delta;
				if (boostTimer < 0) {
					boostTimer = 0;
				}
			}
			if (hitTimer > 0) {
				hitTimer -= delta;
				if (hitTimer < 0) {
					hitTimer = 0;
				}
			}
			if (shakeTimer > 0) {
				shakeTimer -= delta;
			}
			// Once above 300 it drops by 600, so it swings around zero. With a delta of 50 it
			// climbs to 350, falls to -250, then climbs again.
			if (blinkTimer > 300) {
				blinkTimer -= 600;
			} else {
				blinkTimer += delta;
			}
			if (flashTimer > 0) {
				flashTimer -= delta;
			}
			return;
		}
		// wasPaused is set on the first paused update and cleared on the first update after it.
		if (!wasPaused) {
			wasPaused = true;
		}
	}
}
