package com.ea.game;

import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKImage;
import com.ea.sdk.SDKInputStream;

import java.io.IOException;

/**
 * The level map: the tile map drawn as the background and the collision map that movement,
 * bullets, cover and path finding query. Everything is static; GameImpl loads one level at a time.
 *
 * Both maps are archive entries of the same form: s16 columns, s16 rows, then columns × rows
 * bytes, row by row. A tile byte is a frame of sprite 6, 0xFF for none. A collision byte holds
 * one 4-bit value: 0 blocks bullets and walking, 1 is cover, 2 pass, 3 destructible, 15 free.
 *
 * Sizes are in pixels at the current scale: 32-pixel tiles and 8-pixel collision cells, or half
 * that in game mode 2, which draws the world at half size.
 */
public class Map {
	public static byte[] _coll_map;
	public static int _coll_map_tw;
	public static int _coll_map_th;
	public static int _coll_map_size;
	public static int collision_tile_w = Constants.COLLISION_WIDTH;
	public static int collision_tile_h = Constants.COLLISION_HEIGHT;

	/** Tile frames, row by row. */
	public static byte[] _map;
	public static int _map_w;
	public static int _map_h;
	public static int[] _tilePalette;
	public static int[] _CDB_regions;
	public static SDKImage _imgBB;
	public static SDKGraphics _gBB;

	/** The background must be drawn anew. */
	public static boolean _bResetCDB;
	/** Fill the screen black under the tiles (cave levels). */
	public static boolean fillTile;
	public static boolean useSmallCDB;
	public static boolean useLights;

	private static int _map_tw;
	private static int _map_th;
	private static int tile_w = Constants.TILE_WIDTH;
	private static int tile_h = Constants.TILE_HEIGHT;

	/**
	 * Drops the previous level's maps and picks the scale of the current game mode.
	 */
	public static void Init() {
		int shift = GameImpl.gameMode == 2 ? 1 : 0;
		tile_w = Constants.TILE_WIDTH >> shift;
		tile_h = Constants.TILE_HEIGHT >> shift;
		collision_tile_w = Constants.COLLISION_WIDTH >> shift;
		collision_tile_h = Constants.COLLISION_HEIGHT >> shift;
		_map = null;
		_map_tw = _map_th = _map_w = _map_h = 0;
		_coll_map = null;
		_coll_map_tw = _coll_map_th = _coll_map_size = 0;
		_bResetCDB = true;
	}

	public static void LoadCollisionMap(int resId) throws IOException {
		SDKInputStream in = new SDKInputStream(resId);
		_coll_map_tw = in.readShort();
		_coll_map_th = in.readShort();
		_coll_map_size = _coll_map_tw * _coll_map_th;
		_coll_map = new byte[_coll_map_size];
		in.read(_coll_map);
		in.close();
		for (int i = 0; i < _coll_map_size; i++)
			_coll_map[i] &= Constants.COLLISION_BIT_MASK;
	}

	public static void LoadTileMap(int resId) throws IOException {
		SDKInputStream in = new SDKInputStream(resId);
		_map_tw = in.readShort();
		_map_th = in.readShort();
		_map = new byte[_map_tw * _map_th];
		in.read(_map);
		in.close();
		_map_w = _map_tw * tile_w;
		_map_h = _map_th * tile_h;
	}

	/**
	 * The collision value of cell idx (row * _coll_map_tw + column); 0, blocking, outside the map.
	 */
	public static int getCollision(int idx) {
		if (_coll_map == null || idx < 0 || idx >= _coll_map_size)
			return 0;
		return _coll_map[idx];
	}

	/**
	 * The collision value at pixel (x, y); 0, blocking, outside the map.
	 */
	public static int getCollisionAt(int x, int y) {
		if (x < 0 || y < 0 || x / collision_tile_w >= _coll_map_tw || y / collision_tile_h >= _coll_map_th)
			return 0;
		return getCollision(y / collision_tile_h * _coll_map_tw + x / collision_tile_w);
	}

	public static void setCollisionAt(int x, int y, int value) {
		if (_coll_map == null || x < 0 || y < 0 || x / collision_tile_w >= _coll_map_tw || y / collision_tile_h >= _coll_map_th)
			return;
		_coll_map[y / collision_tile_h * _coll_map_tw + x / collision_tile_w] = (byte) value;
	}

	/**
	 * No back buffer is kept: CDB_Draw draws the background straight to the screen each frame.
	 */
	public static void InitBackBuffer() {
		_bResetCDB = true;
	}

	public static void CDB_Update() {
		_bResetCDB = false;
	}

	/**
	 * Draws the tiles under the camera, then the background decorators.
	 */
	public static void CDB_Draw(SDKGraphics g) {
		XSprite.SetGraphics(g);
		// drawGame sets the scaled mode only after this call; mode 2 keeps only the scaled images.
		XSprite.setTempDrawScaled(GameImpl.gameMode != 1);
		XSprite tiles = GameImpl.sprites[6];
		if (fillTile || _map == null || tiles == null) {
			g.setColor(0);
			g.fillRect(0, 0, Constants.SCR_W, Constants.SCR_H);
		}
		if (_map != null && tiles != null) {
			int c0 = Math.max(0, Camera.posX / tile_w);
			int r0 = Math.max(0, Camera.posY / tile_h);
			int c1 = Math.min(_map_tw - 1, (Camera.posX + Constants.SCR_W - 1) / tile_w);
			int r1 = Math.min(_map_th - 1, (Camera.posY + Constants.SCR_H - 1) / tile_h);
			for (int r = r0; r <= r1; r++) {
				for (int c = c0; c <= c1; c++) {
					int frame = _map[r * _map_tw + c] & 0xFF;
					if (frame != 0xFF)
						tiles.DrawFrame(frame, c * tile_w - Camera.posX, r * tile_h - Camera.posY, 0);
				}
			}
		}
		GameImpl.setDecoratorsClip(Camera.posX, Camera.posY, Constants.SCR_W, Constants.SCR_H);
		GameImpl.drawCDBEntities();
		XSprite.restoreDrawScaled();
	}

	public static void clearRegions() {
		_CDB_regions = null;
	}
}
