package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKString;
import com.ea.vm.XSVMUInvokeInterface;
import java.util.Vector;

public class GameImpl implements SDKGame, ResourceLoader, Constants, IStringConstants, XSVMUInvokeInterface, SpriteConstants, Constants.GameStates {

	public static byte playState;
	public static Character player;
	public static Enemy[] enemies;
	public static AlliedCharacter[] allies;
	public static Entity[] entities;
	public static Machinegun[] machineguns;
	public static AnimatedEntity[] hidingPlaces;
	public static AnimatedEntity[] explodables;
	public static Vector tempEntities;
	static int destructibleDecorators[];
	static int[] staticDecoratorPos = new int[1153];
	static int[] staticDecoratorData = new int[1153];
	static Animator[] decoratorsAnim = new Animator[12];
	static int decoratorsAnimID[] = new int[12];
	static int fixedWeights[] = new int[100];
	static int fixedIdx[] = new int[100];
	static int fixedCount;
	static int dynamicCount;
	static int dynamicWeights[] = new int[50];
	static int dynamicIdx[] = new int[50];
	public static int levels[][];
	public static int currentLevel;
	public static boolean forceCinematicBars = false;
	public static int cinematicBarHeight = 0;
	static XSprite[] sprites;
	public static boolean hideTarget;
	public static int bombingTargets[];
	public static int targetX;
	public static int targetY;
	public static int bombingTargetsAnims[];
	public static byte bombingTargetsFlags[];
	public static int numDestroyedCollisions;
	public static short destroyedCollisionsPosX[] = new short[64];
	public static short destroyedCollisionsPosY[] = new short[64];
	/**
	 * Unit vectors scaled by 256 for orientations 0..7 clockwise from up (179 ≈ 256/√2). Index 8
	 * is a zero vector.
	 */
	public static final int X_ORIENTATION_FACTOR[] = { 0, 179, 256, 179, 0, -179, -256, -179, 0 };
	public static final int Y_ORIENTATION_FACTOR[] = { -256, -179, 0, 179, 256, 179, 0, -179, 0 };
	public static int BULLET_DUST_ANIM[];
	public static int X_ORIENTATION_DX_FACTOR[];
	public static int Y_ORIENTATION_DY_FACTOR[];
	public static final int SHOTGUN_LEFT_LINE_OFFSET_X[] = { -53, 16, 78, 90, 53, -15, -78, -90 };
	public static final int SHOTGUN_RIGHT_LINE_OFFSET_X[] = { 54, 90, 78, 16, -54, -90, -79, -16 };
	public static final int SHOTGUN_LEFT_LINE_OFFSET_Y[] = { -77, -91, -55, 15, 78, 90, 53, -16 };
	public static final int SHOTGUN_RIGHT_LINE_OFFSET_Y[] = { -77, -16, 52, 90, 78, 16, -54, -90 };

	public static void drawShotgunArea(SDKGraphics graphics) {
		if (playState == 0) {
			int posX = (player.posX >> 8) - Camera.posX;
			int posY = (player.posY >> 8) - Camera.posY;
			// Positions are 8.8 fixed point, so >> 8 gives pixels before the camera is subtracted.
			// The offset tables have 8 entries, so orientation must be 0..7 here.
			sprites[10].DrawFrame(Character.F_SHOTGUN_DAMAGE_AREA[player.orientation], posX, posY, 0);
			graphics.setColor(0x990000);
			graphics.drawLine(posX + SHOTGUN_LEFT_LINE_OFFSET_X[player.orientation], posY + SHOTGUN_LEFT_LINE_OFFSET_Y[player.orientation], posX, posY);
			graphics.drawLine(posX + SHOTGUN_RIGHT_LINE_OFFSET_X[player.orientation], posY + SHOTGUN_RIGHT_LINE_OFFSET_Y[player.orientation], posX, posY);
		}
	}

