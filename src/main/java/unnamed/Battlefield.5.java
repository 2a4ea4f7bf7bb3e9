/*
 * Holds the battlefield's cells in parallel per-cell arrays, indexes them with a two-axis kd-tree
 * over their packed coordinates, and gathers the cells whose drawn bounds meet the view into a
 * capped list of cell indices and sort keys. Cells are drawn from their layer frames, through a
 * frame swap table, or through one of twelve live animation slots, depending on flag bits in
 * cellInfo. The rest is tile-grid work on TileMap: a Bresenham line walk that stops at the first
 * tile of a type, a square-spiral search, straight-run checks, a recursive flood fill that turns
 * type 3 tiles into 15, and eight- and sixteen-way direction bucketing. beginTraversal reads the
 * tree built by buildKdTree and the rectangles set by setViewport, so both must be in place first.
 */
package unnamed;
import java.util.Vector;

public final class Battlefield {

	/**
	 * Capacity of cellCoords, cellInfo and nodeDepths, the per-cell arrays the kd-tree indexes.
	 */
	private static final int MAX_NODES = 1153;

	/**
	 * Capacity of queueA and queueB; enqueue drops any pair past this count.
	 */
	private static final int MAX_NODE_CHILD = 50;

	/**
	 * Capacity of entryX and entryY; collectNode stops adding once pendingCount reaches it, so a
	 * crowded view keeps only the first 100 cells found in traversal order.
	 */
	private static final int MAX_NODE_INSPECT_QUEUE = 100;

	public static byte borderStyle;

	public static byte mode;

	public static Building[] mines;

	private static Effect[] effects;

	public static Entity[] entities;

	public static Entity[] crates;

	public static Building[] bases;

	public static Building[] towers;

	private static Vector buildings;

	public static int unitCount;

	public static int frameCounter;

	// groups of 4 ints: layer, frame, replacement frame, unused here
	private static int[] spawnTable;

	/**
	 * Per-cell value that collectNode uses as the sort key for cells whose type byte is 0;
	 * swapNodes keeps it with its cell.
	 */
	private static short[] flagIndices;

	private static int nodeCount;

	// kd-tree nodes: split value << 1 | axis, or cell index << 1 | axis for leaves
	private static short[] aiTable;

	// kd-tree children: left | right << 16, 0 for leaves
	private static int[] buffer2;

	// per cell: y << 16 | x
	private static int[] cellCoords = new int[MAX_NODES];

	// per cell: sort type << 24 | flags << 16 | frame << 8 | layer
	private static int[] cellInfo = new int[MAX_NODES];

	/**
	 * Twelve live animation slots, parallel to activeIds; a pinned cell is drawn and bounded
	 * through the slot whose id equals its cell index.
	 */
	private static Animation[] activeUnits = new Animation[12];

	private static int[] activeIds = new int[12];

	private static short[] nodeDepths = new short[MAX_NODES];

	/**
	 * entryX holds sort keys and entryY the matching cell indices collected by collectNode;
	 * pendingCount counts the filled entries.
	 */
	private static int[] entryX = new int[100];

	private static int[] entryY = new int[100];

	private static int pendingCount;

	private static int drawCount;

	/**
	 * queueA and queueB are filled in step by enqueue, with its second argument in queueA and its
	 * first in queueB.
	 */
	private static int[] queueA = new int[50];

	private static int[] queueB = new int[50];

	/**
	 * viewRect is the exact view; rangeHigh is built from it with a margin of 100 and is used for
	 * the coarse tree pass.
	 */
	private static int[] viewRect = new int[4];

	private static int[] rangeHigh = new int[4];

	private static int[] nodeBounds = new int[4];

	private static boolean loaded;

	public static boolean flipped;

	public static long lastTickTime;

	private static Player player;

	private static Enemy enemy;

	private static int[] scratch = new int[2];

	public static com.ea.sdk.g fontBuffer = new com.ea.sdk.g(64, 0);

	private static long lastTick;

	public static boolean aiEnabled = false;

	public static short[] hudValues = new short[6];

	private static Animation cursorNode;

	static Layer[] layers;

	private static int animCount;

	/**
	 * Positions recorded by markAndExpand, indexed by animCount.
	 */
	private static short[] cacheX = new short[64];

