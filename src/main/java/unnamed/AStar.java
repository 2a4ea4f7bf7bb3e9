/*
 * Finds a path between two grid cells with A* over eight neighbour directions, writes it
 * start-first into the caller's arrays and returns its length. setMapSize must be called first to
 * set the bounds. findPath keeps all search state in static fields, so calls must not overlap.
 * Each cell is packed into an int key that indexes nodeMap, which holds one PathNode per cell
 * touched. openHeap orders those keys by fScore through pushOpen and popOpen, and isAllowed
 * decides walkability from the caller's tile flags.
 */
package unnamed;

import java.util.Hashtable;

public final class AStar {
   private static short[] pathX = new short[96];
   private static short[] pathY = new short[96];
   private static short pathLength;
   public static Hashtable nodeMap = new Hashtable(96); 
   private static boolean noPath = false;
   /**
    * stamp marks nodes opened in the current search and closedStamp marks nodes closed in it; each
    * call advances both by 2, so stamp stays odd and closedStamp even.
    */
   private static byte stamp = 1;
   private static byte closedStamp = 2;
   private static short heuristic = 0;
   private static int startKey = 0;
   private static short curX = 0;
   private static short curY = 0;
   private static int neighborKey = 0;
   private static short nextX = 0;
   private static short nextY = 0;
   private static int goalKey = 0;
   private static short tentativeCost = 0;
   private static short expandCount = 0;
   private static boolean foundGoal = false;
   private static byte[][] directions = new byte[][]
                          				{
                          					{0, -1},
                          					{1, 0},
                          					{0, 1},
                          					{-1, 0},
                          					{1, -1},
                          					{1, 1},
                          					{-1, 1},
                          					{-1, -1},
                          				};

   private static int mapWidth = 0;
   private static int mapHeight = 0;
   
   public static void setMapSize(int width, int height)
   {
      mapWidth = width;
      mapHeight = height;
   }

   public static int findPath(int startX, int startY, int goalX, int goalY, short[] depX, short[] depY, int[] flags)
   {
      // When start equals goal, a one-cell path is returned without touching any search state.
      if (startX == goalX && startY == goalY)
      {
         pathX[0] = (short)startX;
         pathY[0] = (short)startY;
         depX[0] = (short)startX;
         depY[0] = (short)startY;
         return 1;
      } 
      else 
      {
         foundGoal = false;
         noPath = false;
         expandCount = 0;
         stamp += 2;
         closedStamp += 2;
         // When the byte closedStamp wraps to 0, both are advanced once more, so closedStamp is
         // never zero.
         if (closedStamp == 0)
         {
            stamp += 2;
            closedStamp += 2;
         }
         openCount = 0;
         // A key packs a cell as (y << 16) + x; for (5, 3) that is 196613, and curX/curY below
         // recover 5 from the low 16 bits and 3 from the shift. Coordinates must be non-negative
         // and below 32768.
         startKey = (startY << 16) + startX;
         goalKey = (goalY << 16) + goalX;
         nodeMap.clear();
         PathNode startNode = new PathNode();
         startNode.gScore = 0;
         startNode.fScore = 2;
         // The start node is its own parent; the back-trace loop below stops on exactly this
         // self-reference.
         startNode.parentX = (short)startX;
         startNode.parentY = (short)startY;
         startNode.state = stamp;
         nodeMap.put(new Integer(startKey), startNode);
         pushOpen(startKey);

         while (openCount > 0 && !noPath)
         {
            startKey = popOpen();
            curX = (short)startKey;
            curY = (short)(startKey >> 16);
            Integer key = new Integer(startKey);
            PathNode curNode = (PathNode)nodeMap.get(key);

            // A key can sit in the heap several times after its cost improves; copies popped after
            // the node has closed are skipped.
            if (curNode.state == closedStamp)
            {
               continue;
            } 
            
            if (startKey == goalKey)
            {
               curNode.state = closedStamp;
               foundGoal = true;
               break;
            }

            // Caps the search at 97 expansions; the node just popped is dropped, and the best
            // remaining open node becomes the end of a partial path below.
            if (expandCount > 96)
            {
               noPath = true;
               break;
            }

            for (int i = 0; i < 8; i++)
            {
               nextX = (short)(curX + directions[i][0]);
               nextY = (short)(curY + directions[i][1]);
               neighborKey = (nextY << 16) + nextX;

               // Bounds are checked before the map lookup, so no PathNode is created for cells off
               // the grid; with the default size of 0, every neighbour is skipped.
               if (nextX >= mapWidth || nextY >= mapHeight || nextX < 0 || nextY < 0)
               {
                  continue;
               }

               Integer neighborKeyObj = new Integer(neighborKey);
               PathNode neighbor = null;

               if (!nodeMap.containsKey(neighborKeyObj))
               {
                  neighbor = new PathNode();
                  nodeMap.put(neighborKeyObj, neighbor);
               } 
               else 
               {
                  neighbor = (PathNode)nodeMap.get(neighborKeyObj);
               }

               // step cost, or -1 if the neighbour is closed or not walkable
               int isPassable = 0;
               if (neighbor.state == closedStamp)
               {
                  isPassable = -1;
               }
               else
               {
                  isPassable = isAllowed(nextX, nextY, flags);
               }

               if (isPassable != -1)
               {
                  tentativeCost = (short)(curNode.gScore + isPassable);

                  // A neighbour is queued again when it has not been reached in this search or
                  // when this route gives it a lower gScore.
                  if (neighbor.state != stamp && neighbor.state != closedStamp || neighbor.gScore > tentativeCost)
                  {
                     neighbor.parentX = curX;
                     neighbor.parentY = curY;
                     neighbor.gScore = tentativeCost;

                     // The heuristic is twice the Manhattan distance: from (3,4) to goal (5,1) it
                     // is 2*(2+3) = 10, while each step costs 1.
                     heuristic = (short)(2 * (Math.abs(nextX - goalX) + Math.abs(nextY - goalY)));
                     neighbor.fScore = (short)(tentativeCost + heuristic);
                     pushOpen(neighborKey);
                     neighbor.state = stamp;
                  }
               }
            }

            expandCount++;
            curNode.state = closedStamp;
         }

         pathLength = 0;

         // Reduces to: the goal was not found and the open list is empty, so there is no path.
         if (!foundGoal && (foundGoal || openCount <= 0))
         {
            return 0;
         } 
         else 
         {
            short backX = (short)goalX;
            int backY = (short)goalY;

            // After the expansion cap is hit, the cheapest open cell is used in place of the goal,
            // and the path leads toward it.
            if (!foundGoal)
            {
               startKey = popOpen();
               backX = (short)startKey;
               backY = startKey >> 16;
            }

            Integer backKey = new Integer((backY << 16) + backX);
            PathNode nextNode = (PathNode)nodeMap.get(backKey);

            // Follows parent links from the end cell back to the start; the 95-step cap plus the
            // final append keeps at most 96 cells, the size of pathX/pathY.
            while ((backX != nextNode.parentX || backY != nextNode.parentY) && pathLength < 95)
            {
               pathX[pathLength] = backX;
               pathY[pathLength] = (short)backY;
               ++pathLength;
               backX = nextNode.parentX;
               backY = nextNode.parentY;
               backKey = new Integer((backY << 16) + backX);
               nextNode = (PathNode)nodeMap.get(backKey);
            }

            pathX[pathLength] = backX;
            pathY[pathLength] = (short)backY;
            ++pathLength;

            // Reverses the path into the caller's arrays so index 0 is the start; depX and depY
            // need room for the returned count.
            for (int i9 = 0; i9 < pathLength; ++i9)
            {
               depX[i9] = pathX[pathLength - i9 - 1];
               depY[i9] = pathY[pathLength - i9 - 1];
            }

            return pathLength;
         }
      }
   }