	public static void drawCinematicBars(SDKGraphics graphics) {
		if ((playState == 1) || forceCinematicBars) {
			// The bar grows 3 px per call before drawing: 3, 6, 9, 12, 15, then it stays at 15.
			if (cinematicBarHeight < 13)
				cinematicBarHeight += 3;
			fakeFillRect(graphics, 0, 0, 320, cinematicBarHeight);
			fakeFillRect(graphics, 0, 240 - cinematicBarHeight, 320, cinematicBarHeight);
		}
	}

	public static void drawCDBEntities() {
		int idx;
		clipDecorators(true);
		Utils.QuickSort(fixedWeights, fixedIdx, 0, fixedCount - 1);
		for (idx = 0; idx < fixedCount; idx++)
			drawStaticDecorator(fixedIdx[idx]);
	}

	public static void drawEntities(SDKGraphics graphics) {
		int idx1, idx2;
		XSprite.SetGraphics(graphics);
		setDecoratorsClip(Camera.posX, Camera.posY, 320, 240);
		clipDecorators(false);
		Utils.QuickSort(fixedWeights, fixedIdx, 0, fixedCount - 1);
		clipDynamicEntities();
		Utils.QuickSort(dynamicWeights, dynamicIdx, 0, dynamicCount - 1);
		// Merges two lists sorted by weight, so lower weights are drawn first and end up
		// underneath. On equal weights the dynamic entity goes first, so the static decorator
		// covers it.
		for (idx2 = 0, idx1 = 0; idx2 < fixedCount && idx1 < dynamicCount; ) {
			if (fixedWeights[idx2] < dynamicWeights[idx1])
				drawStaticDecorator(fixedIdx[idx2++]);
			else
				drawDynamicEntity(idx1++, graphics);
		}
		while (idx2 < fixedCount)
			drawStaticDecorator(fixedIdx[idx2++]);
		while (idx1 < dynamicCount)
			drawDynamicEntity(idx1++, graphics);
	}

	public static void drawDynamicEntity(int idx, SDKGraphics graphics) {
		// Each entry packs a single-bit class id in the low 16 bits and the index into that
		// class's array in the high 16 bits. Ids not listed draw nothing.
		int classId = dynamicIdx[idx] & 0xffff;
		int objIndex = (dynamicIdx[idx] >> 16) & 0xffff;
		switch (classId) {
		case 1:
			player.draw(graphics);
			break;
		case 2:
			enemies[objIndex].draw(graphics);
			break;
		case 4:
			entities[objIndex].draw(graphics);
			break;
		case 8:
			((Entity)tempEntities.elementAt(objIndex)).draw(graphics);
			break;
		case 16:
			allies[objIndex].draw(graphics);
			break;
		case 32:
			machineguns[objIndex].draw(graphics);
			break;
		case 64:
			hidingPlaces[objIndex].draw(graphics);
			break;
		case 128:
			explodables[objIndex].draw(graphics);
			break;
		}
	}

	public static void drawStaticDecorator(int idx) {
		// Positions are packed world pixels, with x in the low and y in the high 16 bits. Data
		// packs sprite set, frame and flags in bytes 0, 1 and 2. Flag 0x10 hides the decorator.
		int		posX = staticDecoratorPos[idx] & 0xffff;
		int		posY = (staticDecoratorPos[idx] >> 16) & 0xffff;

    	if (isDecoratorAnimated(idx)) {
			// Animated decorators draw through the first of the 12 animator slots whose id
			// matches, and nothing is drawn if none matches. The animation advances only when it
			// is drawn.
			if ((((staticDecoratorData[idx] >> 16) & 0xff) & 0x10) == 0)
				for (int i = 0; i < 12; i++) {
					if (decoratorsAnimID[i] == idx) {
						decoratorsAnim[i].DrawCrtAnim(XSprite._g, posX, posY);
						decoratorsAnim[i].UpdateCrtAnim();
						return;
					}
				}
			return;
		} else {
			int spriteSet = (staticDecoratorData[idx] >> 0) & 0xff;
			int frame = (staticDecoratorData[idx] >> 8) & 0xff;
			int flags = (staticDecoratorData[idx] >> 16) & 0xff;
			// Destructible decorators take their frame from the table entry found by sprite set
			// and frame. idx is reused for that entry, which spans four ints.
			if ((flags & 0x40) != 0) {
				idx = getDestructibleArrayIndex(spriteSet, frame);
				if (idx == -1)
					return;
				sprites[spriteSet].DrawFrame(destructibleDecorators[4 * idx + 2], posX - Camera.posX, posY - Camera.posY, flags);
			} else if ((flags & 0x10) == 0)
				sprites[spriteSet].DrawFrame(frame, posX - Camera.posX, posY - Camera.posY, flags);
		}
	}

