package com.ea.game;

import java.util.Hashtable;

/**
 * All search state is static and shared, so only one search may run at a time. Each call
 * overwrites the result arrays, the node table and the heap.
 */
public class PathFinder implements Constants {
	
	/** The Constant MAX_PATH_STEPS. */
	public static final int MAX_PATH_STEPS = 96;

	// heuristic multiplier
	public static final int HESTIMATE = 2;

	// map size (width and height) is power of 2
	// offset of the y coordinate of the map in the location value stored
	private static final short MAP_SIZE_SHIFT = 16;
	/**
	 * A location packs y into the high 16 bits and x into the low 16 bits, so both coordinates
	 * must stay below 65536. For x = 5 and y = 3 this gives 3 * 65536 + 5 = 196613.
	 */
	public static final int MAP_MAX_SIZE = 1 << MAP_SIZE_SHIFT; // 65536

	/**
	 * Masking 196613 with 0xFFFF gives back x = 5, and shifting it right by 16 gives y = 3.
	 */
	public static final int MAP_WIDTH_MASK = MAP_MAX_SIZE - 1;

	/**
	 * Holds the route from the target back toward the start, before it is reversed into the
	 * caller's arrays.
	 */
	static short[] resultPathX = new short[MAX_PATH_STEPS];
	static short[] resultPathY = new short[MAX_PATH_STEPS];

	// resulting number of path steps
	static short pathSize = 0;

	// map to store extended location info of the nodes on the grid
	public static Hashtable mCalcGrid = new Hashtable(MAX_PATH_STEPS);

	// stop the search flag
	private static boolean mStop = false;

	// nodes' valus for a current open or closed nodes
	private static byte mOpenNodeValue = 1, mCloseNodeValue = 2;

	// heuristic estimate of the distance to the end location
	private static short mH;

	// count current search iteration
	private static short mCloseNodeCounter;

	// indicates that the route was found
	private static boolean mFound;

	// eight possible directions to the neighbour nodes starting from 12:00
	// Y axis is inverted
	public static byte[][] mDirection = {
			{ 0, -1 },
			{ 1, 0 }, { 0, 1 },
			{ -1, 0 }, { 1, -1 }, { 1, 1 }, { -1, 1 }, { -1, -1 } };

	// dimensions of the path finding map (two dimensional)
	// these dimensions are consistent with the the map dimensions
	// in the sense that they are measured by the number of collision tiles
	static int collGridWidth = 0;
	static int collGridHeight = 0;

	// inner list used in the binary heap
	// initial size
	public static int[] InnerList = new int[1024];

	// real size
	public static int size = 0;

	/**
	 * Only the width and height are kept, and they bound neighbour coordinates in FindPathOn. If
	 * this is never called, both are 0 and every neighbour is rejected.
	 */
	public static void Init(int gridWidth, int gridHeight, byte collGrid[]) {
		// assign path finding map dimensions, consistent with the map dimensions
		collGridWidth = gridWidth;
		collGridHeight = gridHeight;
	}

	/**
	 * Find path.
	 *
	 * @param startLocationX
	 *            the start location x
	 * @param startLocationY
	 *            the start location y
	 * @param endLocationX
	 *            the end location x
	 * @param endLocationY
	 *            the end location y
	 * @param outPathX
	 *            the out path x
	 * @param outPathY
	 *            the out path y
	 * @return the int
	 */
	public static int FindPath(int startLocationX, int startLocationY, int endLocationX, int endLocationY,
			short[] outPathX, short[] outPathY) {

		// Here only collision tile 15 counts as walkable.
		return FindPathOn(startLocationX, startLocationY, endLocationX, endLocationY, outPathX, outPathY,
				new int[] { 15 });

	}

	// coordinates of the current location, new location
	// and the end location of the search
	private static int mLocation;
	private static short mLocationX, mLocationY;
	private static int mNewLocation;
	private static short mNewLocationX, mNewLocationY;
	private static int mEndLocation;

	// G value of the successor being examined
	private static short mNewG;