	private static short[] cacheY = new short[64];

	/**
	 * dirCos and cosTable give the x and y of eight directions scaled by 256, with y growing
	 * downward: 0 up, 2 right, 4 down, 6 left, odd entries the diagonals at 179. Entry 8 is a zero
	 * vector. This numbering matches getDirection8.
	 */
	public static final int[] dirCos = {0, 179, 256, 179, 0, -179, -256, -179,
		0};

	public static final int[] cosTable = {-256, -179, 0, 179, 256, 179, 0, -179,
		0};

	private static int[] dyTable;

	public static int[] dirOffsetX;

	public static int[] dirOffsetY;

	/**
	 * Draws one cell by its flag bits. Bit 128 marks a pinned cell, drawn by the animation slot
	 * whose id matches the index, which is advanced a frame per draw; bit 64 swaps in the
	 * replacement frame from spawnTable for the cell's layer and frame; otherwise the stored frame
	 * is drawn. Bit 16 suppresses the pinned and plain cases, and a pinned cell with no matching
	 * slot draws nothing.
	 */
	private static void drawNode(int index) {
		int x = cellCoords[index] & 0xffff;
		int y = (cellCoords[index] >> 16) & 0xffff;

		if (isPinned(index)) {
			int flags = (cellInfo[index] >> 16) & 0xff;
			if ((flags & 16) == 0) {
				for (int i = 0; i < 12; i++) {
					if (activeIds[i] == index) {
						// Pinned units get the raw map position, while the layer paths below
						// subtract the camera offset first.
						activeUnits[i].draw(Layer.current, x, y);
						activeUnits[i].advance();
						return;
					}
				}
			}

		} else {
			int layer = cellInfo[index] & 0xff;
			int anim = (cellInfo[index] >> 8) & 0xff;
			int flags;
			if (((flags = (cellInfo[index] >> 16) & 0xff) & 64) != 0) {
				int slot;
				if ((slot = findSpawnIndex(layer, anim)) != -1) {
					int dx = x - MainGame.cameraX;
					int dy = y - MainGame.cameraY;
					layers[layer]
							.drawFrame(spawnTable[slot * 4 + 2], dx, dy,
									flags);
				}
			} else if ((flags & 16) == 0) {
				int dx = x - MainGame.cameraX;
				int dy = y - MainGame.cameraY;
				layers[layer].drawFrame(anim, dx, dy, flags);
			}
		}
	}

	private static void drawSlot(com.ea.sdk.h g, int slot) {
		g.d(0, 0, 240, 300);
		g.a(0);
		g.c(0, 0, 240, 300);
	}

	/**
	 * Splits time into minutes and seconds and gives buf the minutes, a colon and the seconds,
	 * each preceded by "0" when below 10, so 125 yields the pieces of 02:05.
	 */
	public static void formatTime(int time, com.ea.sdk.g buf) {
		buf.a_5(0);
		int minutes = time / 60;
		int seconds = time % 60;

		if (minutes < 10) {
			buf.a("0");
		}
		buf.a(minutes);

		buf.a(":");

		if (seconds < 10) {
			buf.a("0");
		}
		buf.a(seconds);
	}

	/**
	 * Records the seed position in cacheX and cacheY before flooding; animCount grows by one per
	 * call whether or not anything was filled.
	 */
	private static boolean markAndExpand(int x, int y) {
		cacheX[animCount] = (short) x;
		cacheY[animCount] = (short) y;
		animCount++;
		return expandRegion(x, y);
	}

	/**
	 * Recursive flood fill: a type 3 tile becomes 15 and its four neighbours are tried. Changing
	 * the tile before recursing stops revisits, so the fill ends. Returns true only when the seed
	 * tile itself was 3. Horizontal steps use tileHeight and vertical steps tileWidth.
	 */
	private static boolean expandRegion(int x, int y) {
		boolean filled = false;
		if (TileMap.getTile(x, y) == 3) {
			TileMap.setTile(x, y, 15);
			expandRegion(x - TileMap.tileHeight, y);
			expandRegion(x + TileMap.tileHeight, y);
			expandRegion(x, y - TileMap.tileWidth);
			expandRegion(x, y + TileMap.tileWidth);
			filled = true;
		}
		return filled;
	}