	public static void drawFireRange(SDKGraphics graphics) {
		int i, k;

		if ((currentLevel != 7) && (currentLevel != 8))
			return;
		for (i = 0; i < 12; i++) {
			if (decoratorsAnim[i] != null) {
				int posX = staticDecoratorPos[decoratorsAnimID[i]] & 0xffff;
				int posY = (staticDecoratorPos[decoratorsAnimID[i]] >> 16) & 0xffff;
				int colors[] = { 0xAACC22, 0x95AC27, 0x7F8C2D, 0x696B33, 0x534A39 };
				for (k = 0; k < 5; k++) {
					graphics.setColor(colors[k]);
					// Five ellipses of 160x80 centred 5 px above the decorator, each inset 1 px
					// per side in a darker colour.
					graphics.drawArc(posX - Camera.posX - 80 + k * 1, posY - Camera.posY - 40 -5 + k * 1, 160 - k * 2 * 1,
							80 - k * 2, 0, 360);
				}
			}
		}
	}

    private void drawBombingTarget(SDKGraphics graphics) {
		int	idx;

		if (hideTarget)
			return;
		XSprite.setTempDrawScaled(false);
		sprites[5].DrawFrame(24, targetX >> 8, targetY >> 8, 0);
		// Bit 16 of level entry 6 hides the markers. Anim pairs are 8.8 screen coordinates drawn
		// without the camera; target pairs are world pixels. In state 2 the marker switches to
		// frame 22 when the crosshair is within 20 px.
		if (!Utils.isFlagSet(levels[currentLevel][6], 16) && bombingTargetsFlags != null && bombingTargetsAnims != null)
			for (idx = 0; idx < bombingTargetsAnims.length >> 1; idx++)
				if (bombingTargetsFlags[idx] == 1)
					sprites[5].DrawFrame(0, bombingTargetsAnims[2 * idx] >> 8, bombingTargetsAnims[2 * idx + 1] >> 8, 0);
				else if (bombingTargetsFlags[idx] == 2)
					if (Utils.Distance((targetX >> 8) - (bombingTargets[2 * idx] - Camera.posX),
							(targetY >> 8) - (bombingTargets[2 * idx + 1] - Camera.posY)) > 20)
						sprites[5].DrawFrame(21, bombingTargets[2 * idx] - Camera.posX,
								bombingTargets[2 * idx + 1] - Camera.posY, 0);
					else
						sprites[5].DrawFrame(22, bombingTargets[2 * idx] - Camera.posX,
								bombingTargets[2 * idx + 1] - Camera.posY, 0);
				else if (bombingTargetsFlags[idx] == 3)
					sprites[5].DrawFrame(1, bombingTargets[2 * idx] - Camera.posX,
							bombingTargets[2 * idx + 1] - Camera.posY, 0);
		XSprite.restoreDrawScaled();
	}

	private void clearScreen(SDKGraphics graphics, int color) {
		graphics.setClip(0, 0, 320, 240);
		graphics.setColor(color);
		graphics.fillRect(0, 0, 320, 240);
	}