	/**
	 * Returns the number of steps written to outPathX/outPathY, or 0 when nothing is reachable.
	 * Both arrays need room for MAX_PATH_STEPS entries. If the expansion limit stops the search,
	 * the route leads to the open node with the lowest F instead of to the target.
	 */
	public static int FindPathOn(int startLocationX, int startLocationY, int endLocationX, int endLocationY,
			short[] outPathX, short[] outPathY, int[] tilesOnPath) {

		// When start equals target this returns 1 and writes the start as the single step.
		if (startLocationX == endLocationX && startLocationY == endLocationY) {

			resultPathX[0] = (short) startLocationX;
			resultPathY[0] = (short) startLocationY;
			outPathX[0] = (short) startLocationX;
			outPathY[0] = (short) startLocationY;

			return 1;
		}

		mFound = false;
		mStop = false;
		mCloseNodeCounter = 0;

		// Both markers move by 2 per search, so the open marker stays odd and the close marker
		// stays even, and the two never match. The close marker skips 0, the status of a fresh node.
		mOpenNodeValue += 2;
		mCloseNodeValue += 2;
		if (mCloseNodeValue == 0) {
			mOpenNodeValue += 2;
			mCloseNodeValue += 2;
		}

		// clear binary heap
		size = 0;

		// start location and end location
		mLocation = (startLocationY << MAP_SIZE_SHIFT) + startLocationX;
		mEndLocation = (endLocationY << MAP_SIZE_SHIFT) + endLocationX;

		// clear the map of the calculated nodes
		mCalcGrid.clear();

		// The start node is its own parent. The walk back at the end stops on this self-reference.
		PathFinderNode node = new PathFinderNode();
		node.G = 0;
		node.F = HESTIMATE;
		node.PX = (short) startLocationX;
		node.PY = (short) startLocationY;
		node.Status = mOpenNodeValue;

		mCalcGrid.put(new Integer(mLocation), node);

		// push it on the binary heap, F = G + H
		Push(mLocation);

		// A shorter route can push a node again, so a node may sit in the heap more than once.
		// Stale copies are skipped below once the node is closed.
		while (size > 0 && mStop == false) {
			// get the node with the lowest F from the binary heap,
			// extract x (Location)
			mLocation = Pop();

			mLocationX = (short) (mLocation & MAP_WIDTH_MASK);
			mLocationY = (short) (mLocation >> MAP_SIZE_SHIFT);

			// check if this node is equal to the target location
			Integer i = new Integer(mLocation);
			PathFinderNode currentNode = (PathFinderNode) mCalcGrid.get(i);

			// if this node is already in the closed list we don't do anything
			// with it
			if (currentNode.Status == mCloseNodeValue) {
				continue;
			}

			// if target location reached break from the loop
			if (mLocation == mEndLocation) {
				// mark as a close node (found the route)
				currentNode.Status = mCloseNodeValue;
				mFound = true;
				break;
			}

			// prevent unexpecting situations
			if (mCloseNodeCounter > MAX_PATH_STEPS) {
				// reached maximum processing depth
				mStop = true;
				// The counter is checked before expanding, so at most 97 nodes are expanded. Each
				// pushes at most 8 neighbours, which keeps the heap under 1 + 8 * 97 = 777
				// entries, within the 1023 usable slots of InnerList.
				break;
			}

			// lets calculate each successors
			for (int dir = 0; dir < 8; dir++) {
				mNewLocationX = (short) (mLocationX + mDirection[dir][0]);
				mNewLocationY = (short) (mLocationY + mDirection[dir][1]);
				// The packed value is computed before the bounds test. An out-of-range neighbour
				// is dropped by the next check before the value is used.
				mNewLocation = (mNewLocationY << MAP_SIZE_SHIFT) + mNewLocationX;

				if (mNewLocationX >= collGridWidth || mNewLocationY >= collGridHeight || mNewLocationX < 0
						|| mNewLocationY < 0) {
					continue;
				}

				// does this node exists on the map
				Integer j = new Integer(mNewLocation);
				Object j2 = null;
				PathFinderNode newNode;

				if (mCalcGrid.containsKey(j) == false) {
					newNode = new PathFinderNode();
					mCalcGrid.put(j, newNode);
				} else {
					newNode = (PathFinderNode) mCalcGrid.get(j);
				}

				// is it a closed node, if this node is in closed skip it
				if (newNode.Status == mCloseNodeValue) {
					continue;
				}

				// if not a wall/obstacle and not in closed list
				int inc = getCost(mNewLocationX, mNewLocationY, tilesOnPath);
				// getCost returns -1 for a blocked tile. Every walkable step costs 1, whether
				// straight or diagonal.
				if (inc != -1) {
					// G = G(parent) + distance between successor and parent
					mNewG = (short) (currentNode.G + inc);
				} else {
					continue;
				}
				// if not in the open list, add into it
				if (newNode.Status == mOpenNodeValue || newNode.Status == mCloseNodeValue) {
					// if current G value is lower than the previous G
					if (newNode.G > mNewG) {
						// found a shorter route,
						// update G and score, set the parent
						newNode.PX = mLocationX;
						newNode.PY = mLocationY;
						newNode.G = mNewG;

						// Manhattan distance
						mH = (short) (HESTIMATE * (Math.abs(mNewLocationX - endLocationX)
								+ Math.abs(mNewLocationY - endLocationY)));

						// H is twice the Manhattan distance, so from (3,4) to (7,1) it is 2 * (4 +
						// 3) = 14. Diagonal steps cost 1, so this can exceed the remaining cost,
						// and the route found need not be the shortest.
						newNode.F = (short) (mNewG + mH);

						// add it again in the binary heap sort
						Push(mNewLocation);
						newNode.Status = mOpenNodeValue;
					}
				} else {
					// if it's not a wall/obstacle square
					mH = (short) (HESTIMATE * (Math.abs(mNewLocationX - endLocationX)
							+ Math.abs(mNewLocationY - endLocationY)));

					// when using Node with location in it, parentXpos and
					// parentYpos can be stored as pointers
					newNode.PX = mLocationX;
					newNode.PY = mLocationY;
					// store distance to the node
					newNode.G = mNewG;

					newNode.F = (short) (mNewG + mH);
					// add a new node to the open list
					Push(mNewLocation);
					newNode.Status = mOpenNodeValue;
				}
			}

			// increase mCloseNodeCounter
			mCloseNodeCounter++;

			currentNode.Status = mCloseNodeValue;
		}

		pathSize = 0;

		// if route found
		if (mFound || (!mFound && size > 0)) {
			// extract path starting from the last node
			short _x = (short) endLocationX;
			short _y = (short) endLocationY;

			// Not reaching the target while nodes are still open means the expansion limit stopped
			// the search. The path then ends at the lowest-F open node.
			if (!mFound) {

				mLocation = Pop();
				_x = (short) (mLocation & MAP_WIDTH_MASK);
				_y = (short) (mLocation >> MAP_SIZE_SHIFT);

			}

			Integer i = new Integer((_y << MAP_SIZE_SHIFT) + _x);
			PathFinderNode n = (PathFinderNode) mCalcGrid.get(i);

			// Walks parents up to the self-parented start node. It collects at most MAX_PATH_STEPS
			// - 1 entries before the final one, so pathSize never exceeds 96. If the cap cuts the
			// walk, the first output step is where the walk stopped rather than the start.
			while ((_x != n.PX || _y != n.PY) && pathSize < MAX_PATH_STEPS - 1) {
				resultPathX[pathSize] = _x;
				resultPathY[pathSize] = _y;
				pathSize++;
				_x = n.PX;
				_y = n.PY;
				i = new Integer((_y << MAP_SIZE_SHIFT) + _x);
				n = (PathFinderNode) mCalcGrid.get(i);
			}

			resultPathX[pathSize] = _x;
			resultPathY[pathSize] = _y;
			pathSize++;
			// reverse the path into the output arrays
			for (int ini = 0; ini < pathSize; ini++) {
				// Entries were collected target first, so they are reversed here, and index 0 is
				// the start end of the route.
				outPathX[ini] = resultPathX[pathSize - ini - 1];
				outPathY[ini] = resultPathY[pathSize - ini - 1];
			}
		} else {
			// no path exist
			return 0;
		}

		return pathSize;
	}