	public static boolean isTileSelected(int x, int y) {
		if (TileMap.getTile(x, y) == 15) {
			return true;
		}
		return false;
	}

	public static boolean isTileOpen(int x, int y) {
		if (TileMap.getTile(x, y) == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Bresenham walk over tile coordinates, testing the tile under each step, start and end
	 * included, and returning y << 16 | x of the first one of tileType, or -1. Only the major-axis
	 * end stops the walk. From (0,0) to (4,2): absDx 4, absDy 2, err starts at -2 and the walk
	 * visits (0,0), (1,0), (2,1), (3,1), (4,2).
	 */
	private static int traceLine(int startX, int startY, int endX, int endY,
			int tileType) {
		int x = startX;
		int y = startY;
		int dx = endX - startX;
		int dy = endY - startY;
		int sx = dx > 0 ? 1 : (dx < 0) ? -1 : 0;
		int sy = dy > 0 ? 1 : (dy < 0) ? -1 : 0;
		// index follows (x, y) as a row-major TileMap offset, so each step adjusts it without a
		// multiply.
		int index = y * TileMap.columns + x;
		int stepIndex = sy * TileMap.columns;
		int absDx = dx < 0 ? -dx : dx;
		int absDy = dy < 0 ? -dy : dy;

		if (absDx > absDy) {
			int err = absDy - absDx;
			while (TileMap.getTileAt(index) != tileType) {
				if (x == endX) {
					return -1;
				}
				if (err >= 0) {
					err -= absDx;
					y += sy;
					index += stepIndex;
				}
				x += sx;
				err += absDy;
				index += sx;
			}
		} else {
			int err = absDx - absDy;
			while (TileMap.getTileAt(index) != tileType) {
				if (y == endY) {
					return -1;
				}
				if (err >= 0) {
					err -= absDy;
					x += sx;
					index += sx;
				}
				y += sy;
				err += absDx;
				index += stepIndex;
			}
		}

		return (y << 16) | x;
	}

	/**
	 * (3x + ox) >> 10 is the point a quarter of the way from (x, y) toward (ox, oy), taken out of
	 * 8-bit fixed point. The nearest type 1 tile within 24 rings of it is found, then up to nine
	 * further tiles are tried stepping away from the tile of (ox, oy) on each axis, returning the
	 * first type 15 one as row << 16 | col, or -1.
	 */
	public static int findNearestTarget(int x, int y, int ox, int oy) {
		int hit;
		if ((hit = findTileOfType((x * 3 + ox) >> 10,
				(y * 3 + oy) >> 10, 24, 1)) == -1) {
			return -1;
		}
		int tx = (ox >> 8) / TileMap.tileWidth;
		int ty = (oy >> 8) / TileMap.tileHeight;
		int row = hit >> 16;
		int col = hit & 0xff;
		int rowStep = row > ty ? 1 : (row < ty ? -1 : 0);
		int colStep = col > tx ? 1 : (col < tx ? -1 : 0);

		for (int k = 1; k < 10; k++) {
			int cell;
			if (TileMap.getTileAt(cell = (row + rowStep * k)
					* TileMap.columns + (col + colStep * k)) == 15) {
				return (((row + rowStep * k) << 16) | (col + colStep * k));
			}
		}
		return -1;
	}

	/**
	 * Square spiral around the tile of (x, y) that never tests the centre. Each ring walks ring -
	 * 1 tiles along a column and then along a row, and the walk turns after each ring; ring 2
	 * covers offsets (0,+1) and (+1,+1), ring 3 covers (+1,0), (+1,-1), (0,-1), (-1,-1). A tile is
	 * tested only if its index is in [0, cellCount) and its column is not negative. Returns x | y
	 * << 16, or -1 after range - 1 rings.
	 */
	public static int findTileOfType(int x, int y, int range, int tileType) {
		int cx = x / TileMap.tileWidth;
		int cy = y / TileMap.tileHeight;
		int count = 0;
		int dir = -1;

		for (int ring = 1; ring < range; ring++) {
			for (int k = 1; k < ring; k++) {
				int idx;
				if ((idx = (cy + dir * k) * TileMap.columns + cx) < TileMap.cellCount
						&& idx >= 0 && cx >= 0
						&& TileMap.getTileAt(idx) == tileType) {
					return cx | ((cy + dir * k) << 16);
				}
				int idx2;
				if ((idx2 = (cy + dir * (ring - 1)) * TileMap.columns
						+ (cx + dir * k)) < TileMap.cellCount
						&& idx2 >= 0 && cx + dir * k >= 0
						&& TileMap.getTileAt(idx2) == tileType) {
					return (cx + dir * k) | (((cy + dir * (ring - 1)) << 16));
				}
			}
			// Moves the corner to the end of the legs just walked so the next ring, going the
			// other way, starts there.
			cx += dir * (ring - 1);
			cy += dir * (ring - 1);
			dir = -dir;
		}
		return -1;
	}

	/**
	 * True when traceLine meets a tile of tileType between the tiles of the two pixel points.
	 */
	public static boolean isPathBlocked(int x1, int y1, int x2, int y2,
			int tileType) {
		int result;
		if ((result = traceLine(x1 / TileMap.tileWidth, y1 / TileMap.tileHeight, x2 / TileMap.tileWidth,
				y2 / TileMap.tileHeight, tileType)) == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Sign test of (px, py) against the line through the start along direction dir, with the x
	 * term weighted by 2. For dir 2 it reduces to px >= startX, for dir 0 to py <= startY, and dir
	 * 8 always gives true.
	 */
	public static boolean isBelowLine(int startX, int startY, int dir, int px,
			int py) {
		if (cosTable[dir] * (py - startY) >= -(dirCos[dir] << 1)
				* (px - startX)) {
			return true;
		}
		return false;
	}

	/**
	 * True when no type 0 tile lies on the tile line; hasPath below returns the exact opposite.
	 */
	public static boolean isPathClear(int x1, int y1, int x2, int y2) {
		int result;
		if ((result = traceLine(x1 / TileMap.tileWidth, y1 / TileMap.tileHeight, x2 / TileMap.tileWidth,
				y2 / TileMap.tileHeight, 0)) == -1) {
			return true;
		}
		return false;
	}

	public static boolean hasPath(int x1, int y1, int x2, int y2) {
		int result;
		if ((result = traceLine(x1 / TileMap.tileWidth, y1 / TileMap.tileHeight, x2 / TileMap.tileWidth,
				y2 / TileMap.tileHeight, 0)) == -1) {
			return false;
		}
		return true;
	}

	/**
	 * Finds the first type 1 tile on the line from start to end. Fails when that tile is more than
	 * two tiles off on both axes, or when neither the column at its x from the start row nor the
	 * row at its y from the start column is all type 1. On success it can add an effect two tile
	 * rows above the hit, in 8-bit fixed point, using the dyTable entry for the start-to-end
	 * direction.
	 */
	public static boolean moveAlongPath(int x1, int y1, int x2, int y2,
			boolean addFx) {
		int tx1 = x1 / TileMap.tileWidth;
		int ty1 = y1 / TileMap.tileHeight;
		int tx2 = x2 / TileMap.tileWidth;
		int ty2 = y2 / TileMap.tileHeight;
		int hit;
		if ((hit = traceLine(tx1, ty1, tx2, ty2, 1)) == -1) {
			return false;
		}
		int hx = hit & 0xffff;
		int hy = (hit >> 16) & 0xffff;
		if (Math.abs(hy - ty1) > 2 && Math.abs(hx - tx1) > 2) {
			return false;
		}
		if (isRegionOpen(hx, ty1, hx, hy)) {
			if (addFx) {
				addEffect((hx * TileMap.tileWidth) << 8, ((hy - 2) * TileMap.tileHeight) << 8,
						8, dyTable[directionIndex(tx2, ty2, tx1, ty1)]);
			}
			return true;
		} else if (isRegionOpen(tx1, hy, hx, hy)) {
			if (addFx) {
				addEffect((hx * TileMap.tileWidth) << 8, ((hy - 2) * TileMap.tileHeight) << 8,
						8, dyTable[directionIndex(tx2, ty2, tx1, ty1)]);
			}
			return true;
		}
		return false;
	}

	/**
	 * Callers pass a single column or row. Ends are sorted first so the walk runs upward; with x1
	 * == x2 it walks the column, otherwise only row y1 from x1 to x2. Any tile not of type 1 gives
	 * false.
	 */
	private static boolean isRegionOpen(int x1, int y1, int x2, int y2) {
		if (x1 > x2) {
			int tmp = x1;
			x1 = x2;
			x2 = tmp;
		}
		if (y1 > y2) {
			int tmp = y1;
			y1 = y2;
			y2 = tmp;
		}
		int index = y1 * TileMap.columns + x1;

		if (x1 == x2) {
			for (int row = y1; row <= y2; row++) {
				if (TileMap.getTileAt(index) != 1) {
					return false;
				}
				index += TileMap.columns;
			}
		} else {
			for (int col = x1; col <= x2; col++) {
				if (TileMap.getTileAt(index) != 1) {
					return false;
				}
				index++;
			}
		}
		return true;
	}

	/**
	 * getDirection8 of the vector from the second point to the first.
	 */
	private static int directionIndex(int x1, int y1, int x2, int y2) {
		return getDirection8(x1 - x2, y1 - y2);
	}

	/**
	 * Narrow mode looks one and two tiles ahead along dir's offsets; wide mode scans the 5 by 5
	 * block centred on the tile. Either returns true on the first type 1 tile. Indices outside (0,
	 * cellCount) are skipped, so index 0 is never tested.
	 */
	public static boolean canReachTarget(int x, int y, int dir, boolean wide) {
		if (!wide) {
			int tx = x / TileMap.tileWidth;
			int ty = y / TileMap.tileHeight;
			int idx = ty * TileMap.columns + tx;
			int step = dirOffsetX[dir] + dirOffsetY[dir] * TileMap.columns;

			for (int k = 0; k < 2; k++) {
				if ((idx += step) > 0 && idx < TileMap.cellCount
						&& TileMap.getTileAt(idx) == 1) {
					return true;
				}
			}
			return false;
		}

		int tx = x / TileMap.tileWidth - 2;
		int ty = y / TileMap.tileHeight - 2;
		int idx = ty * TileMap.columns + tx;

		for (int row = 0; row <= 4; row++) {
			for (int k = 0; k <= 4; k++) {
				if (idx + k > 0 && idx + k < TileMap.cellCount
						&& TileMap.getTileAt(idx + k) == 1) {
					return true;
				}
			}
			idx += TileMap.columns;
		}
		return false;
	}

	/**
	 * Packed first type 0 tile on the line as traceLine returns it, or -1.
	 */
	public static int traceRoute(int x1, int y1, int x2, int y2, int extra) {
		return traceLine(x1 / TileMap.tileWidth, y1 / TileMap.tileHeight, x2 / TileMap.tileWidth, y2
				/ TileMap.tileHeight, 0);
	}

	/**
	 * ratio is -dy scaled by 256 over len, so up is positive. |ratio| < 97 gives 2 for dx > 0 or 6
	 * for dx < 0; ratio >= 237 gives 0 and <= -237 gives 4; the bands between give 1 or 7 going up
	 * and 3 or 5 going down, by the sign of dx. A ratio of 182 with dx > 0 gives 1. A zero length
	 * returns 0.
	 */
	static int getDirection8(int dx, int dy) {
		int len;
		if ((len = MathUtil.length(dx, dy)) > 0) {
			int ratio;
			if ((ratio = (-dy << 8) / len) < 97 && ratio > -97 && dx > 0) {
				return 2;
			}
			if (ratio < 97 && ratio > -97 && dx < 0) {
				return 6;
			}
			if (ratio <= -237) {
				return 4;
			}
			if (ratio >= 237) {
				return 0;
			}
			if (ratio >= 97 && ratio < 237 && dx > 0) {
				return 1;
			}
			if (ratio >= 97 && ratio < 237 && dx < 0) {
				return 7;
			}
			if (ratio <= -97 && ratio > -237 && dx > 0) {
				return 3;
			}
			if (ratio <= -97 && ratio > -237 && dx < 0) {
				return 5;
			}
		}
		return 0;
	}

	/**
	 * Same scheme with sixteen directions counted clockwise from 0 for up: band borders at ratios
	 * 49, 140, 212 and 250 split each side, with 4 level to the right, 12 level to the left and 8
	 * down. A ratio of 180 with dx < 0 falls in 140..212 and gives 14; a zero length returns 0.
	 */
	static int getDirection16(int dx, int dy) {
		int len;
		if ((len = MathUtil.length(dx, dy)) > 0) {
			int ratio;
			if ((ratio = (-dy << 8) / len) > -49 && ratio < 49 && dx > 0) {
				return 4;
			}
			if (ratio > -49 && ratio < 49 && dx < 0) {
				return 12;
			}
			if (ratio <= -250) {
				return 8;
			}
			if (ratio >= 250) {
				return 0;
			}
			if (ratio >= 49 && ratio < 140 && dx > 0) {
				return 3;
			}
			if (ratio >= 140 && ratio < 212 && dx > 0) {
				return 2;
			}
			if (ratio >= 212 && ratio < 250 && dx > 0) {
				return 1;
			}
			if (ratio >= 49 && ratio < 140 && dx < 0) {
				return 13;
			}
			if (ratio >= 140 && ratio < 212 && dx < 0) {
				return 14;
			}
			if (ratio >= 212 && ratio < 250 && dx < 0) {
				return 15;
			}
			if (ratio <= -49 && ratio > -140 && dx > 0) {
				return 5;
			}
			if (ratio <= -140 && ratio > -212 && dx > 0) {
				return 6;
			}
			if (ratio <= -212 && ratio > -250 && dx > 0) {
				return 7;
			}
			if (ratio <= -49 && ratio > -140 && dx < 0) {
				return 11;
			}
			if (ratio <= -140 && ratio > -212 && dx < 0) {
				return 10;
			}
			if (ratio <= -212 && ratio > -250 && dx < 0) {
				return 9;
			}
		}
		return 0;
	}

	static void drawSprite(com.ea.sdk.h g, int color, int x, int y, int width, int height) {
		g.a(color);
		g.c(x, y, width, height);
	}

	private static void drawStriped(com.ea.sdk.h g, int x, int y, int width, int stripe) {
		g.d(x, y, width, stripe);
		g.a(0);
		for (int i = x - stripe; i < width; i += 2) {
			g.a(i, y, width, y + width - i);
		}
		g.d(0, 0, 240, 300);
	}

	// Builds a kd-tree over the cells in [lo, hi], alternating the split axis.
	private static int buildKdTree(int lo, int hi, int depth) {
		// Nodes are numbered in preorder, so the root is 0 and every child is above 0, which lets
		// 0 in buffer2 mark a leaf. A single cell becomes a leaf holding its index. Otherwise the
		// median on axis depth (0 x, 1 y, shift depth << 4) is selected in place; lo..mid go left
		// and mid+1..hi right. For cells 0..2, mid is 1: the left part 0..1 splits into leaves 0
		// and 1, and 2 is a leaf.
		int node = nodeCount++;
		if (hi <= lo) {
			aiTable[node] = (short) ((lo << 1) + depth);
			buffer2[node] = 0;
		} else {
			int mid = partitionNodes(lo, hi, depth << 4, lo + (hi - lo) / 2);
			int key = (cellCoords[mid] >> (depth << 4)) & 0xffff;
			int left = buildKdTree(lo, mid, ~depth & 1);
			int right = buildKdTree(mid + 1, hi, ~depth & 1);
			buffer2[node] = left + (right << 16);
			aiTable[node] = (short) ((key << 1) + depth);
		}
		return node;
	}

	// Quickselect with a random pivot on the coordinate at the given shift.
	private static int partitionNodes(int lo, int hi, int shift, int target) {
		// Moves a random pivot to hi, sweeps cells with coordinate <= pivot to the front, puts the
		// pivot at store, and recurses into the side holding target. Afterwards no cell below
		// target has a larger coordinate and none above it has a smaller one. target must lie in
		// lo..hi.
		swapNodes(hi, MathUtil.randomRange(lo, hi));
		int pivot = (cellCoords[hi] >> shift) & 0xffff;
		int store = lo;
		for (int i = lo; i < hi; i++) {
			if (((cellCoords[i] >> shift) & 0xffff) <= pivot) {
				swapNodes(store, i);
				store++;
			}
		}
		swapNodes(store, hi);
		if (target == store) {
			return store;
		} else if (target < store) {
			return partitionNodes(lo, store - 1, shift, target);
		} else {
			return partitionNodes(store + 1, hi, shift, target);
		}
	}

	/**
	 * Swaps all four per-cell arrays so each cell's coordinates, info, flag index and depth stay
	 * together while the tree build reorders them.
	 */
	private static void swapNodes(int a, int b) {
		int tmpCoord = cellCoords[a];
		cellCoords[a] = cellCoords[b];
		cellCoords[b] = tmpCoord;

		int tmpInfo = cellInfo[a];
		cellInfo[a] = cellInfo[b];
		cellInfo[b] = tmpInfo;

		short tmpFlag = flagIndices[a];
		flagIndices[a] = flagIndices[b];
		flagIndices[b] = (short) tmpFlag;

		short tmpDepth = nodeDepths[a];
		nodeDepths[a] = nodeDepths[b];
		nodeDepths[b] = (short) tmpDepth;
	}

	/**
	 * Sort key for a collected cell: the fallback when type is 0, else type << 16 | low 16 bits of
	 * index. Type 2 at y 300 gives 131372.
	 */
	private static int packKey(int type, int fallback, int index) {
		if (type == 0) {
			return fallback;
		}
		return (type << 16) | (index & 0xffff);
	}

	private static void enqueue(int a, int b) {
		if (drawCount >= MAX_NODE_CHILD) {
			return;
		}
		queueB[drawCount] = a;
		queueA[drawCount] = b;
		drawCount++;
	}

	static void setViewport(int x, int y, int width, int height) {
		MathUtil.setRect(viewRect, x, y, width, height);
		MathUtil.inflateRect(rangeHigh, viewRect, 100);
	}

	/**
	 * Clears the collected list and sets which cells collectNode keeps: loadFlag true keeps type
	 * 0, false keeps the rest. The root starts with bounds 0..268435455 on both axes, wider than
	 * any 16-bit coordinate.
	 */
	private static void beginTraversal(boolean loadFlag) {
		pendingCount = 0;
		loaded = loadFlag;
		traverseNode(0, 0, 0, 268435455, 268435455);
	}

	private static void traverseNode(int node, int x1, int y1, int x2, int y2) {
		// A leaf is tested against rangeHigh here, and collectNode then tests it against viewRect.
		// An inner node's region is split at its key. A half that lies fully inside rangeHigh has
		// all its leaves collected with no region test, a half that only meets it is descended,
		// and a half that misses it is dropped.
		if (buffer2[node] == 0) {
			if (intersectsView(aiTable[node] >> 1, rangeHigh)) {
				collectNode(aiTable[node] >> 1);
				return;
			}
		} else {
			int left = buffer2[node] & 0xffff;
			int right = (buffer2[node] >> 16) & 0xffff;
			MathUtil.setBounds(nodeBounds, x1, y1, x2, y2);
			if (clipNode(node, true, nodeBounds)) {
				if (MathUtil.isInside(MathUtil.tempRect, rangeHigh)) {
					collectLeaves(left);
				} else if (MathUtil.intersects(MathUtil.tempRect, rangeHigh)) {
					traverseNode(left, MathUtil.tempRect[0], MathUtil.tempRect[1],
							MathUtil.tempRect[2], MathUtil.tempRect[3]);
				}
			}
			// nodeBounds and MathUtil.tempRect are shared and the left recursion overwrites them,
			// so the right half is clipped again from this call's own bounds.
			MathUtil.setBounds(nodeBounds, x1, y1, x2, y2);
			if (clipNode(node, false, nodeBounds)) {
				if (MathUtil.isInside(MathUtil.tempRect, rangeHigh)) {
					collectLeaves(right);
				} else if (MathUtil.intersects(MathUtil.tempRect, rangeHigh)) {
					traverseNode(right, MathUtil.tempRect[0], MathUtil.tempRect[1],
							MathUtil.tempRect[2], MathUtil.tempRect[3]);
				}
			}
		}
	}

	/**
	 * Writes into MathUtil.tempRect the low or high half of bounds, split at the node's key on x
	 * for axis 0 or on y for axis 1, with the split line in both halves. Returns false without
	 * writing when the key is outside the bounds on that axis.
	 */
	private static boolean clipNode(int node, boolean lowSide, int[] bounds) {
		int axis = aiTable[node] & 1;
		int pos = aiTable[node] >> 1;
		if (axis == 0) {
			if (pos >= bounds[0] && pos <= bounds[2]) {
				MathUtil.setBounds(MathUtil.tempRect, lowSide ? bounds[0] : pos,
						bounds[1], lowSide ? pos : bounds[2], bounds[3]);
				return true;
			}
			return false;
		}
		if (pos >= bounds[1] && pos <= bounds[3]) {
			MathUtil.setBounds(MathUtil.tempRect, bounds[0], lowSide ? bounds[1] : pos,
					bounds[2], lowSide ? pos : bounds[3]);
			return true;
		}
		return false;
	}

	/**
	 * Flag bit 8; collectNode skips these cells.
	 */
	private static boolean isPersistent(int index) {
		int flags;
		if (((flags = (cellInfo[index] >> 16) & 0xff) & 8) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Flag bit 128 routes a cell to an animation slot in drawNode and intersectsView.
	 */
	private static boolean isPinned(int index) {
		int flags;
		if (((flags = (cellInfo[index] >> 16) & 0xff) & 128) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Bounds come from layers[slot].computeBounds and are read back from Layer.bounds. A pinned
	 * cell uses the frame id that its animation slot currently shows, looked up through that
	 * unit's layer tables, in place of the stored frame. With no matching slot the stored frame
	 * stays.
	 */
	private static boolean intersectsView(int node, int[] bounds) {
		int slot = cellInfo[node] & 0xff;
		int x = cellCoords[node] & 0xffff;
		int y = (cellCoords[node] >> 16) & 0xffff;
		int anim = (cellInfo[node] >> 8) & 0xff;

		if (isPinned(node)) {
			for (int i = 0; i < 12; i++) {
				if (activeIds[i] == node) {
					Animation unit = activeUnits[i];
					anim = layers[unit.layerIndex].frameIds[layers[unit.layerIndex].frameOffsets[unit.frameIndex]
							+ unit.frame];
					break;
				}
			}
		}
		int flags = (cellInfo[node] >> 16) & 0xff;
		layers[slot].computeBounds(anim, x, y, flags);

		if (MathUtil.intersects(bounds, Layer.bounds)) {
			return true;
		}
		return false;
	}

	/**
	 * Passes every leaf under node to collectNode with no region test; used when a subtree lies
	 * wholly inside rangeHigh.
	 */
	private static void collectLeaves(int node) {
		if (buffer2[node] == 0) {
			collectNode(aiTable[node] >> 1);
		} else {
			collectLeaves(buffer2[node] & 0xffff);
			collectLeaves((buffer2[node] >> 16) & 0xffff);
		}
	}

	/**
	 * A cell is added only when the list has room, its bounds meet viewRect, bit 8 is clear and
	 * its type byte fits the mode set in beginTraversal.
	 */
	private static void collectNode(int node) {
		if (pendingCount >= MAX_NODE_INSPECT_QUEUE) {
			return;
		}
		if (intersectsView(node, viewRect)) {
			if (isPersistent(node)) {
				return;
			}
			// >>> keeps the type byte non-negative when its top bit is set.
			int type = cellInfo[node] >>> 24;
			if (loaded && type != 0) {
				return;
			}
			if (!loaded && type == 0) {
				return;
			}
			int y = (cellCoords[node] >> 16) & 0xffff;

			entryY[pendingCount] = node;
			entryX[pendingCount] = packKey(type, flagIndices[node], y);
			pendingCount++;
		}
	}

	/**
	 * ORs flag into bits 16..23, so flag 16 sets bit 20. A flag above 255 spills into the type
	 * byte.
	 */
	public static void setNodeFlag(int node, int flag) {
		cellInfo[node] |= (((cellInfo[node] >> 16) & 0xff) | flag) << 16;
	}

	/**
	 * Scans the four-int groups for a matching layer and frame and returns the group number, not
	 * the int offset, so callers read spawnTable[slot * 4 + 2]. Trailing ints that do not fill a
	 * group are ignored; returns -1 when nothing matches.
	 */
	private static int findSpawnIndex(int type, int id) {
		for (int i = 0; i < (spawnTable.length >> 2); i++) {
			if (type == spawnTable[i << 2] && id == spawnTable[(i << 2) + 1]) {
				return i;
			}
		}
		return -1;
	}
}