	/**
	 * Formats seconds as MM:SS, so 125 gives 02:05. 100 minutes or more give extra digits.
	 */
	public static void convertTimeIntoString(int time, SDKString string) {
		int minutes, seconds;

		string.setLength(0);
		minutes = time / 60;
		seconds = time % 60;
		if (minutes < 10)
			string.append("0");
		string.append(minutes);
		string.append(":");
		if (seconds < 10)
			string.append("0");
		string.append(seconds);
	}

    public static boolean destroyCollisionAndSavePos(int x, int y)
	{
		// The position is recorded even when nothing is destroyed. Only 64 entries fit, so
		// numDestroyedCollisions must stay below 64.
		destroyedCollisionsPosX[numDestroyedCollisions] = (short)x;
		destroyedCollisionsPosY[numDestroyedCollisions] = (short)y;
		numDestroyedCollisions++;
		return destroyCollision(x, y);
	}

    public static boolean destroyCollision(int x, int y)
	{
		boolean destroyed = false;
		// Flood fill in pixel coordinates: a type 3 tile becomes 15 (passable), and its four
		// neighbours one tile away are tried. Marking before recursing stops revisits. Depth grows
		// with the size of the connected region. Returns true only when the starting tile was type
		// 3.
		if (Map.getCollisionAt(x, y) == 3)
		{
			Map.setCollisionAt(x, y, 15);
			destroyCollision(x - Map.collision_tile_w, y);
			destroyCollision(x + Map.collision_tile_w, y);
			destroyCollision(x, y - Map.collision_tile_h);
			destroyCollision(x, y + Map.collision_tile_h);
			destroyed = true;
		}
		return destroyed;
	}

    public static boolean isCollisionPassable(int x, int y) {
		return Map.getCollisionAt(x, y) == 15;
	}

    public static boolean isCollisionCover(int x, int y)
	{
		return Map.getCollisionAt(x, y) == 1;
	}

    // Walks the tile line from (x1, y1) to (x2, y2); returns (y << 16) | x of the first tile of the given type, or -1
    public static int getFirstCollision(int x1, int y1, int x2, int y2, int type)
	{
		// Bresenham walk in tile units. i tracks y * _coll_map_tw + x, so each step costs one add.
		// The start tile is tested first, and the end tile is tested before the stop check, so
		// both ends are included.
		int x = x1;
		int y = y1;
		int dx = x2 - x1;
		int dy = y2 - y1;
		int dx2 = dx > 0 ? 1 : (dx < 0 ? -1 : 0);
		int dy2 = dy > 0 ? 1 : (dy < 0 ? -1 : 0);
		int i = y * Map._coll_map_tw + x;
		int i2 = dy2 * Map._coll_map_tw;
		int longest = Math.abs(dx);
		int shortest = Math.abs(dy);
		if(longest > shortest)
		{
			int numerator = shortest - longest;
			for(;;)
			{
				if(Map.getCollision(i) == type)
				{
					return (y << 16) | x;
				}
				else if(x == x2)
				{
					return -1;
				}
				// The numerator starts at shortest - longest, so the minor axis steps once every
				// longest / shortest major steps. For example, dx = 4 and dy = 2 step y on the
				// second and fourth x steps.
				if(numerator >= 0)
				{
					numerator -= longest;
					y += dy2;
					i += i2;
				}
				x += dx2;
				numerator += shortest;
				i += dx2;
			}
		}
		else
		{
			// Mirror of the branch above with y as the major axis. It is also taken when |dx| ==
			// |dy|; a zero-length line checks only the start tile.
			int numerator = longest - shortest;
			for(;;)
			{
				if(Map.getCollision(i) == type)
				{
					return (y << 16) | x;
				}
				else if(y == y2)
				{
					return -1;
				}
				if(numerator >= 0)
				{
					numerator -= shortest;
					x += dx2;
					i += dx2;
				}
				y += dy2;
				numerator += longest;
				i += i2;
			}
		}
    }