   /**
    * Returns step cost 1 when the tile at row-major index y * columns + x equals any entry in
    * flags, else -1; with an empty flags array, every cell is blocked.
    */
   private static int isAllowed(int x, int y, int[] flags)
   {
      int index = y * TileMap.columns + x;
      int tile = TileMap.getTile(index);

      for (int i = 0; i < flags.length; ++i)
      {
         if (tile == flags[i])
         {
            return 1;
         }
      }

      return -1;
   }

   /**
    * openHeap is a 1-based binary min-heap on fScore: slots 1..openCount hold keys, and a parent
    * at i has children 2i and 2i+1. Slot 0 is unused, so 1023 entries fit.
    */
   private static int[] openHeap = new int[1024];
   private static int openCount = 0;

   /**
    * Sifts the new key up, moving larger parents down until its fScore is not below its parent's.
    */
   private static void pushOpen(int key)
   {
      int index = ++openCount;
      Integer keyObj = new Integer(key);
      PathNode newNode = (PathNode)nodeMap.get(keyObj);

      while (index != 1)
      {
         Integer parentObj = new Integer(openHeap[index >> 1]);
         PathNode parentNode = (PathNode)nodeMap.get(parentObj);

         if (newNode.fScore >= parentNode.fScore)
         {
            break;
         }

         openHeap[index] = openHeap[index >> 1];
         index >>= 1;
      }

      openHeap[index] = key;
   }

   /**
    * Requires openCount > 0. Removes the root, then carries the last key down from the top along
    * the smaller child; the check child < openCount confirms that a right child exists.
    */
   private static int popOpen()
   {
      int toReturn = openHeap[1];
      int temp = openHeap[openCount];
      Integer tempObj = new Integer(temp);
      PathNode tempNode = (PathNode)nodeMap.get(tempObj);
      --openCount;
      int index = 1;

      while ((index << 1) <= openCount)
      {
         int child = index << 1;
         Integer leftChildObj = new Integer(openHeap[child]);
         PathNode leftChild = (PathNode)nodeMap.get(leftChildObj);
         Integer rightChildObj = new Integer(openHeap[child + 1]);
         PathNode rightChild = (PathNode)nodeMap.get(rightChildObj);
         PathNode minNode = leftChild;
         if (child < openCount && leftChild.fScore > rightChild.fScore)
         {
            minNode = rightChild;
            ++child;
         }

         if (tempNode.fScore <= minNode.fScore)
         {
            break;
         }

         openHeap[index] = openHeap[child];
         index = child;
      }

      openHeap[index] = temp;
      return toReturn;
   }
}
