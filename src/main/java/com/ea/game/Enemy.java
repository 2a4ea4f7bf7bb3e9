/*
 * Drives one enemy soldier: it is read from a level stream, then ticked each frame by update and
 * painted by draw. Positions are fixed point with 8 fractional bits, so `>> 8` gives pixels and
 * tile coordinates come from dividing pixels by the collision tile size. Each update first runs
 * getFOV against the player and then the allies to pick a detection level (0 to 3) and a target.
 * It reacts to that level by changing state, then runs the per-state logic. setState is the single
 * entry point for state changes: it resets timer, runs entry actions and picks animations, while
 * updatePath and doJump walk the tile path that gotoXY fills.
 */
package com.ea.game;

import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKInputStream;
import com.ea.sdk.SDKUtils;

public class Enemy extends Entity implements Constants, SpriteConstants,
		Constants.EnemyConstants {

	/**
	 * The constructor passes 4 to the base constructor, so a type of 4 marks an entity built as an
	 * Enemy.
	 */
	public static boolean isEnemy(Entity e) {
		return e.type == 4;
	}

	/**
	 * Animation id tables indexed by orientation. They are static and assigned elsewhere, and must
	 * be filled before an enemy enters the hit (14), death (1) or alert (4) states that index
	 * them.
	 */
	public static int[] A_ENEMY_RIFLE_BURST;
	public static int[] A_ENEMY_DIE_RIFLE_BURST;
	public static int[] A_ENEMY_ALERT;
	public static int[] A_ENEMY_NOTICE;
	public static int[] A_HUD_DAMAGE;

	/**
	 * Frames spent in death substate 1; loot spawns when it reaches 20.
	 */
	public int fadeOutCounter = 0;
	/**
	 * Set to 30 by getFOV when the target is near but unseen, or when the enemy is a stealth-kill
	 * target. getFOV then lowers it by one per call while the target stays outside the view cone.
	 * updateSign shows the "heard" sign while it is below 30.
	 */
	public int hearTimer = 0;
	/**
	 * String id drawn above the enemy when flag 0x10 is set; -1 means nothing is drawn.
	 */
	public int speechMessage = -1;

	/**
	 * Index into GameImpl.enemyClasses, the shared per-class data returned by getEnemyClass.
	 */
	public int classId;
	/**
	 * Fixed-point point to walk back to after chasing or assisting; -1 in returnX means none is
	 * stored. State 0 sends the enemy to search (9) while it is set.
	 */
	public int returnX;
	public int returnY;
	/**
	 * Fixed-point destination used by chase (5), assist (8) and move-to-cover or gun (11).
	 */
	public int destX;
	public int destY;
	/**
	 * Alert point in pixels, read by load only for alerting enemies, and walked to in alert
	 * substate 1.
	 */
	public int alertPosX;
	public int alertPosY;

	/**
	 * Frames since the last setState, counted up at the end of update. Patrol sets it negative to
	 * make the enemy wait, and it counts back up to 0.
	 */
	public int timer;
	/**
	 * Counted down every update; a hit starts the recoil state 14 only when it is at or below 0,
	 * and entering 14 sets it to 10.
	 */
	public int shakerCoolDown;
	/**
	 * Detection level from the last getFOV in update: 0 none, 1 seen far, 2 mid range or chasing,
	 * 3 close and in line of fire.
	 */
	public int lastFov;
	/**
	 * Facing 0 to 7; search steps it with `(orientation + 1) % 8`, and it indexes every
	 * per-orientation animation table.
	 */
	public int orientation;
	public int life;
	public int maxLife;
	/**
	 * Shots left; shoot takes one each call, and reload (12) refills it from the class bData[8].
	 */
	public int magazine;

	// AVATAR VARIABLES
	public Animator baseAnimator;
	/**
	 * The turret animator draws the upper body. updateTurretAnimation keeps its frame in step with
	 * the base animator.
	 */
	public Animator turretAnimator;
	/**
	 * Sprite 5 is used to mark the grenade landing point, drawn by drawTargetGrenade.
	 */
	public Animator targetAnimator;
	/**
	 * Created by load only for alerting enemies or those with flag 0x20; otherwise null, and draw,
	 * update and setState(4) guard or rely on that.
	 */
	public Animator signAnimator;
	/**
	 * Fixed-point grenade target, set by throwGrenade.
	 */
	public int endGrenadePosX;
	public int endGrenadePosY;
	/**
	 * The grenade in flight. update clears it once it is inactive, and a non-null value blocks
	 * doThrowGrenade.
	 */
	public AnimatedEntity grenade;
	/**
	 * The character being watched and aimed at; update resets it to the player each frame and may
	 * switch it to an ally.
	 */
	public Character targetCharacter;
	/**
	 * Tile path from PathFinder.FindPathOn in collision-tile coordinates, at most 96 steps;
	 * pathIndex is the tile last reached.
	 */
	public int pathLength = 0, pathIndex = 0;
	public short[] pathX = new short[96], pathY = new short[96];

	/**
	 * Patrol route as x,y pixel pairs; the other arrays hold one entry per point: pause frames,
	 * script id, and flags whose bit 1 lets the script run on arrival.
	 */
	public int[] waypoints;
	public byte[] waypointsPause;
	public short[] waypointsScripts;
	public byte[] waypointsFlags;
	/**
	 * sign is +1 or -1, the direction of travel along the waypoint list; patrol flips it at either
	 * end.
	 */
	public int waypointIndex, sign;

	/**
	 * Facing from the level data, restored after returning home and when leaving state 17.
	 */
	public int initialOrientation;
	public boolean isCovered;
	public boolean isAssisting;
	public boolean isShooting;
	public boolean hasDoneAlert;
	public boolean fadeIn;
	public boolean rollForCover;
	public boolean isDyingAfterJump;
	public boolean displaySign;
	public Character lastSeenCharacter;
	public int fadeInPositionX;
	public int fadeInPositionY;
	public int speed;
	/**
	 * Per-enemy bits used here: 1 chases at level 2, 2 patrols, 4 may throw grenades, 0x10 shows
	 * speech, 0x20 shows the detection sign.
	 */
	public byte flags;
	/**
	 * Sub-step inside the death (1) and alert (4) states; setState resets it to 0 on entering
	 * either.
	 */
	public int substate;

	/**
	 * Set while crossing a gap; the landing point is fixed point, and jumpPathIndex is the path
	 * tile to resume from after landing.
	 */
	public boolean isJumping;
	public int jumpLandingX;
	public int jumpLandingY;
	public int jumpPathIndex;

	/**
	 * Muzzle offset of the current turret frame, refreshed whenever the turret animation changes.
	 */
	public int weaponPosX;
	public int weaponPosY;

	/**
	 * Gun assigned by useMachinegun; states 10 and 11 read it.
	 */
	public Machinegun machinegun = null;

	/**
	 * Starts aimed at the player with no sign animator; load fills the position, class and route.
	 */
	public Enemy() {
		super(4);
		returnX = -1;
		returnY = -1;
		baseAnimator = new Animator();
		turretAnimator = new Animator();
		targetAnimator = new Animator();
		targetAnimator._sprite = 5;
		signAnimator = null;
		targetCharacter = GameImpl.player;
		isAssisting = false;
		isCovered = false;
		hasDoneAlert = false;
		isJumping = false;
		isDyingAfterJump = false;
		displaySign = false;
		lastSeenCharacter = null;
		rollForCover = true;
		fadeIn = false;
		fadeInPositionX = fadeInPositionY = 0;
		machinegun = null;
		grenade = null;
	}

	/**
	 * Classes 2, 7 and 10 raise the alarm once; after the alert finishes, hasDoneAlert makes them
	 * act like other enemies.
	 */
	public boolean isAlertingEnemy() {
		if ((classId == 2 || classId == 7 || classId == 10) && !hasDoneAlert)
			return true;

		return false;
	}

	/**
	 * Reads one enemy record: id, pixel position (stored as fixed point), class, facing, flags,
	 * module mapping, four per-enemy bytes, a death script id, then a count of route records. Life
	 * and magazine come from the class data. Any exception is printed, and the fields read before
	 * it are kept.
	 */
	public void load(SDKInputStream dis) {
		try {
			id = dis.readShort() & 0xFFFF;
			posX = dis.readShort() << 8;
			posY = dis.readShort() << 8;

			classId = dis.read() & 0xFF;
			initialOrientation = orientation = dis.read();

			// Class sData[0] is the starting and maximum life.
			maxLife = life = getEnemyClass().sData[0];

			baseAnimator._sprite = getEnemyClass().bData[6];
			turretAnimator._sprite = baseAnimator._sprite;

			baseAnimator.SetCrtAnim(Character.A_BASE_STAND[orientation]);
			turretAnimator.SetCrtAnim(Character.A_TURRET_IDLE[orientation]);

			// flags must be read before isAlertingEnemy and the 0x20 test below decide whether a
			// sign animator is needed.
			flags = (byte) dis.read();

			if (isAlertingEnemy() || (0x20 & flags) != 0) {
				signAnimator = new Animator();
				signAnimator._sprite = 0;
				signAnimator.SetCrtAnim(336);
			}

			setModuleMapping((byte) (dis.read() & 0xFF));

			bData[0] = (byte) (dis.read() & 0xFF);// accuracy
			bData[1] = (byte) (dis.read() & 0xFF);// grenades
			bData[2] = (byte) (dis.read() & 0xFF);// coverChance
			bData[3] = (byte) (dis.read() & 0xFF);// runAwayChance

			// Script spawned by setState when the enemy dies; -1 means none.
			sData[0] = dis.readShort();

			magazine = getEnemyClass().bData[8];

			// Twice the record count, so it counts int slots in waypoints; for example 3 records
			// give 6.
			int rest = (dis.read() & 0xFF) << 1;

			// alerting enemies store their alert point as the first entry
			if (rest > 0 && isAlertingEnemy()) {
				// This record has the same 8-byte layout as a waypoint. The pause and flag bytes
				// are skipped and the script id goes to sData[1], which is spawned when the alert
				// ends. For example, 3 records leave rest at 4, which gives 2 waypoints.
				alertPosX = dis.readShort();
				alertPosY = dis.readShort();
				dis.read();
				sData[1] = dis.readShort();
				dis.read();
				rest -= 2;
			}

			// Each waypoint uses two ints in waypoints and one entry in each per-point array,
			// hence the `>> 1` sizes.
			if (rest > 0) {
				waypoints = new int[rest];
				waypointsPause = new byte[rest >> 1];
				waypointsScripts = new short[rest >> 1];
				waypointsFlags = new byte[rest >> 1];
				for (int i = 0; i < (waypoints.length >> 1); i++) {
					waypoints[i << 1] = dis.readShort();
					waypoints[(i << 1) + 1] = dis.readShort();
					waypointsPause[i] = (byte) (dis.read() & 0xFF);
					waypointsScripts[i] = dis.readShort();
					waypointsFlags[i] = (byte) (dis.read() & 0xFF);
				}

				waypointIndex = 0;
				sign = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both animators share the mapping and palette 1 so the legs and torso match.
	 */
	public void setModuleMapping(int data) {
		baseAnimator.SetModuleMapping(data);
		turretAnimator.SetModuleMapping(data);
		baseAnimator.SetPalette(1);
		turretAnimator.SetPalette(1);
	}

	/**
	 * Only flag 0x20 enemies show a sign. Sign 335 shows while the last stored detection level is
	 * non-zero, and sign 336 shows while hearTimer is below 30. It uses lastFov as last stored, so
	 * calls from inside getFOV see the previous frame's level.
	 */
	public void updateSign() {
		if ((flags & 0x20) != 0 && GameImpl.player != null) {
			if (lastFov != 0) {
				if (signAnimator._crt_anim != 335) {
					signAnimator.SetCrtAnim(335);
				}
				displaySign = true;
				return;
			} else if (hearTimer < 30) {
				if (signAnimator._crt_anim != 336) {
					signAnimator.SetCrtAnim(336);
				}
				displaySign = true;
				return;
			}
		}
		displaySign = false;
	}

	/**
	 * Dead (1) and the states 11 and 17 are left alone. Others start patrolling when they have a
	 * route and flag 2, otherwise idle.
	 */
	void init() {
		if (state != 11 && state != 1 && state != 17) {
			if (waypoints != null && (2 & flags) != 0)
				setState(7);
			else
				setState(0);
		}
	}

	/**
	 * Takes the first frame of the turret shoot animation for this facing. `_frames_fm_offset[f +
	 * 1] - 1` is the module just before frame f+1's first one, which is the last module of frame
	 * f. That module's x offset is used as the muzzle x.
	 */
	public static int getWeaponPosXOrientation(int orientation, int sprite) {
		short f;
		XSprite spr = GameImpl.sprites[sprite];
		f = spr._aframes_id[spr._animations_af_offset[Character.A_TURRET_SHOOT[orientation]]];
		return spr._fmodules_ox[spr._frames_fm_offset[f + 1] - 1];
	}

	public static int getWeaponPosYOrientation(int orientation, int sprite) {
		short f;
		XSprite spr = GameImpl.sprites[sprite];
		f = spr._aframes_id[spr._animations_af_offset[Character.A_TURRET_SHOOT[orientation]]];
		return spr._fmodules_oy[spr._frames_fm_offset[f + 1] - 1];
	}

	/**
	 * Runs only when the wanted animation differs. The new turret frame is set to the base frame
	 * modulo its length so both halves stay in step. For example, base frame 7 with a 4-frame
	 * turret animation gives turret frame 3.
	 */
	void updateTurretAnimation() {
		int na = getTurretAnim(getTurretOrientation());

		if (na != turretAnimator._crt_anim) {
			turretAnimator.SetCrtAnim(na);
			turretAnimator.SetCrtAFrame((baseAnimator._crt_aframe)
					% turretAnimator.GetCrtAnimLength());
			weaponPosX = getWeaponPosXOrientation(getTurretOrientation(), turretAnimator._sprite);
			weaponPosY = getWeaponPosYOrientation(getTurretOrientation(), turretAnimator._sprite);
		}
	}

	/**
	 * Picks the upper-body animation for the current state. Moving states (4, 5, 6, 8, 11) face
	 * the path direction, while the others use the given facing, which is normally the aim
	 * direction.
	 */
	int getTurretAnim(int orientation) {
		switch (state) {
		case 0:
		case 18:
			return isCovered ? Character.A_TURRET_IDLE[orientation]
					: Character.A_TURRET_IDLE[orientation];
		case 2:
			return isCovered ? Character.A_TURRET_COVER_SHOOT[orientation]
					: Character.A_TURRET_SHOOT[orientation];
		case 4:
		case 5:
		case 6:
		case 8:
		case 11:
			return Character.A_TURRET_RUN[getMovementOrientation()];
		case 7:
			return timer < 0 ? Character.A_TURRET_IDLE[getMovementOrientation()]
					: Character.A_TURRET_RUN[getMovementOrientation()];
		case 9:
			return isCovered ? Character.A_TURRET_COVER_AIM[orientation]
					: Character.A_TURRET_AIM[orientation];
		case 10:
			return Character.A_TURRET_MACHINEGUN_SHOOT[orientation];
		case 12:
			return isCovered ? Character.A_TURRET_COVER_RELOAD[orientation]
					: Character.A_TURRET_RELOAD[orientation];
		case 13:
			return isCovered ? Character.A_TURRET_COVER_SHOOT[orientation]
					: Character.A_TURRET_SHOOT[orientation];
		case 15:
			return Character.A_TURRET_COVER_AIM[orientation];
		case 16:
			return Character.A_TURRET_IDLE[orientation];
		default:
			return Character.A_TURRET_IDLE[orientation];
		}
	}

	/**
	 * The height is the base frame rectangle's fourth value minus the turret frame rectangle's
	 * second value, both measured at the same anchor of 100,100.
	 */
	public int getHeight() {
		int height = 0;

		height += GameImpl.sprites[baseAnimator._sprite].RectFrame(
				baseAnimator._crt_aframe, 100, 100, 0)[3]
				- GameImpl.sprites[turretAnimator._sprite].RectFrame(
						turretAnimator._crt_aframe, 100, 100, 0)[1];

		return height;
	}

	/**
	 * Aims at the target whenever something was detected, except on the gun (10) or while heading
	 * to cover or a gun (11), where the stored facing is kept.
	 */
	int getTurretOrientation() {
		if (lastFov != 0 && state != 10 && state != 11) {
			return GameImpl.getOrientation(
					(targetCharacter.posX - posX) >> 8,
					(targetCharacter.posY - posY) >> 8);
		}
		return orientation;
	}

	/**
	 * Uses the next path segment, or the last one at the path end, and falls back to the aim
	 * direction with no path. Tile deltas are shifted to the scale getOrientation gets elsewhere,
	 * so a step of dx 1, dy 0 is passed as 256,0.
	 */
	int getMovementOrientation() {
		int dx = 0, dy = 0;

		if (pathIndex < pathLength - 1) {
			dx = pathX[pathIndex + 1] - pathX[pathIndex];
			dy = pathY[pathIndex + 1] - pathY[pathIndex];
		} else if (pathIndex > 0) {
			dx = pathX[pathIndex] - pathX[pathIndex - 1];
			dy = pathY[pathIndex] - pathY[pathIndex - 1];
		} else
			return getTurretOrientation();
		return GameImpl.getOrientation(dx << 8, dy << 8);
	}

	/**
	 * Paint order is speech text, dying frame, fade clip, legs, torso, sign, shotgun marker,
	 * health bar. Pixel positions go to the animators as is, while text and markers subtract the
	 * camera here.
	 */
	public void draw(SDKGraphics g) {
		if ((flags & 0x10) != 0 && speechMessage != -1) {
			if (state != 17) {
				SDKUtils.setFont(GameImpl.fonts[1]);
			} else {
				SDKUtils.setFont(GameImpl.fonts[0]);
			}
			SDKUtils.getString(speechMessage, GameImpl.string);
			GameImpl.wrapOffsets = SDKUtils.wrapString(GameImpl.string,
					GameImpl.wrapOffsets, 1280, (short) 124);
			SDKUtils.drawWrappedString(
					GameImpl.string,
					GameImpl.wrapOffsets,
					0x1,
					GameImpl.wrapOffsets[0],
					(posX >> 8) - Camera.posX,
					(posY >> 8) - Camera.posY - 27,
					33);
			if (state == 1 && substate != 0) {
				baseAnimator.DrawFrame(g, 297, posX >> 8, posY >> 8);
				return;
			}
		}

		// Death substate 3, reached through state 19 in setState, shows only the fixed corpse
		// frame 297.
		if (state == 1 && substate == 3) {
			baseAnimator.DrawFrame(g, 297, posX >> 8, posY >> 8);
			return;
		}

		// Substate 2 (loot already spawned) and state 17 draw nothing.
		if (state == 1 && substate == 2 || state == 17)
			return;

		// Clips to one side of the fade line with a 3 px gap: the left side when facing above 4,
		// else the right side. For example, at screen x 100 facing 2, the clip is x 103 with width
		// 217.
		if (fadeIn) {
			int x, w;

			if (orientation > 4) {
				x = 0;
				w = fadeInPositionX - Camera.posX - 3;
			} else {
				x = fadeInPositionX - Camera.posX + 3;
				w = 320 - ((fadeInPositionX - Camera.posX) + 3);
			}
			g.setClip(x, 0, w, 240);
		}
		int xx = posX >> 8;
		int yy = posY >> 8;

		baseAnimator.DrawCrtAnim(g, xx, yy);
		if (drawTurret()) {
			turretAnimator.DrawCrtAnim(g, xx, yy);
		}

		// The sign is hidden while the player's combo stealth kill has this enemy as its target.
		if ((isAlertingEnemy() || displaySign) && state != 1) {
			if (!GameImpl.player.canComboStealthKill
					|| !(GameImpl.player.target.enemyTarget == this)) {
				signAnimator.DrawCrtAnim(g, xx, yy - 60);
			}

		}
		if (isOnScreen() && GameImpl.player != null
				&& GameImpl.player.state != 6
				&& state != 1 && state != 17) {
			// The shotgun marker shows frame 14 when canEnemyBeShoot passes from the player's
			// position, else frame 15.
			if (GameImpl.player.getWeponType() == 2
					&& GameImpl.player.isInShotgunShootArea(this)
					&& !GameImpl.player.canStealthKill
					&& !GameImpl.player.canComboStealthKill) {
				if (canEnemyBeShoot(GameImpl.player.posX >> 8,
						GameImpl.player.posY >> 8, posX >> 8,
						posY >> 8, this, GameImpl.player)) {
					GameImpl.sprites[5].DrawFrame(14,
							xx - Camera.posX, yy - Camera.posY, 0);
				} else {
					GameImpl.sprites[5].DrawFrame(15, xx
							- Camera.posX, yy - Camera.posY, 0);
				}
			}
		}

		// health bar once the enemy has lost half its life
		if (GameImpl.playState != 1
				&& GameImpl.gameMode == 1
				&& state != 1
				&& life <= (maxLife >> 1)) {
			GameImpl.FillRect(g, 0x000000, (posX >> 8) - Camera.posX
					- 20, (posY >> 8) - Camera.posY - 55, 40, 5);

			GameImpl.FillRect(g, 0x00FF00,
					((posX >> 8) - Camera.posX) - 18, ((posY >> 8)
							- Camera.posY - 54), (36 * life / maxLife), 3);
		}

		// Restores the full 320x240 clip set for the fade.
		if (fadeIn) {
			g.setClip(0, 0, 320, 240);
		}
	}

	/**
	 * While aiming (13), frame 27 marks the target. During flight the frame follows grenade
	 * bData[1] against thirds of bData[2]: with bData[2] 30, values below 10 give 28, below 20
	 * give 29, else 30.
	 */
	public void drawTargetGrenade(SDKGraphics g) {
		if (state == 13) {
			targetAnimator.DrawCrtAnim(g, endGrenadePosX >> 8,
					endGrenadePosY >> 8);
			targetAnimator.DrawFrame(g, 27,
					endGrenadePosX >> 8, endGrenadePosY >> 8);
		} else if (grenade != null && grenade.isActive()) {
			targetAnimator.DrawCrtAnim(g, endGrenadePosX >> 8,
					endGrenadePosY >> 8);
			if (grenade.bData[1] < grenade.bData[2] / 3) {
				targetAnimator.DrawFrame(g, 28,
						endGrenadePosX >> 8, endGrenadePosY >> 8);
			} else if (grenade.bData[1] < 2 * grenade.bData[2] / 3) {
				targetAnimator.DrawFrame(g, 29,
						endGrenadePosX >> 8, endGrenadePosY >> 8);
			} else
				targetAnimator.DrawFrame(g, 30,
						endGrenadePosX >> 8, endGrenadePosY >> 8);
		}
	}

	/**
	 * The torso is hidden while jumping, while idle in cover, while dying, recoiling or standing
	 * in cover, and in alert substates other than 1. Case 4 with substate 1 falls through to
	 * default and returns true.
	 */
	public boolean drawTurret() {
		if (isJumping)
			return false;

		switch (state) {
		case 0:
		case 18:
			return !isCovered;
		case 1:
		case 14:
		case 16:
			return false;

		case 4: {
			if (substate != 1) {
				return false;
			}
		}
		default:
			break;
		}
		return true;
	}

	/**
	 * Each frame runs the death or recoil handling, then detection, then the reaction to the
	 * detection level, then the per-state logic, then animation, assist broadcast and the timer,
	 * in that order.
	 */
	public void update() {

		// State 17 freezes the enemy completely, including base entity updates.
		if (state == 17)
			return;

		super.update();
		shakerCoolDown--;

		// The fade clip stops 9 frames into any state, or on death.
		if (fadeIn && (timer > 8 || state == 1))
			fadeIn = false;

		if (grenade != null) {
			if (grenade.isActive())
				targetAnimator.UpdateCrtAnim();
			else
				grenade = null;
		}

		// Death: substate 0 plays the death animation, substate 1 waits 20 frames and drops loot,
		// and substate 2 idles. Each returns before detection runs.
		if (state == 1) {
			switch (substate) {
			case 0:
				if (baseAnimator.IsCrtAnimEnded()) {
					substate = 1;
				} else
					baseAnimator.UpdateCrtAnim();
				break;
			case 1:
				if ((++fadeOutCounter) >= 20) {
					GameImpl.spawnLoot(posX, posY);
					substate = 2;
				}
				break;
			}
			return;
		} else if (state == 14) {
			if (baseAnimator.IsCrtAnimEnded()) {
				setState(0);
			} else {
				posX -= GameImpl.X_ORIENTATION_FACTOR[orientation];
				posY -= GameImpl.Y_ORIENTATION_FACTOR[orientation];
			}
			baseAnimator.UpdateCrtAnim();
			return;
		} else if (signAnimator != null)
			signAnimator.UpdateCrtAnim();

		// The player is tested first. Allies are scanned only if the player is not at level 3,
		// skipping allies in states 6 and 9. An ally at level 3 ends the scan and stays the
		// target; the first ally at level 2 is remembered in fovChar.
		int maxFov = 0;
		int fovChar = 0;

		Character tmpc = targetCharacter;

		targetCharacter = GameImpl.player;
		int tmpfov = lastFov;
		int fv = -1;
		// check the player first, then the allies
		if ((lastFov = getFOV()) != 3) {
			for (int j = 0; j < GameImpl.numAllies; j++) {
				if (GameImpl.allies[j].state == 6
						|| GameImpl.allies[j].state == 9)
					continue;

				tmpc = targetCharacter;
				targetCharacter = GameImpl.allies[j];

				if ((fv = getFOV()) == 3) {
					lastFov = fv;
					break;
				}

				if (maxFov != 2 && fv == 2) {
					maxFov = fv;
					fovChar = j;
				}
				targetCharacter = tmpc;
			}
		}

		// If the player is only seen far or not at all, an ally at level 2 takes over as the
		// target.
		if (targetCharacter == GameImpl.player
				&& (lastFov == 0 || lastFov == 1)
				&& maxFov == 2) {
			lastFov = maxFov;
			targetCharacter = GameImpl.allies[fovChar];
		}

		// With nothing detected, a running or shooting enemy turns toward a target within 14080
		// (55 px in fixed point) or starts searching. Cover rolls are re-armed.
		switch (lastFov) {
		case 0:
			if ((state == 5 || state == 2) && !isJumping) {
				if (Utils.Distance(targetCharacter.posX - posX,
						targetCharacter.posY - posY) < 14080) {
					setOrientation(GameImpl.getOrientation(targetCharacter.posX - posX,
							targetCharacter.posY - posY));
				} else {
					setState(9);
				}
			}
			rollForCover = true;
			break;
		// At mid range the choices in order are: alert, grenade, cover roll, then chase when flag
		// 1 is set or the enemy is assisting.
		case 2:
			if (isAlertingEnemy()) {
				setState(4);
			} else if (doThrowGrenade()) {
				throwGrenade(targetCharacter.posX, targetCharacter.posY);
			} else if (state != 13 && grenade == null
					&& state != 10
					&& state != 11) {
				if (!isCovered && rollForCover && doRollForCover()) {
					findAndGoToCover(targetCharacter.posX, targetCharacter.posY);
				} else if (((flags & 1) != 0 || isAssisting)
						&& state != 10
						&& state != 11) {
					destX = targetCharacter.posX;
					destY = targetCharacter.posY;
					setState(5);
				}
			}
			break;
		// At close range, unless already busy or jumping: roll for cover, else aim from cover (15)
		// or wait to shoot (18) while ammo lasts, else reload (12).
		case 3:
			if (isAlertingEnemy()) {
				setState(4);
			} else {
				if (!isJumping
						&& state != 10
						&& state != 11
						&& state != 12
						&& state != 13
						&& state != 2) {
					if (!isCovered && rollForCover && doRollForCover()) {
						findAndGoToCover(targetCharacter.posX,
								targetCharacter.posY);
					} else if (magazine > 0) {
						if (isCovered) {
							if (state != 16)
								setState(15);
						} else
							setState(18);
					} else
						setState(12);
				}
			}
			break;
		}

		switch (state) {
		// Idle keeps facing the aim direction; a stored return point starts a search.
		case 0: {
			int orientation = getTurretOrientation();
			if (orientation != this.orientation)
				setOrientation(orientation);
			if (returnX != -1)
				setState(9);
			break;
		}
		case 1:
			return;
		// shoot already ran in setState(2). isShooting turns on when the turret animation ends,
		// and after class bData[10] more frames the enemy goes idle or, in cover, to cover stand
		// (16).
		case 2:
			if (!isShooting && turretAnimator.IsCrtAnimEnded()) {
				timer = 0;
				isShooting = true;
				turretAnimator.UpdateCrtAnim();
			}
			if (timer > getEnemyClass().bData[10]
					&& isShooting) {
				isShooting = false;
				if (!isCovered) {
					setState(0);
				} else
					setState(16);
			}
			break;
		// Alert: notice animation, then run to the alert point, then the alert animation. After
		// that it activates barracks with class sData[7], spawns the sData[1] script and marks the
		// alert done.
		case 4:
			switch (substate) {
			case 0:
				if (baseAnimator.IsCrtAnimEnded()) {
					substate = 1;
					gotoXY(alertPosX, alertPosY);
					setBaseAnimation();
				}
				break;
			case 1:
				if (updatePath()) {
					substate = 2;
					setBaseAnimation();
				}
				break;
			case 2:
				if (baseAnimator.IsCrtAnimEnded()) {
					GameImpl.activateBarracks(posX >> 8, posY >> 8,
							getEnemyClass().sData[7]);

					hasDoneAlert = true;
					if (sData[1] > 0)
						GameImpl.vm.spawnInstanceByID(sData[1], -1);

					setState(0);
				}
				break;
			}

			break;
		// Chase re-paths toward the target once it is more than 100 px from the current
		// destination.
		case 5:
			if (updatePath()) {
				setState(0);
			} else if (Utils.Distance((destX - targetCharacter.posX),
					(destY - targetCharacter.posY)) >> 8 > 100)
				goToArea(targetCharacter.posX, targetCharacter.posY);
			break;
		// After reaching the return point, the stored point and assisting flag are cleared and the
		// level facing is restored.
		case 6:
			if (updatePath()) {
				returnX = -1;
				returnY = -1;
				isAssisting = false;
				setOrientation(initialOrientation);
				setState(0);
			}
			break;
		// Patrol waits while timer is negative; timer 0 means the wait just ended, so the run
		// animation is set again. For example, pause 30 sets timer to -30, and it reaches 0 30
		// frames later.
		case 7:
			if (waypoints != null && waypoints.length > 0 && timer >= 0) {
				if (timer == 0)
					setBaseAnimation();

				if (updatePath()) {
					// a negative timer makes the enemy wait at the waypoint
					timer = -waypointsPause[waypointIndex];
					setBaseAnimation();

					if ((waypointsFlags[waypointIndex] & 1) != 0
							&& waypointsScripts[waypointIndex] > 0) {
						GameImpl.vm
								.spawnInstanceByID(
										waypointsScripts[waypointIndex], -1);
					}

					// With three waypoints, moving forward from index 2 gives 3, which fails the
					// test, so the index is set back to 2 and sign becomes -1.
					waypointIndex += sign;

					boolean flag = sign > 0 ? waypointIndex < waypoints.length >> 1
							: waypointIndex > -1;

					if (flag) {
						gotoXY(waypoints[waypointIndex << 1],
								waypoints[(waypointIndex << 1) + 1]);
					} else {
						// reverse direction at either end of the route
						waypointIndex = sign > 0 ? (waypoints.length >> 1) - 1
								: 0;
						sign *= -1;

						gotoXY(waypoints[waypointIndex << 1],
								waypoints[(waypointIndex << 1) + 1]);
					}
				}
			}
			break;
		case 8:
			if (updatePath()) {
				setState(9);
			}
			break;
		// Search turns one step every 6 frames. After 48 frames in game mode 1, on a coin flip
		// with a cover spot found, it drops the return point and runs to cover; otherwise it
		// returns. The cover result packs the column in the low byte and the row from bit 16.
		case 9:
			if (timer > 48) {
				int xx = -1;

				if (GameImpl.gameMode == 1
						&& (Utils.randomInt() % 2) == 0
						&& (xx = GameImpl.getCoverPosition(posX, posY,
								targetCharacter.posX, targetCharacter.posY)) != -1) {
					returnX = -1;
					returnY = -1;
					isAssisting = false;
					destX = (xx & 0xFF) * Map.collision_tile_h << 8;
					destY = (xx >> 16) * Map.collision_tile_w << 8;
					setState(11);
				} else {
					setState(6);
				}
			} else if (timer % 6 == 0) {
				setOrientation((orientation + 1) % 8);
			}
			break;
		// The gunner leaves the gun when a target is seen at level 2 or 3 and the gun reports no
		// target; otherwise it is pinned to the gunner seat and the gun's facing.
		case 10:

			if ((lastFov != 0 && lastFov != 1)
					&& !machinegun.searchCharacterTarget()) {
				machinegun = null;
				setState(0);
				break;
			}
			posX = machinegun.getGunnerPositionX();
			posY = machinegun.getGunnerPositionY();
			setOrientation(machinegun.orientation);
			break;
		// A gun whose state is non-zero makes the enemy give up. On arrival it mounts the gun, or
		// without one goes idle facing the target.
		case 11:
			if (machinegun != null && machinegun.state != 0) {
				setState(0);
			} else if (updatePath()) {
				if (machinegun != null) {
					setState(10);
				} else {
					setState(0);
					if (targetCharacter != null)
						setOrientation(GameImpl.getOrientation(targetCharacter.posX - posX,
								targetCharacter.posY - posY));
				}
			}
			break;
		case 12:
			if (turretAnimator.IsCrtAnimEnded()) {
				magazine = getEnemyClass().bData[8];
				setState(0);
			}
			break;
		// The grenade launches when the aim animation ends, from the enemy's position with the
		// negated muzzle y in fixed point, and uses one of the per-enemy grenades in bData[1].
		case 13:
			if (turretAnimator.IsCrtAnimEnded()) {
				grenade = GameImpl.createGrenade(posX, posY, endGrenadePosX,
						endGrenadePosY, -(weaponPosY << 8),
						orientation, 1);

				bData[1]--;
				setState(0);
			}
			targetAnimator.UpdateCrtAnim();
			break;
		// Cover aim (15) shoots after 20 frames; cover stand (16) goes idle after 40; pre-shoot
		// (18) shoots after class bData[11] frames.
		case 15:
			if (timer > 20) {
				setState(2);
			}
			break;
		case 16:
			if (timer > 40) {
				setState(0);
			}
			break;
		case 18:
			if (timer > getEnemyClass().bData[11]) {
				setState(2);
			}
			break;
		}

		updateTurretAnimation();
		baseAnimator.UpdateCrtAnim();

		// On the gun, the torso animates only while the gun is in state 2.
		if (state != 10 || machinegun.state == 2)
			turretAnimator.UpdateCrtAnim();

		// When the detection level changes to 2 or 3, nearby enemies are called within half the
		// class sData[6] radius.
		if (tmpfov != lastFov && lastFov != 0 && lastFov != 1) {
			GameImpl.activateAssist(posX >> 8, posY >> 8,
					targetCharacter.posX >> 8, targetCharacter.posY >> 8,
					getEnemyClass().sData[6] >> 1);
		}

		timer++;
	}

	/**
	 * 25600 is 100 px in fixed point; cover within that of the player or any ally is rejected.
	 */
	public boolean coverNotTooClose(int x, int y) {
		if (GameImpl.player != null
				&& Utils.Distance((x - GameImpl.player.posX),
						(y - GameImpl.player.posY)) < 25600) {
			return false;
		}

		for (int j = 0; j < GameImpl.numAllies; j++) {
			if (Utils.Distance((x - GameImpl.allies[j].posX),
					(y - GameImpl.allies[j].posY)) < 25600) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Cover is accepted only if it passes coverNotTooClose and lies within class sData[3] pixels
	 * of the threat (compared in fixed point). It then starts the move to cover (11).
	 */
	public boolean findAndGoToCover(int enemyX, int enemyY) {
		int xx = GameImpl.getCoverPosition(posX, posY, enemyX, enemyY);
		if (xx != -1) {
			int tx, ty;

			tx = (xx & 0xFF) * Map.collision_tile_h << 8;
			ty = (xx >> 16) * Map.collision_tile_w << 8;

			if (coverNotTooClose(tx, ty)
					&& Utils.Distance((enemyX - tx), (enemyY - ty)) <= (getEnemyClass().sData[3] << 8)) {
				destX = tx;
				destY = ty;
				setState(11);
				return true;
			}
		}
		return false;
	}

	/**
	 * A roll consumes rollForCover, so each re-arm allows one try; bData[2] is the percent chance.
	 */
	public boolean doRollForCover() {
		rollForCover = false;
		return Utils.randomInt() % 100 < bData[2];
	}

	/**
	 * The random range shrinks as the shooter gets closer. For example, sData[3] 150 at 100 px
	 * gives random(75), and a result above accuracy bData[0] of 60, such as 70, misses.
	 */
	public boolean didMiss(int distance) {
		int t = Utils.random(100 - ((getEnemyClass().sData[3] - (distance >> 8)) >> 1));
		if (t > bData[0])
			return true;
		return false;
	}

	/**
	 * Requires flag 4, grenades left, no grenade in flight, and not being on the gun, alerting,
	 * jumping or already aiming one.
	 */
	public boolean doThrowGrenade() {
		if (state != 10
				&& state != 4 && !isJumping
				&& grenade == null
				&& (flags & 4) != 0
				&& bData[1] > 0
				&& state != 13)
			return true;
		return false;
	}

	/**
	 * Only records the target; the throw happens when state 13's aim animation ends.
	 */
	public void throwGrenade(int tx, int ty) {
		endGrenadePosX = tx;
		endGrenadePosY = ty;
		setState(13);
	}

	/**
	 * Takes pixel coordinates. A wall always blocks. Cover blocks only while the enemy is covered
	 * and not exposed by recoil, cover aim or an active shot.
	 */
	public static boolean canEnemyBeShoot(int srcX, int srcY, int dstX,
			int dstY, Enemy enemy, Character player) {
		boolean wall = GameImpl.isSomethingInBetween(srcX, srcY, dstX, dstY, 0);
		boolean cover = GameImpl
				.isSomethingInBetween(srcX, srcY, dstX, dstY, 1);

		if (!wall && !cover)
			return true;
		else if (wall) // a wall
			return false;

		if (enemy.state == 14 || enemy.state == 2 && enemy.isShooting || enemy.state == 15
				|| !enemy.isCovered)
			return true;

		return false;
	}

	/**
	 * Fires one shot at targetCharacter. A hit is absorbed first by the target's cover (when it is
	 * covered and in neither state 2 nor 7), then by other bullet blockers; otherwise it deals
	 * class bData[7] damage.
	 */
	public void shoot() {
		Debug.startTimer(2);
		int destX = targetCharacter.posX;
		int k = targetCharacter.posY + (targetCharacter.weaponPosY << 8);
		magazine--;

		// The sound plays only inside a 640x480 box starting 160,120 px before the camera
		// position.
		boolean ok = Utils.collPointBox(this.posX >> 8, posY >> 8,
				Camera.posX - 160, Camera.posY - 120,
				640, 480);

		if (ok)
			GameImpl.playSound(11);

		boolean miss = didMiss(Utils.Distance((this.posX - targetCharacter.posX),
				(posY - targetCharacter.posY)));

		if (miss) {
			int rnd = Utils.random(15, 25) << 8;
			destX += Utils.random(2) == 0 ? rnd : -rnd;
			rnd = Utils.random(15, 25) << 8;
			k += Utils.random(2) == 0 ? rnd : -rnd;
		}

		if (!miss) {
			boolean destroyed = false;

			if (targetCharacter.isCovered
					&& targetCharacter.state != 2
					&& targetCharacter.state != 7) {
				destroyed = GameImpl.collideBulletWithCover(targetCharacter.posX
						>> 8, targetCharacter.posY >> 8, posX >> 8,
						posY >> 8, true);
			}

			if (!destroyed)
				destroyed = GameImpl.collideBullet(posX >> 8, posY
						>> 8, targetCharacter.posX >> 8,
						targetCharacter.posY >> 8);

			if (!destroyed) {
				int life = targetCharacter.life;
				targetCharacter.getShot(getEnemyClass().bData[7], posX, posY);
				// A blood effect is spawned at the target's torso height only if getShot actually
				// lowered life.
				if (targetCharacter.life != life) {
					XSprite sprite = GameImpl.sprites[targetCharacter.turretAnimator._sprite];

					short f = sprite._aframes_id[sprite._animations_af_offset[targetCharacter.turretAnimator._crt_anim]];

					int h = sprite._fmodules_oy[sprite._frames_fm_offset[f] + 1];

					GameImpl.spawnTempAnimation(targetCharacter.posX,
							targetCharacter.posY + (h << 8),
							8, 16);
				}
			}
		}

		int collidePosX, collidePosY;

		int xy = GameImpl.getCollisionPosition(this.posX >> 8,
				posY >> 8, targetCharacter.posX >> 8, targetCharacter.posY
						>> 8, 0);
		if (xy != -1) {
			collidePosX = (xy & 0xFF) * Map.collision_tile_h << 8;
			collidePosY = (xy >> 16) * Map.collision_tile_w << 8;
		}
		Debug.stopTimer(2);
	}

	/**
	 * Picks the legs animation for the state, cover and facing, then always refreshes the torso so
	 * both stay matched.
	 */
	public void setBaseAnimation() {
		switch (state) {
		case 0:
		case 18:
			if (!isCovered)
				baseAnimator.SetCrtAnim(Character.A_BASE_STAND[orientation]);
			else
				baseAnimator
						.SetCrtAnim(Character.A_BASE_COVER_STAND[orientation]);
			break;
		case 2:
		case 9:
		case 13:
			if (!isCovered)
				baseAnimator.SetCrtAnim(Character.A_BASE_AIM[orientation]);
			else
				baseAnimator
						.SetCrtAnim(Character.A_BASE_COVER_AIM[orientation]);
			break;
		case 4: {
			switch (substate) {
			case 0:
				baseAnimator.SetCrtAnim(A_ENEMY_NOTICE[orientation]);
				break;
			case 1:
				if (isJumping)
					baseAnimator
							.SetCrtAnim(Character.A_JUMP_OVER_COVER[orientation]);
				else
					baseAnimator.SetCrtAnim(Character.A_BASE_RUN[orientation]);
				break;
			case 2:
				baseAnimator.SetCrtAnim(A_ENEMY_ALERT[orientation]);
				break;
			default:
				break;
			}
		}
			break;
		case 5:
		case 6:
		case 8:
		case 11:
			if (isJumping)
				baseAnimator.SetCrtAnim(Character.A_JUMP_OVER_COVER[orientation]);
			else
				baseAnimator.SetCrtAnim(Character.A_BASE_RUN[orientation]);
			break;
		case 7:
			if (isJumping)
				baseAnimator.SetCrtAnim(Character.A_JUMP_OVER_COVER[orientation]);
			else if (timer < 0)
				baseAnimator.SetCrtAnim(Character.A_BASE_STAND[orientation]);
			else
				baseAnimator.SetCrtAnim(Character.A_BASE_RUN[orientation]);
			break;
		case 10:
			baseAnimator.SetCrtAnim(Character.A_BASE_AIM[orientation]);
			break;
		case 12:
			if (!isCovered)
				baseAnimator.SetCrtAnim(Character.A_BASE_AIM[orientation]);
			else
				baseAnimator
						.SetCrtAnim(Character.A_BASE_COVER_AIM[orientation]);
			break;
		case 14:
			baseAnimator.SetCrtAnim(A_ENEMY_RIFLE_BURST[orientation]);
			break;
		case 15:
			baseAnimator.SetCrtAnim(Character.A_BASE_COVER_AIM[orientation]);
			break;
		case 16:
			baseAnimator
					.SetCrtAnim(Character.A_BASE_COVER_STAND[orientation]);
			break;
		}
		updateTurretAnimation();
	}

	/**
	 * Moves one frame along the path and returns true when the path is finished. A gap tile
	 * (collision 1) ahead starts a jump to the next landing tile (15); with none, the path also
	 * counts as finished.
	 */
	public boolean updatePath() {
		if (isJumping) {
			doJump();
			return false;
		}

		if (pathIndex < pathLength - 1) {
			// a gap tile ahead: jump to the next landing tile
			if (Map
					.getCollision(pathY[pathIndex + 1]
							* Map._coll_map_tw + pathX[pathIndex + 1]) == 1) {
				for (int j = pathIndex + 2; j < pathLength; j++) {
					if (Map
							.getCollision(pathY[j] * Map._coll_map_tw
									+ pathX[j]) == 15) {
						jumpLandingX = (pathX[j] * Map.collision_tile_h) << 8;
						jumpLandingY = (pathY[j] * Map.collision_tile_w) << 8;
						jumpPathIndex = j;
						isJumping = true;
						setOrientation(getMovementOrientation());
						setBaseAnimation();
						doJump();
						if (GameImpl.player != null
								&& GameImpl.player.target != null
								&& GameImpl.player.target.enemyTarget == this)
							GameImpl.player.target.refreshLimits();
						return false;
					}
				}
				isJumping = false;
				return true;
			} else if (isStealthKillTarget()) // stand still while targeted by a stealth kill
			{
				return false;
			}

			int dx = pathX[pathIndex + 1] - pathX[pathIndex];
			int dy = pathY[pathIndex + 1] - pathY[pathIndex];

			setOrientation(getMovementOrientation());

			// Class bData[9] is the step in pixels per frame. For example, speed 2 moves 512 per
			// axis in a straight line, while a diagonal step moves 2*179 = 358 per axis.
			byte sp = getEnemyClass().bData[9];
			if (dx * dy != 0) {
				posX += dx * sp * 179;// diagonal step, about 256 * 0.7
				posY += dy * sp * 179;
			} else {
				posX += (dx * sp) << 8;
				posY += (dy * sp) << 8;
			}

			// The tile counts as reached once the pixel position passes that tile's origin along
			// the moving axis.
			if (dx > 0 && ((posX >> 8) > pathX[pathIndex + 1] * Map.collision_tile_h))
				pathIndex++;
			else if (dx < 0
					&& ((posX >> 8) < pathX[pathIndex + 1]
							* Map.collision_tile_h))
				pathIndex++;
			else if (dy > 0
					&& ((posY >> 8) > pathY[pathIndex + 1]
							* Map.collision_tile_w))
				pathIndex++;
			else if (dy < 0
					&& ((posY >> 8) < pathY[pathIndex + 1]
							* Map.collision_tile_w))
				pathIndex++;

			// Cover is re-evaluated after every step so moving past cover updates the pose.
			setCoverState(GameImpl.canCover(posX >> 8, posY >> 8,
					orientation, isCovered));
		} else {
			// An exhausted path is cleared, so a later updatePath returns true at once until
			// gotoXY is called again.
			pathIndex = 0;
			pathLength = 0;
			return true;
		}

		return false;
	}

	/**
	 * After frame 3, each frame closes 1/k of the remaining gap, where k is the number of frames
	 * left. For example, length 10 at frame 5 gives k 4, a quarter of the gap. At the end the
	 * enemy dies if it was killed mid-jump, or else snaps to the landing tile and resumes the path
	 * there.
	 */
	private void doJump() {
		if (baseAnimator.IsCrtAnimEnded()) {
			setCoverState(false);
			if (isDyingAfterJump) {
				setState(1);
			} else {
				posX = jumpLandingX;
				posY = jumpLandingY;
				pathIndex = jumpPathIndex;
				isJumping = false;
				setBaseAnimation();
				if (GameImpl.player != null && GameImpl.player.target != null
						&& GameImpl.player.target.enemyTarget == this) {
					GameImpl.player.target.refreshLimits();
				}
			}
		} else if (baseAnimator._crt_aframe > 3) // move toward the landing point
		{
			int k = baseAnimator.GetCrtAnimLength() - baseAnimator._crt_aframe
					- 1;
			if (k > 0) {
				posX += (jumpLandingX - posX) / k;
				posY += (jumpLandingY - posY) / k;
			} else {
				posX = jumpLandingX;
				posY = jumpLandingY;
			}
		}
	}

	/**
	 * Takes pixel coordinates and converts the start and goal to collision tiles before path
	 * finding.
	 */
	public void gotoXY(int x, int y) {
		// collision values the path finder may pass through
		int[] weights = { 15, 1 };

		pathLength = PathFinder.FindPathOn((posX >> 8)
				/ Map.collision_tile_h, (posY >> 8)
				/ Map.collision_tile_w, x / Map.collision_tile_h, y / Map.collision_tile_w,
				pathX, pathY, weights);
		pathIndex = 0;
	}

	/**
	 * Picks a point offset from the target by (dy, dx) scaled to a random multiple of a third of
	 * class sData[3]. For example, a target 10 px to the right (Distance 2560), sData[3] 150 and
	 * mulX 3 gives destY 150 px above the target.
	 */
	public void goToArea(int x, int y) {
		int dx = posX - x;
		int dy = posY - y;
		int dst = Math.max(1, Utils.Distance(dx, dy));
		int mulX = Utils.random(-3, 3);

		destX = x + (((dy * (getEnemyClass().sData[3] << 8) * mulX) / (3 * dst)));
		destY = y + (((dx * (getEnemyClass().sData[3] << 8) * mulX) / (3 * dst)));

		gotoXY(destX >> 8, destY >> 8);
	}

	/**
	 * Does nothing when the state is unchanged or the enemy is dead, so death is final. The entry
	 * actions below may redirect the requested state before it is stored.
	 */
	public void setState(int state) {
		if (this.state == state || this.state == 1) {
			return;
		}

		timer = 0;
		updateSign();
		isJumping = false;
		// Bit 0x800 is set only for the death animation and cleared on every other change.
		baseAnimator._flags &= ~0x800;

		switch (this.state) {
		case 17:
			setOrientation(initialOrientation);
			break;
		}

		switch (state) {
		case 0:
			// With flag 2 any return to idle becomes patrol.
			if ((flags & 2) != 0)
				state = 7;
			break;
		case 1:
			baseAnimator._flags |= 0x800;
			// The explosion death is used when Character.bigExpl is set, which this consumes, or
			// when the target's target mode is 1.
			if (!Character.bigExpl && targetCharacter.target.mode != 1)
				baseAnimator
						.SetCrtAnim(targetCharacter.isBurst ? A_ENEMY_DIE_RIFLE_BURST[orientation]
								: Character.A_DELTA_ANIM_DIE_RIFLE[orientation]);
			else {

				Character.bigExpl = false;

				baseAnimator
						.SetCrtAnim(Character.A_DELTA_ANIM_DIE_EXPLOSION[orientation]);
			}
			substate = 0;
			if (sData[0] != -1) {
				GameImpl.vm.spawnInstanceByID(sData[0], -1);
			}

			break;
		case 2:
			// In game mode 2 enemies never fire, so shooting becomes idle.
			if (GameImpl.gameMode == 2) {
				state = 0;
			} else {
				isShooting = false;
				shoot();
			}
			break;
		case 4:
			signAnimator.SetCrtAnim(335);
			if (returnX == -1) {
				returnX = posX;
				returnY = posY;
			}
			substate = 0;
			break;
		case 5:
		case 8:
			if (returnX == -1) {
				returnX = posX;
				returnY = posY;
			}
			isAssisting = true;
			goToArea(destX, destY);
			break;
		case 6:
			if (returnX != -1)
				gotoXY(returnX >> 8, returnY >> 8);
			else
				state = 0;
			break;
		case 7:
			if (waypoints != null)
				gotoXY(waypoints[0], waypoints[1]);
			break;
		// Cover states refresh the player's targeting limits, then fall through to reset timer
		// like search.
		case 15:
		case 16:
			if (GameImpl.player != null && GameImpl.player.target != null
					&& GameImpl.player.target.enemyTarget == this) {
				GameImpl.player.target.refreshLimits();
			}
		case 9:
			timer = 0;
			break;
		case 10:
			machinegun.activateMachinegun();
			break;
		case 11:
			gotoXY(destX >> 8, destY >> 8);
			break;
		case 13:
			targetAnimator.SetCrtAnim(1);
			break;
		case 14:
			shakerCoolDown = 10;
			break;
		}
		// From state 19 any change ends in death substate 3 with no objective update; otherwise
		// the state is stored and animated.
		if (this.state != 19)
		{
			this.state = state;
			setBaseAnimation();
		} else {
			this.state = 1;
			substate = 3;
		}

		if (this.state == 1 && substate != 3)
			GameImpl.updateObjectives(1);
	}

	/**
	 * Re-picks animations only on an actual change.
	 */
	public void setOrientation(int orientation) {
		if (this.orientation == orientation)
			return;
		this.orientation = orientation;
		setBaseAnimation();
	}

	/**
	 * Shared class data used here: sData[0] life, [3] close range, [4] mid range, [5] view range,
	 * [6] assist radius, [7] barracks value; bData[6] sprite, [7] damage, [8] magazine, [9] speed,
	 * [10] shot time, [11] pre-shoot wait.
	 */
	public Entity getEnemyClass() {
		return GameImpl.enemyClasses[classId];
	}

	/**
	 * Turns toward the attacker unless jumping. The first damage from full life calls nearby
	 * enemies, at half the class radius if it kills. A death while jumping waits for the landing.
	 * A hit starts recoil when the cooldown allows, and non-burst damage on an alerting enemy
	 * overrides that with the alert.
	 */
	public void takeDamage(int damage, int killerX, int killerY) {
		int begLife = life;
		if (!isJumping)
			setOrientation(GameImpl.getOrientation(killerX - posX, killerY
					- posY));

		life -= damage;

		if (life <= 0) {
			if (GameImpl.gameMode == 1
					&& begLife == maxLife) {
				GameImpl.activateAssist(posX >> 8, posY >> 8, targetCharacter.posX >> 8,
						targetCharacter.posY >> 8,
						getEnemyClass().sData[6] >> 1);
			}

			if (isJumping) {
				isDyingAfterJump = true;
			} else {
				setState(1);
			}

			return;
		}

		if (begLife == maxLife && targetCharacter != null) {
			if (GameImpl.gameMode == 1) {
				GameImpl.activateAssist(posX >> 8, posY >> 8, targetCharacter.posX >> 8,
						targetCharacter.posY >> 8,
						getEnemyClass().sData[6]);
			}
		}

		isAssisting = true;
		rollForCover = true;
		if (damage > 0 && !isJumping && shakerCoolDown <= 0) {
			setState(14);
		}

		if (targetCharacter != null && !targetCharacter.isBurst
				&& isAlertingEnemy()) {
			setState(4);
		}
	}

	/**
	 * Modes 1 and 3 test a 320x240 view, others 640x480, relative to the camera in pixels.
	 */
	public boolean isOnScreen() {
		int xx, yy;

		xx = (posX >> 8) - Camera.posX;
		yy = (posY >> 8) - Camera.posY;

		return GameImpl.gameMode == 1 || GameImpl.gameMode == 3 ? (xx >= 0 && xx <= 320
				&& yy >= 0 && yy <= 240)
				: xx >= 0 && xx <= 640 && yy >= 0 && yy <= 480;
	}

	/**
	 * Speed is halved on entering cover and doubled on leaving. The player's targeting limits are
	 * refreshed if they target this enemy.
	 */
	public void setCoverState(boolean cover) {
		if (isCovered == cover)
			return;
		isCovered = cover;

		speed = isCovered ? speed >> 1 : speed << 1;

		setBaseAnimation();

		if (GameImpl.player != null && GameImpl.player.target != null
				&& GameImpl.player.target.enemyTarget == this)
			GameImpl.player.target.refreshLimits();
	}

	/**
	 * Level 0 forgets the target only if it was the remembered one; levels 2 and 3 remember it;
	 * level 1 leaves the memory unchanged.
	 */
	public void setLastSeenCharacter(int type) {
		if (targetCharacter == lastSeenCharacter
				&& type == 0) {
			lastSeenCharacter = null;
		} else if (targetCharacter != lastSeenCharacter
				&& (type == 3 || type == 2)) {
			lastSeenCharacter = targetCharacter;
		}
	}

	/**
	 * distance is in pixels and is first checked against the class view range sData[5].
	 */
	public boolean isEntityInSight(int destX, int destY, int distance) {
		if (distance > getEnemyClass().sData[5])
			return false;

		// getExtendedOrientation has twice the steps of orientation, so facing is doubled. Up to 2
		// steps either side, also across the wrap from 15 to 0, counts as in sight.
		int diff = Math.abs(GameImpl.getExtendedOrientation(destX - posX, destY - posY)
				- (orientation << 1));
		// For example, facing 7 (doubled to 14) against an extended orientation of 0 gives diff
		// 14, and min(14, 2) = 2 counts as in sight.
		if (Math.min(diff, 16 - diff) <= 2) {
			return true;
		}

		return false;
	}

	/**
	 * True only while the player is in state 2 with a stealth kill ready on this enemy.
	 */
	public boolean isStealthKillTarget() {
		return GameImpl.player != null
				&& GameImpl.player.state == 2
				&& GameImpl.player.canStealthKill
				&& GameImpl.player.target.enemyTarget == this;
	}

	/**
	 * Rates how well the enemy detects targetCharacter. Level 3 is within class sData[3] with a
	 * clear line. Level 2 is within sData[4] with a clear line, or while chasing (5) a remembered
	 * target. Level 1 is visible within sData[5]. Level 0 is anything else.
	 */
	public int getFOV() {
		if (GameImpl.gameMode == 2
				|| targetCharacter == null
				|| targetCharacter.state == 6
				|| targetCharacter.state == 13
				|| targetCharacter.state == 15
				|| !isOnScreen() && targetCharacter != lastSeenCharacter) {
			setLastSeenCharacter(0);
			return 0;
		}

		int distance = Utils.Distance(posX - targetCharacter.posX >> 8, posY
				- targetCharacter.posY >> 8);

		if (distance > getEnemyClass().sData[5]) {
			setLastSeenCharacter(0);
			return 0;
		}

		// Within 50 px the view cone is not needed; farther out an unseen target can only be
		// heard.
		if (distance >= 50
				&& !isEntityInSight(targetCharacter.posX, targetCharacter.posY,
						distance) && !(targetCharacter == lastSeenCharacter)) {
			hearTimer = 30;
			setLastSeenCharacter(0);
			updateSign();
			return 0;
		}

		if (isStealthKillTarget()) {
			hearTimer = 30;
			setLastSeenCharacter(0);
			updateSign();
			return 0;
		}

		if (!isEntityInSight(targetCharacter.posX, targetCharacter.posY,
				distance) && hearTimer > 0) {
			hearTimer--;
			setLastSeenCharacter(0);
			updateSign();
			return 0;
		}

		boolean collideBullet = GameImpl.isVisible(posX >> 8, posY >> 8,
				targetCharacter.posX >> 8, targetCharacter.posY >> 8);

		boolean collideCover = collideBullet;

		// A target crouched behind cover that stops the line of fire, and not shooting, counts as
		// hidden unless it is the remembered target. For example, at 150 px with sData[3] 120 and
		// sData[4] 200, a clear line gives level 2.
		if (collideBullet && targetCharacter.isCovered
				&& targetCharacter.state != 2
				&& GameImpl.collideBulletWithCover(targetCharacter.posX >> 8,
						targetCharacter.posY >> 8, posX >> 8,
						posY >> 8, false)
				&& targetCharacter != lastSeenCharacter) {
			collideCover = true;
		} else
			collideCover = false;

		collideBullet = collideBullet && !collideCover;
		if (distance <= getEnemyClass().sData[3]
				&& collideBullet) {
			setLastSeenCharacter(3);
			return 3;
		} else if (distance <= getEnemyClass().sData[4]
				&& (collideBullet || (state == 5 && targetCharacter == lastSeenCharacter))) {
			setLastSeenCharacter(2);
			return 2;
		} else if (distance <= getEnemyClass().sData[5]
				&& collideBullet) {
			setLastSeenCharacter(1);
			return 1;
		}

		setLastSeenCharacter(0);
		return 0;
	}

	/**
	 * Answers a call for help only when idle, patrolling or searching; takes pixels.
	 */
	public void goAssist(int xx, int yy) {
		if (state == 0 || state == 7 || state == 9) {
			destX = (xx << 8);
			destY = (yy << 8);
			setState(8);
		}
	}

	/**
	 * Takes pixels and stores them as fixed point before heading back.
	 */
	public void returnTo(int xx, int yy) {
		returnX = (xx << 8);
		returnY = (yy << 8);
		setState(6);
	}

	/**
	 * Acts only when the roll exceeds bData[3]. It tries cover first, else moves 50 - bData[3]/4
	 * px straight away from the threat. For example, bData[3] 40 with the threat 80 px away moves
	 * 40 px away from it.
	 */
	public void runFrom(int enemyX, int enemyY) {
		if (Utils.random(100) > bData[3]) {
			if (returnX == -1) {
				returnX = posX;
				returnY = posY;
			}

			if (!findAndGoToCover(enemyX << 8, enemyY << 8)) {
				int tx = enemyX << 8;
				int ty = enemyY << 8;
				int dst = Utils
						.Distance(tx - posX, ty - posY) >> 8;
				int dstFactor = (50 - (bData[3] >> 2));
				if (dst > 0) {
					tx = posX + (((posX - tx) * dstFactor) / dst);
					ty = posY + (((posY - ty) * dstFactor) / dst);
					if (coverNotTooClose(tx, ty)) {
						destX = tx;
						destY = ty;
						setState(11);
					}
				}
			}
		}
	}

	/**
	 * draw clips the enemy at this point until the fade is cleared in update.
	 */
	public void activateFadeIn(int ox, int oy) {
		fadeIn = true;
		fadeInPositionX = ox;
		fadeInPositionY = oy;
	}

	/**
	 * Stores the current spot as the return point and runs to the gunner seat; arrival in state 11
	 * switches to state 10.
	 */
	public void useMachinegun(Machinegun newMg) {
		this.returnX = this.posX;
		this.returnY = this.posY;

		this.destX = newMg.getGunnerPositionX();
		this.destY = newMg.getGunnerPositionY();

		machinegun = newMg;
		setState(11);
	}
}