    public static int getCoverPosition(int x1, int y1, int x, int y)
	{
		// (3 * x1 + x) >> 10 is the point a quarter of the way from (x1, y1) to (x, y), turned
		// from 8.8 fixed point into pixels. For example, x1 = 256 * 100 and x = 256 * 140 give
		// 110.
		int p = findColision((3 * x1 + x) >> 10, (3 * y1 + y) >> 10, 24, 1);
		if(p == -1)
		{
			return -1;
		}
		// From the cover tile, walk away from the (x, y) tile to the first passable tile beyond
		// the cover.
		return findCoverLimit((x >> 8) / Map.collision_tile_h, (y >> 8)/ Map.collision_tile_w, p & 0xFF, p >> 16);
    }

    public static int findColision(int x, int y, int range, int collision)
	{
		int h = x / Map.collision_tile_h;
		int w = y / Map.collision_tile_w;
		int z = w * Map._coll_map_tw + h;
		int signum = -1;
		for (int i = 1; i < range; i++)
		{
			for (int j = 1; j < i; j++)
			{
				z = (w + signum * j) * Map._coll_map_tw + h;
				if ((z < Map._coll_map_size)
						&& Map.getCollision(z) == collision)
				{
					return ((w + signum * j) << 16) | h;
				}
				z = (w + signum * (i - 1)) * Map._coll_map_tw + (h + signum * j);
				if ((z < Map._coll_map_size)
						&& Map.getCollision(z) == collision)
				{
					return ((w + signum * (i - 1)) << 16) | (h + signum * j);
				}
			}

			h += signum * (i - 1);
			w += signum * (i - 1);
			signum = -signum;
		}
		return -1;
	}

	private static int findCoverLimit(int x1, int y1, int x, int y)
	{
		int h = x > x1 ? 1 : (x < x1 ? -1 : 0);
		int w = y > y1 ? 1 : (y < y1 ? -1 : 0);

		// Looks at most 9 tiles past the cover.
		for (int i = 1; i < 10; i++)
		{
			int	tempX = x + h * i;
			int	tempY = y + w * i;
			if (Map.getCollision(tempY * Map._coll_map_tw + tempX) == 15)
				return (tempY << 16) | tempX;
		}
		return -1;
	}

    public static boolean isSomethingInBetween(int x1, int y1, int x2, int y2, int type)
	{
		return getFirstCollision(x1 / Map.collision_tile_h, y1 / Map.collision_tile_w, x2 / Map.collision_tile_h, y2 / Map.collision_tile_w, type) != -1;
	}

	/**
	 * For orientation 0 (up) this holds when targety <= y. Orientation 8 makes it always true.
	 */
	public static boolean isInSight(int x, int y, int orientation, int targetx, int targety) {
		// True when the target lies in the half-plane in front of (x, y) for the given orientation
		return Y_ORIENTATION_FACTOR[orientation] * (targety - y) >= -(X_ORIENTATION_FACTOR[orientation] << 1) * (targetx - x);
	}

	public static boolean isVisible(int x1, int y1, int x2, int y2) {
		// Tile type 0 blocks sight; collideBullet uses the same test.
		return getFirstCollision(x1 / Map.collision_tile_h, y1 / Map.collision_tile_w, x2 / Map.collision_tile_h, y2 / Map.collision_tile_w, 0) == -1;
	}

	public static boolean collideBullet(int x1, int y1, int x2, int y2)
	{
		int longest = getFirstCollision(x1 / Map.collision_tile_h, y1 / Map.collision_tile_w, x2 / Map.collision_tile_h, y2 / Map.collision_tile_w, 0);
		if(longest == -1)
		{
			return false;
		}
		return true;
    }

