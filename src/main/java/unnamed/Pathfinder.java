/*
 * Runs a grid A* search with all state in static fields, so only one search can run at a time.
 * setMapSize must set the bounds first; with 0×0, every neighbour is skipped. Cells are keyed as
 * (y << 16) + x, each key maps to a PathNode in nodeMap, and openHeap is a binary min-heap of keys
 * ordered by the cost looked up in that map. findPath expands up to eight neighbours per popped
 * cell. It then walks parent links back from the goal, or from the best open cell if the search
 * stopped early, and writes the path start-first.
 */
package unnamed;

import java.util.Hashtable;

public final class Pathfinder {
    /**
     * Scratch path stored goal-first, then reversed into the caller's arrays; it holds 196 cells.
     */
    private static short[] pathX;
    private static short[] pathY;
    private static short pathLength;

    public static Hashtable nodeMap;

    private static boolean searchOverflow;

    /**
     * Generation tags stored in PathNode.state: searchId marks a cell open and closedId marks it
     * closed in the current search; searchId stays odd and closedId even.
     */
    private static byte searchId;
    private static byte closedId;

    private static short stepCost;
    private static int startKey;
    private static short curX;
    private static short curY;
    private static int nbKey;
    private static short nbX;
    private static short nbY;
    private static int goalKey;
    private static short newCost;
    private static short iterations;
    private static boolean pathFound;
    /**
     * Four orthogonal offsets, then four diagonal ones; all eight are charged the same single
     * step.
     */
    private static byte[][] neighbourOffsets;

    private static int mapWidth;
    private static int mapHeight;

    /**
     * 1-based heap: slot 0 is unused and the children of i sit at 2i and 2i+1, so at most 1023
     * keys fit.
     */
    private static int[] openHeap;
    private static int heapCount;

    static {
        pathX = new short[196];
        pathY = new short[196];

        nodeMap = new Hashtable(196);

        searchOverflow = false;
        searchId = 1;
        closedId = 2;
        stepCost = 0;
        startKey = 0;
        curX = 0;
        curY = 0;
        nbKey = 0;
        nbX = 0;
        nbY = 0;
        goalKey = 0;
        newCost = 0;
        iterations = 0;
        pathFound = false;
        neighbourOffsets = new byte[][] {{0,-1}, {1,0}, {0,1}, {-1,0},
                                         {1,-1}, {1,1}, {-1,1}, {-1,-1}};
        mapWidth = 0;
        mapHeight = 0;
        openHeap = new int[1024];
        heapCount = 0;
    }

    public static void setMapSize(int w, int h) {
        mapWidth = w;
        mapHeight = h;
    }