 	/**
 	 * Cost of entering a tile is 1 when its collision id is listed in coll and -1 otherwise, so an
 	 * empty coll blocks every tile. The index uses Map._coll_map_tw as the row width.
 	 */
 	public static int getCost(int x, int y, int[] coll) {

		int idx = y * Map._coll_map_tw + x;
		int tileId = Map.getCollision(idx);

		boolean ok = false;
		for (int c = 0; c < coll.length; c++) {
			if (tileId == coll[c]) {
				ok = true;
				break;
			}
		}
		int cost = ok ? 1 : -1;

		return cost;

	}

	/**
	 * Push.
	 *
	 * @param location
	 *            the location
	 */
	static public void Push(int location) {

		// The heap is 1-based with slot 0 unused, so the parent of slot i is i >> 1.
		size++;
		int i = size;

		Integer k_ = new Integer(location);
		PathFinderNode n_ = (PathFinderNode) mCalcGrid.get(k_);
		while (i != 1) {
			Integer k2 = new Integer(InnerList[i >> 1]);
			PathFinderNode n2 = (PathFinderNode) mCalcGrid.get(k2);
			// Ordering reads each node's current F from mCalcGrid, so a node must be stored there
			// before it is pushed.
			if (n_.F < n2.F) {
				InnerList[i] = InnerList[i >> 1];
			} else {
				break;
			}

			i = i >> 1;
		}

		InnerList[i] = location;
	}

	/**
	 * Pop.
	 *
	 * @return the int
	 */
	static public int Pop() {
		// Requires size >= 1. The last entry is moved down from the root until neither child has a
		// lower F.
		int i, j, k;
		int ret = InnerList[1];
		int lastlocation = InnerList[size];

		Integer k_ = new Integer(lastlocation);
		PathFinderNode n_ = (PathFinderNode) mCalcGrid.get(k_);

		size--;

		i = 1;
		while (true) {
			k = i << 1;
			j = k + 1;
			if (k <= size) {
				// if the left child exists

				Integer k2 = new Integer(InnerList[k]);
				PathFinderNode n2 = (PathFinderNode) mCalcGrid.get(k2);

				// The right child is looked up even when it lies past size, but it is only
				// compared when k < size.
				Integer k3 = new Integer(InnerList[j]);
				PathFinderNode n3 = (PathFinderNode) mCalcGrid.get(k3);

				PathFinderNode n1 = n2;
				if (k < size) {
					if (n2.F > n3.F) {
						n1 = n3;
						k = j;
					}
				}

				if (n_.F > n1.F) {
					InnerList[i] = InnerList[k];
					i = k;
				} else {
					break;
				}

			} else {
				break;
			}
		}

		InnerList[i] = lastlocation;
		return ret;
	}

}