    public static boolean collideBulletWithCover(int x1, int y1, int x2, int y2, boolean decalEffect)
    {
		int x1_t = x1 / Map.collision_tile_h;
		int y1_t = y1 / Map.collision_tile_w;
		int x2_t = x2 / Map.collision_tile_h;
		int y2_t = y2 / Map.collision_tile_w;
		int collision = getFirstCollision(x1_t, y1_t, x2_t, y2_t, 1);
		if (collision == -1)
			return false;

		int x3_t = collision & 0xFFFF;
		int y3_t = (collision >> 16) & 0xFFFF;
		// Cover only stops the bullet when the shooter is within 2 tiles of the hit tile on at
		// least one axis.
		if (Math.abs(y3_t - y1_t) > 2 && Math.abs(x3_t - x1_t) > 2)
			return false;
		// Cover must form an unbroken vertical line at the hit column from the shooter's row, or a
		// horizontal line along the hit row from the shooter's column. Dust spawns 2 tiles above
		// the hit tile, in 8.8 fixed point, chosen by travel direction.
		if (isCoverLine(x3_t, y1_t, x3_t, y3_t))
		{
			// animation
			if (decalEffect)
				spawnTempAnimation(x3_t * Map.collision_tile_h << 8, ((y3_t - 2) * Map.collision_tile_w) << 8, 8, BULLET_DUST_ANIM[getBulletOrientation(x2_t, y2_t, x1_t, y1_t)]);
			return true;
		}
		else if (isCoverLine(x1_t, y3_t, x3_t, y3_t)) {
			// animation
			if (decalEffect)
				spawnTempAnimation(x3_t * Map.collision_tile_h << 8, (((y3_t - 2) * Map.collision_tile_w) << 8), 8, BULLET_DUST_ANIM[getBulletOrientation(x2_t, y2_t, x1_t, y1_t)]);
			return true;
		}
		return false;
    }

	public static boolean isCoverLine(int x1, int y1, int x2, int y2)
	{
		int tmp;

		// Endpoints are sorted so the walk runs forward. The line must be axis-aligned, since with
		// x1 != x2 only row y1 is checked.
		if (x1 > x2)
		{
			tmp = x1;
			x1 = x2;
			x2 = tmp;
		}
		if (y1 > y2)
		{
			tmp = y1;
			y1 = y2;
			y2 = tmp;
		}
		int i = y1 * Map._coll_map_tw + x1;
		if (x1 == x2)
		{
			for (int j = y1; j <= y2; j++)
			{
				if (Map.getCollision(i) != 1)
					return false;
				i += Map._coll_map_tw;
			}
		}
		else
		{
			for (int j = x1; j <= x2; j++)
			{
				if (Map.getCollision(i) != 1)
					return false;
				i++;
			}
		}
		return true;
	}

    public static int getBulletOrientation(int x1, int y1, int x2, int y2)
	{
		// Direction from (x2, y2) to (x1, y1).
		return getOrientation(x1 - x2, y1 - y2);
	}

	public static boolean canCover(int x, int y, int orientation, boolean tooClose)
	{
		if (!tooClose)
		{
			int	h = x / Map.collision_tile_h;
			int	z = (y / Map.collision_tile_w) * Map._coll_map_tw + h;
			int firstStep = X_ORIENTATION_DX_FACTOR[orientation] + Y_ORIENTATION_DY_FACTOR[orientation] * Map._coll_map_tw;
			for (int i = 0; i < 2; i++)
			{
				z += firstStep;
				if (z > 0 && z < Map._coll_map_size && Map.getCollision(z) == 1)
					return true;
			}
		}
		else
		{
			// Close range: scans the 5x5 block of tiles around the position for cover.
			int h = (x / Map.collision_tile_h) - 2;
			int z = ((y / Map.collision_tile_w) - 2) * Map._coll_map_tw + h;
			int range = 4;
			for (int i = 0; i <= range; i++)
			{
				for (int j = 0; j <= range; j++)
				{
					if (z + j > 0 && z + j < Map._coll_map_size && Map.getCollision(z + j) == 1)
						return true;
				}
				z += Map._coll_map_tw;
			}
		}
		return false;
	}