    /**
     * Returns the number of cells written to outX/outY, which must be large enough for it, or 0
     * when the open set empties without reaching the goal.
     */
    public static int findPath(int xStart, int yStart, int xEnd, int yEnd,
                               short[] outX, short[] outY, int[] obstacles) {
        PathNode startNode, curNode, nextNode;

        // When start equals end, the single start cell is written and 1 is returned.
        if (xStart == xEnd && yStart == yEnd) {
            pathX[0] = (short) xStart;
            pathY[0] = (short) yStart;
            outX[0] = (short) xStart;
            outY[0] = (short) yStart;
            return 1;
        }

        pathFound = false;
        searchOverflow = false;
        iterations = 0;
        // A new pair of tags for each search. A fresh PathNode has state 0, so closedId skips 0
        // after byte wrap-around; otherwise every new node would read as closed.
        searchId += 2;
        closedId += 2;
        if (closedId == 0) {
            searchId += 2;
            closedId += 2;
        }
        heapCount = 0;

        // For example, x=3 and y=2 give 131075; casting the key to short recovers x, and key >> 16
        // recovers y.
        startKey = (yStart << 16) + xStart;
        goalKey = (yEnd << 16) + xEnd;
        nodeMap.clear();
        startNode = new PathNode();
        startNode.gCost = 0;
        // The start is alone in the heap, so its cost does not affect ordering.
        startNode.cost = 2;
        startNode.parentX = (short)xStart;
        // A start whose parent is itself ends the parent walk below.
        startNode.parentY = (short)yStart;
        startNode.state = searchId;
        nodeMap.put(new Integer(startKey), startNode);

        heapPush(startKey);
        while (heapCount > 0 && !searchOverflow) {
            /* get the best node from the heap */
            curY = (short) ((startKey = heapPop()) >> 16);
            curX = (short) startKey;
            curNode = (PathNode) nodeMap.get(new Integer(startKey));
            // A cell can be pushed again when a cheaper route is found; copies popped after it has
            // been closed are skipped here.
            if (curNode.state == closedId) {
                continue;
            }
            // The goal is accepted when it is popped, not when it is first reached as a neighbour.
            if (startKey == goalKey) {
                curNode.state = closedId;
                pathFound = true;
                break;
            }
            // Stops after 197 expansions; the result then comes from the best remaining open cell.
            if (iterations > 196) {
                searchOverflow = true;
                break;
            }

            /* examine nearby nodes in search grid */

            for (int i = 0; i < 8; i++) {
                nbX = (short)(curX + neighbourOffsets[i][0]);
                nbY = (short)(curY + neighbourOffsets[i][1]);
                nbKey = (nbY << 16) + nbX;
                // Off-map neighbours are skipped before any PathNode is created for them.
                if (nbX >= mapWidth || nbY >= mapHeight ||
                    nbX < 0 || nbY < 0) {
                    continue;
                }
                Object obj = null;
                if (nodeMap.containsKey(obj = new Integer(nbKey)) == false) {
                    nextNode = new PathNode();
                    nodeMap.put(obj, nextNode);
                } else {
                    nextNode = (PathNode) nodeMap.get(obj);
                }
                if (nextNode.state == closedId) {
                    continue;
                }
                int moveCost = isAllowed(nbX, nbY, obstacles);
                // Walkable cells cost 1; a result of -1 skips the cell.
                if (moveCost == -1) continue;

                newCost = (short)(curNode.gCost + moveCost);
                // Taken for a cell not yet opened in this search (state 0 or an older tag) or when
                // the new route is cheaper; closed cells were already skipped above.
                if (nextNode.state != searchId &&
                    nextNode.state != closedId ||
                    nextNode.gCost > newCost) {
                    nextNode.parentX = curX;
                    nextNode.parentY = curY;
                    nextNode.gCost = newCost;
                    // The heuristic is twice the Manhattan distance; for example, neighbour (5,3)
                    // with goal (8,7) gives 2*(3+4)=14.
                    stepCost = (short)(2 * (Math.abs(nbX - xEnd) +
                                            Math.abs(nbY - yEnd)));
                    nextNode.cost = (short)(newCost + stepCost);
                    heapPush(nbKey);
                    nextNode.state = searchId;
                }
            }
            iterations++;
            // Closed after its neighbours are queued, so later heap copies of this cell are
            // skipped.
            curNode.state = closedId;
        }
        pathLength = 0;
        // Reached when the goal was found or when open cells remain after the expansion limit; an
        // exhausted heap without the goal returns 0.
        if (pathFound || (!pathFound && heapCount > 0)) {
            if (!pathFound) {
                startKey = heapPop();
                curX = (short)startKey;
                curY = (short)(startKey >> 16);
            } else {
                curX = (short)xEnd;
                curY = (short)yEnd;
            }
            Object obj = new Integer((curY << 16) + curX);
            nextNode = (PathNode) nodeMap.get(obj);
            // Follows parents until the start, whose parent is itself. For example, start (0,0)
            // and goal (2,0) in a line store (2,0) and (1,0) here, and (0,0) after the loop.
            while (!(curX == nextNode.parentX && curY == nextNode.parentY)) {
                pathX[pathLength] = curX;
                pathY[pathLength] = (short)curY;
                pathLength += 1;
                curX = nextNode.parentX;
                curY = nextNode.parentY;
                nextNode = (PathNode) nodeMap.get(new Integer((curY << 16) +
                                                              curX));
            }
            pathX[pathLength] = curX;
            pathY[pathLength] = (short)curY;
            pathLength += 1;
            // A reversed copy so that outX[0] is the start; the example above yields x = 0,1,2 and
            // returns 3.
            for (int i = 0; i < pathLength; i++) {
                outX[i] = pathX[pathLength - i - 1];
                outY[i] = pathY[pathLength - i - 1];
            }
            return pathLength;
        } else {
            return 0;
        }
    }

    /**
     * Locates the tile through TileMap.width, not mapWidth. The cell is walkable (1) only when its
     * tile value appears in obstacles; any other tile gives -1.
     */
    private static int isAllowed(int x, int y, int[] obstacles) {
        int id = y * TileMap.width + x;
        boolean exists = false;
        int myid = TileMap.getTile(id);
        for (int i = 0; i < obstacles.length; i++) {
            if (myid == obstacles[i]) {
                exists = true;
            }
        }
        return exists ? 1 : -1;
    }

    /**
     * Appends at the end and sifts up while the key's cost is below its parent's; equal costs stop
     * the sift, so earlier entries of the same cost stay above. No capacity check is made.
     */
    private static void heapPush(int key) {
        openHeap[++heapCount] = key;
        Object k = new Integer(key);
        PathNode node = (PathNode) nodeMap.get(k);
        int i = heapCount;
        while (i != 1) {
            Object o1 = new Integer(openHeap[i >> 1]);
            PathNode n = (PathNode) nodeMap.get(o1);
            if (node.cost >= n.cost) {
                break;
            }
            openHeap[i] = openHeap[i >> 1];
            i = i >> 1;
        }
        openHeap[i] = key;
    }

    /**
     * Removes the root and sifts the last key down from slot 1, choosing the cheaper child at each
     * level; the caller must ensure heapCount > 0.
     */
    private static int heapPop() {
        int key = openHeap[1];
        int last = openHeap[heapCount];
        Object k = new Integer(last);
        PathNode node = (PathNode) nodeMap.get(k);
        heapCount -= 1;
        int i = 1;

        while (i << 1 <= heapCount) {
            int j = i << 1;
            k = new Integer(openHeap[j]);
            PathNode n = (PathNode) nodeMap.get(k);

            k = new Integer(openHeap[j + 1]);
            PathNode nn = (PathNode) nodeMap.get(k);

            PathNode tmp = n;
            // The right child is compared only when it lies inside the heap (j < heapCount).
            if (j < heapCount && n.cost > nn.cost) {
                tmp = nn;
                j++;
            }
            if (node.cost <= tmp.cost)
                break;
            openHeap[i] = openHeap[j];
            i = j;
        }
        openHeap[i] = last;
        return key;
    }
}