    public static int getCollisionPosition(int x1, int y1, int x2, int y2, int collision)
    {
    	return getFirstCollision(x1 / Map.collision_tile_h, y1 / Map.collision_tile_w, x2 / Map.collision_tile_h, y2 / Map.collision_tile_w, collision);
    }

	static int getOrientation(int x, int y)
	{
		int sol = 0;
		int norm = Utils.Distance(x, y);
		if (norm > 0)
		{
			// cos is the upward share scaled by 256, since screen y grows down. Eight sectors run
			// clockwise from 0 = up; 97 and 237 are near 256 sin 22.5° and 256 cos 22.5°. For
			// example, (10, 0) gives cos 0 with x > 0, so 2. A zero vector gives 0.
			int cos = (-y << 8) / norm;
			if (cos < 97 && cos > -97 && x > 0)
				sol = 2;
			else if (cos < 97 && cos > -97 && x < 0)
				sol = 6;
			else if (cos <= -237)
				sol = 4;
			else if (cos >= 237)
				sol = 0;
			else if (cos >= 97 && cos < 237 && x > 0)
				sol = 1;
			else if (cos >= 97 && cos < 237 && x < 0)
				sol = 7;
			else if (cos <= -97 && cos > -237 && x > 0)
				sol = 3;
			else if (cos <= -97 && cos > -237 && x < 0)
				sol = 5;
		}
		return sol;
	}

	static int getExtendedOrientation(int x, int y)
	{
		int sol = 0;
		int norm = Utils.Distance(x, y);
		if (norm > 0)
		{
			// Same scheme with 16 sectors clockwise from 0 = up. 49, 140, 212 and 250 are near 256
			// sin of 11.25°, 33.75°, 56.25° and 78.75°.
			int cos = (-y << 8) / norm;
			if (cos > -49 && cos < 49 && x > 0)
				sol = 4;
			else if (cos > -49 && cos < 49 && x < 0)
				sol = 12;
			else if (cos <= -250)
				sol = 8;
			else if (cos >= 250)
				sol = 0;
			else if (cos >= 49 && cos < 140 && x > 0)
				sol = 3;
			else if (cos >= 140 && cos < 212 && x > 0)
				sol = 2;
			else if (cos >= 212 && cos < 250 && x > 0)
				sol = 1;
			else if (cos >= 49 && cos < 140 && x < 0)
				sol = 13;
			else if (cos >= 140 && cos < 212 && x < 0)
				sol = 14;
			else if (cos >= 212 && cos < 250 && x < 0)
				sol = 15;
			else if (cos <= -49 && cos > -140 && x > 0)
				sol = 5;
			else if (cos <= -140 && cos > -212 && x > 0)
				sol = 6;
			else if (cos <= -212 && cos > -250 && x > 0)
				sol = 7;
			else if (cos <= -49 && cos > -140 && x < 0)
				sol = 11;
			else if (cos <= -140 && cos > -212 && x < 0)
				sol = 10;
			else if (cos <= -212 && cos > -250 && x < 0)
				sol = 9;
		}
		return sol;
	}

    static void FillRect(SDKGraphics g, int color, int x, int y, int w, int h)
    {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	public static void fakeFillRect(SDKGraphics g, int x, int y, int w, int h)
	{
		int i;

		g.setClip(x, y, w, h);
		g.setColor(0x000000);
		// Diagonal lines two pixels apart, under the clip, paint about half the pixels black.
		// Starting at x - h lets them reach the lower-left corner. The clip is then set to the
		// full 320x240 screen, not to any earlier clip.
		for (i = x - h; i < w; i += 2)
			g.drawLine(i, y, w, y + w - i);
		g.setClip(0, 0, 320, 240);
	}

}
