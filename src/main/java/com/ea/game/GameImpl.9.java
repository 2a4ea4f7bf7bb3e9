package com.ea.game;

import com.ea.sdk.ResourceLoader;
import com.ea.sdk.SDKCanvas;
import com.ea.sdk.SDKGame;
import com.ea.sdk.SDKMIDlet;
import com.ea.sdk.SDKMoreGames;
import com.ea.sdk.SDKSoundManager;
import com.ea.sdk.SDKString;
import com.ea.sdk.SDKUtils;
import com.ea.vm.XSVMUInvokeInterface;
import java.util.Vector;

public class GameImpl extends Object implements SDKGame, ResourceLoader, Constants, IStringConstants, XSVMUInvokeInterface, SpriteConstants, Constants.GameStates
{
	//
	// Game entities
	//
	public static Character player;
	public static Enemy[] enemies;
	public static byte[] areaEnemies;
	public static AlliedCharacter[] allies;
	public static Entity[] entities;
	public static Machinegun[] machineguns;
	public static AnimatedEntity[] barracks;
	public static AnimatedEntity[] hidingPlaces;
	public static AnimatedEntity[] explodables;
	public static Entity[] enemyClasses;
	public static Vector tempEntities;

	
	public static int numEnemies, numAreaEnemies, numEntities, numAllies, numBarracks, numHidingPlaces, numExplodables, numMachineguns;
	static int numStaticDecorators;
	static int[] destructibleDecorators;
    static short[] staticDecoratorEosOrder;
	static int[] staticDecoratorPos = new int[1153];
	static int[] staticDecoratorData = new int[1153];
	static Animator[] decoratorsAnim = new Animator[12];
	static int[] decoratorsAnimID = new int[12];
    static short[] staticDecoratorIds = new short[1153];

	static int numNodes;
    static short[] kdIndices;
    static int[] kdChildren;

	// KD Tree construction
    static void initKDTree()
    {
        // Init indices
        kdIndices = new short[numStaticDecorators*2+1];
        kdChildren = new int[numStaticDecorators*2+1];
        // The draw-order array is filled before the build because partitioning swaps it along with
        // the positions. Each entry then keeps the decorator's original index.
        staticDecoratorEosOrder = new short[numStaticDecorators];
        for(int i=0; i<numStaticDecorators; i++)
            staticDecoratorEosOrder[i] = (short)i;
        // This seeds the pivot choice, so the tree shape can differ between runs.
        Utils.setRandomSeed(System.currentTimeMillis());
        // Build it
        numNodes = 0;
        buildKDTree(0, numStaticDecorators-1, 0);
        // Init animator
        int crt = 0;
        for(int i=0; i<numStaticDecorators; i++)
        {
			if(!isDecoratorAnimated(i)) continue;
            // Decorator is animated
            Animator anim = new Animator();
            anim._sprite = (staticDecoratorData[i]>>0) & 0xFF;
            anim.SetCrtAnim((staticDecoratorData[i]>>8) & 0xFF);
            decoratorsAnimID[crt] = i;
            decoratorsAnim[crt] = anim;
            crt++;
        }
    }

    /**
     * Nodes are numbered in preorder, so a child index is always above its parent's and a
     * kdChildren value of 0 can only mean a leaf. kdIndices holds (value<<1)|axis. The value is
     * the decorator index in a leaf and the split coordinate in an inner node. The at most 2n-1
     * nodes for n decorators fit the 2n+1 slots.
     */
    static int buildKDTree(int l, int r, int axis)
    {
        int nodeIndex = numNodes;
        numNodes++;
        // Leaf node?
        if(r <= l)
        {
            kdIndices[nodeIndex] = (short)((l<<1)+axis);
            kdChildren[nodeIndex] = 0;
            return nodeIndex;
        }
        // Get the median
        int median = findMedian(l, r, (axis<<4), l + ((r-l)>>1));
        int medianPos = (staticDecoratorPos[median]>>(axis<<4)) & 0xFFFF;
        // Child indices are packed as left | right<<16, so both must stay below 65536. The axis
        // alternates 0,1,0 down the tree.
        kdChildren[nodeIndex] = buildKDTree(l, median, (~axis)&1) + (buildKDTree(median+1, r, (~axis)&1)<<16);
        // Split coordinates must stay below 16384 for the value and axis bit to fit a positive
        // short.
        kdIndices[nodeIndex] = (short)((medianPos<<1)+axis);
        return nodeIndex;
    }
    
    /**
     * Randomised quickselect: on return, entry n holds the value it would have in sorted order,
     * with nothing greater before it in the range. The random pivot makes worst-case depth
     * unlikely on already sorted input.
     */
    static int findMedian(int l, int r, int shift, int n)
    {
        switchStaticDecorators(r, Utils.random(l, r));
        int pivot = (staticDecoratorPos[r]>>shift)&0xFFFF;
        int i=l;
        for(int j=l; j<r; j++)
        {
            if(((staticDecoratorPos[j]>>shift)&0xFFFF) <= pivot)
            {
                switchStaticDecorators(i, j);
                i++;
            }
        }
        switchStaticDecorators(i, r);
        if(n == i)
        {
            return i;
        }
        if(n < i)
        {
            return findMedian(l, i-1, shift, n);
        }
        return findMedian(i+1, r, shift, n);
    }

    /**
     * All four parallel arrays must move together, or a decorator's position, data, draw order and
     * id would come apart.
     */
    static void switchStaticDecorators(int a, int b)
    {
        int temp;
        // Position
        temp = staticDecoratorPos[a];
        staticDecoratorPos[a] = staticDecoratorPos[b];
        staticDecoratorPos[b] = temp;
        // Data
        temp = staticDecoratorData[a];
        staticDecoratorData[a] = staticDecoratorData[b];
        staticDecoratorData[b] = temp;
        // z-order
        temp = staticDecoratorEosOrder[a];
        staticDecoratorEosOrder[a] = staticDecoratorEosOrder[b];
        staticDecoratorEosOrder[b] = (short)temp;
        // Id
        temp = staticDecoratorIds[a];
        staticDecoratorIds[a] = staticDecoratorIds[b];
        staticDecoratorIds[b] = (short)temp;
        
    }

    // Entities clipping
    static int dynamicCount;
    static int[] dynamicWeights = new int[50];
    static int[] dynamicIdx = new int[50];

    static void clipDynamicEntities()
    {
    	// This reuses the rectScreen and rectClip shared with decorator clipping, so
    	// setDecoratorsClip has to run again before clipDecorators. Positions are fixed-point with
    	// 8 fractional bits, so 0x1400 is 20 pixels.
    	Utils.CreateRect(rectScreen, Camera.posX, Camera.posY, 320, 240);
    	Utils.RectExpand(rectClip, rectScreen, 20);

        // Each dynamicIdx entry holds a kind bit in the low byte and the array index from bit 16.
        // Weights come from calcWeight.
        dynamicCount = 0;
        // Player
        if(gameMode == 1)
        {
            // Add to clip list
	        if(Utils.PointInRect(rectClip, player.posX>>8, player.posY>>8))
	        {
                addDynamicEntity(0x01, calcWeight(1, 0, player.posY>>8));
            }
        }
        // Hiding places
        if(gameMode == 1)
        {
            for(int i=0; i<numHidingPlaces; i++)
	        {
                Entity e = hidingPlaces[i];
                int x = e.posX>>8;
                int y = e.posY>>8;
                if(Utils.PointInRect(rectClip, x, y))
                {
                    // Add to clip list
                    addDynamicEntity(0x40 | (i<<16), calcWeight(0, 0, y));
                }
            }
        }
        // Allies
        if(gameMode == 1 || gameMode == 3)
        {
            for(int i=0; i<numAllies; i++)
	        {
                Entity e = allies[i];
                if(Utils.PointInRect(rectClip, e.posX>>8, e.posY>>8))
                {
                    // Add to clip list
                    addDynamicEntity(0x10 | (i<<16), calcWeight(1, 0, e.posY>>8));
                }
            }
        }
        // Explodables
        for(int i=0; i<numExplodables; i++)
        {
            AnimatedEntity e = explodables[i];
            int x = e.posX>>8;
            int y = e.posY>>8;
    		// Explodables are tested by their current frame rectangle rather than by anchor point.
    		sprites[e.animator._sprite].RectFrame(e.animator._crt_aframe, x, y, 0);
            if(Utils.RectIntersect(rectClip, XSprite._rect))
            {
                addDynamicEntity(0x80 | (i<<16), calcWeight(1, 0, y));
            }
        }
        // Enemies
        for(int i=0; i<numAreaEnemies; i++)
	    {
            Entity e = enemies[areaEnemies[i]];
            int x = e.posX>>8;
            int y = e.posY>>8;
            if(Utils.PointInRect(rectClip, x, y))
            {
        			// Add to clip list
        			addDynamicEntity(0x02 | (areaEnemies[i]<<16), calcWeight(1, 0, y));
        	}
        }
        // Machineguns
        for(int i=0; i<numMachineguns; i++)
	    {
            Entity e = machineguns[i];
            int x = e.posX>>8;
            int y = e.posY>>8;
            if(Utils.PointInRect(rectClip, x, y))
            {
        			// Add to clip list
        			addDynamicEntity(0x20 | (i<<16), calcWeight(2, 0, y));
        	}
        }
        // Temp entities
        for(int i=0; i<tempEntities.size(); i++)
        {
            Entity e = (Entity)tempEntities.elementAt(i);
            if(e.type == 103 || e.type == 104 || e.type == 25)
            {
                int x = ((AnimatedEntity)e).posX>>8;
                int y = ((AnimatedEntity)e).posY>>8;
                if(Utils.PointInRect(rectClip, x, y))
                {
                    // i is the position in tempEntities and is valid only while the vector is
                    // unchanged. Type 25 sorts in layer 1, while 103 and 104 sort in layer 2.
                    int type = (e.type == 25) ? 1 : 2;
        			// Add to clip list
        			addDynamicEntity(0x08 | (i<<16), calcWeight(type, 0, y));
        		}
        	}
        } // for(int i=0; i<tempEntities.size(); i++)
        // Animated entities
        for(int i=0; i<numEntities; i++)
	    {
            Entity e = entities[i];
	        if(AnimatedEntity.isAnimatedEntity(e))
	        {
		        int x = ((AnimatedEntity)e).posX >> 8;
		        int y = ((AnimatedEntity)e).posY >> 8;

		        if(Utils.PointInRect(rectClip, x, y))
		        {
			        // Add to clip list
			        addDynamicEntity(0x04 | (i<<16), calcWeight(1, 0, y));
		        }
		    }
        } // for(int i=0; i<numEntities; i++)
    }

    /**
     * The type goes in the high half and y in the low half, so a higher type always outranks a
     * lower one and y orders within a type. For example, type 1 at y=300 gives 65836. Type 0
     * returns order unchanged.
     */
    static int calcWeight(int type, int order, int y)
    {
		if(type == 0) return order;
		return (type<<16) | (y&0xFFFF);
    }

    /**
     * Entries past 50 are dropped silently.
     */
    static void addDynamicEntity(int type, int weight)
    {
        if(dynamicCount >= 50)
            return;

        // Add it to the list
        dynamicIdx[dynamicCount] = type;
        dynamicWeights[dynamicCount] = weight;
        dynamicCount++;
    }
    
    // Decorators clipping
    static int fixedCount;
    static int[] fixedWeights = new int[100];
    static int[] fixedIdx = new int[100];
    static int[] rectScreen = new int[4];
    static int[] rectClip = new int[4];
    static int[] rectTemp = new int[4];
    static boolean findBackgroundDecorators;

    /**
     * rectClip is the screen widened by 100, so decorators anchored off-screen whose sprites reach
     * into view are still found. selectDecorator then tests the exact frame against rectScreen.
     */
    static void setDecoratorsClip(int l, int t, int w, int h)
    {
        Utils.CreateRect(rectScreen, l, t, w, h);
        Utils.RectExpand(rectClip, rectScreen, 100);
    }

    static void clipDecorators(boolean findBackgroundDecorators)
    {
        // Clip the decorators
        fixedCount = 0;
        // The root region bounds of 268435455 exceed any 16-bit coordinate, so the root covers
        // every decorator.
        GameImpl.findBackgroundDecorators = findBackgroundDecorators;
        // Go through the k-d tree, starting with an unbounded region
        findClippedDecorators(0, 0, 0, 268435455, 268435455);
    }

    /**
     * l, t, r, b are passed by value because rectTemp and Utils.rect are shared and get
     * overwritten while recursing into the first child.
     */
    static void findClippedDecorators(int nodeIdx, int l, int t, int r, int b)
    {
        int children = kdChildren[nodeIdx]; // leftChild + (rightChild<<16)
        int leftChild = children & 0xFFFF;
        int rightChild = (children>>16) & 0xFFFF;

        if(children == 0) // No children
        {
            if(isDecoratorInRect(kdIndices[nodeIdx]>>1, rectClip))
            {
                selectDecorator(kdIndices[nodeIdx]>>1);
            }
            return;
        }
        // Check the first child
        Utils.RectAssign(rectTemp, l, t, r, b);
        if(computeChildRegion(nodeIdx, true, rectTemp))
        {
            // The whole subtree is taken here, but selectDecorator still tests each frame against
            // rectScreen.
            if(Utils.IsRectInRect(Utils.rect, rectClip)) // Completely in - automatic selection
            {
                selectTree(leftChild);
            }
            else if(Utils.RectIntersect(Utils.rect, rectClip)) // Intersects - recurse
            {
                findClippedDecorators(leftChild, Utils.rect[0], Utils.rect[1], Utils.rect[2], Utils.rect[3]);
            }
        }
        // Check the second child
        Utils.RectAssign(rectTemp, l, t, r, b);
        if(computeChildRegion(nodeIdx, false, rectTemp))
        {
            if(Utils.IsRectInRect(Utils.rect, rectClip)) // Completely in - automatic selection
            {
                selectTree(rightChild);
            }
            else if(Utils.RectIntersect(Utils.rect, rectClip)) // Intersects - recurse
            {
                findClippedDecorators(rightChild, Utils.rect[0], Utils.rect[1], Utils.rect[2], Utils.rect[3]);
            }
        }
    }

    /**
     * Writes the child's region into Utils.rect. The first child spans up to the split and the
     * second starts from it, and both include the split line. Returns false when the split lies
     * outside the region.
     */
    static boolean computeChildRegion(int nodeIdx, boolean first, int[] region)
    {
        int axis = kdIndices[nodeIdx] & 1;
        int median = kdIndices[nodeIdx]>>1;
        if(axis == 0) // X-axis split
        {
            // Child valid region (inside bounds (l, r))
            if(median < region[0] || median > region[2]) return false;
            Utils.RectAssign(Utils.rect, (first?region[0]:median), region[1], (first?median:region[2]), region[3]);
        }
        else
        {
            // Child valid region (inside bounds (t, b))
            if(median < region[1] || median > region[3]) return false;
            Utils.RectAssign(Utils.rect, region[0], (first?region[1]:median), region[2], (first?median:region[3]));
        }
        return true;
    }

	static boolean isDecoratorHidden(int idx)
	{
		return (((staticDecoratorData[idx]>>16)&0xFF)&0x08) != 0;
	}

	static boolean isDecoratorAnimated(int idx)
	{
		return (((staticDecoratorData[idx]>>16)&0xFF)&0x80) != 0;
	}

    static void showHiddenDecorators()
    {
        for(int i=0; i<numStaticDecorators; i++)
        {
            if(isDecoratorHidden(i))
            {
			    staticDecoratorData[i] = (staticDecoratorData[i] & ~(0x08<<16));
            }
        }
    }
    
    /**
     * Data layout: sprite in bits 0-7, frame in 8-15, flags in 16-23 (0x08 hidden, 0x80 animated)
     * and type in 24-31. Animated decorators use their animator's current frame, and the flag byte
     * is passed to RectFrame.
     */
    static boolean isDecoratorInRect(int idx, int[] rect)
    {
        int sprite = (staticDecoratorData[idx]>>0)&0xFF;
        int posX = (staticDecoratorPos[idx])&0xFFFF;
        int posY = (staticDecoratorPos[idx]>>16)&0xFFFF;
        int frame = (staticDecoratorData[idx]>>8)&0xFF;
		int flags;
		if(isDecoratorAnimated(idx))
		{
			for(int i=0; i<12; i++)
			{
				if(decoratorsAnimID[i] == idx)
				{
					frame = decoratorsAnim[i].GetCrtAFrameIdx();
					break;
				}
			}
		}
		flags = ((staticDecoratorData[idx]>>16)&0xFF);
		sprites[sprite].RectFrame(frame, posX, posY, flags);
        if(Utils.RectIntersect(rect, XSprite._rect))
        {
            return true;
        }
        return false;
    }

    static void selectTree(int nodeIdx)
    {
        int children = kdChildren[nodeIdx]; // leftChild + (rightChild<<16)
        if(children == 0) // No children
        {
            selectDecorator(kdIndices[nodeIdx]>>1);
        }
        else
        {
            int leftChild = children & 0xFFFF;
            int rightChild = (children>>16) & 0xFFFF;
            selectTree(leftChild);
            selectTree(rightChild);
        }
    }

    /**
     * Stops at 100 entries. Background decorators (type 0) and the rest are gathered in separate
     * passes chosen by findBackgroundDecorators. Hidden ones are never listed.
     */
    static void selectDecorator(int idx)
    {
        if(fixedCount >= 100)
            return;

		if(isDecoratorInRect(idx, rectScreen))
		{
			// If hidden, exclude it
			if(isDecoratorHidden(idx)) return;
			// Add to the list
			int type = ((staticDecoratorData[idx]>>24)&0xFF);
			if(findBackgroundDecorators && type!=0) return;
			if(!findBackgroundDecorators && type==0) return;
			int posY = (staticDecoratorPos[idx]>>16)&0xFFFF;
			fixedIdx[fixedCount] = idx;
			fixedWeights[fixedCount] = calcWeight(type, staticDecoratorEosOrder[idx], posY);
			fixedCount++;
		}
    }
    
	/**
	 * This only sets bits in the flag byte. The flag must fit in 8 bits, or it spills into the
	 * type byte.
	 */
	public static void setFlagStaticDecorator(int index, int flag)
	{
	    staticDecoratorData[index] |= (((staticDecoratorData[index]>>16)&0xFF)|flag)<<16;
	}

	/**
	 * Records are 4 ints, with the column at +0 and the row at +1. Returns the record number
	 * rather than the array offset, or -1 when nothing matches.
	 */
	public static int getDestructibleArrayIndex(int col, int row)
	{
	    for(int i=0; i<destructibleDecorators.length>>2; i++)
	    {
	    	if(col == destructibleDecorators[i*4] && row == destructibleDecorators[i*4+1]) return i;
	    }
	    return -1;
	}

	public static Object[] fonts;

	public static byte gameMode;

	public static int state;

	private static int dialogFrame = 0;

	public static boolean machineGunPlaying = false;

	public void update(long currentTime)
	{
		Debug.startTimer(0);
		try
		{
		  switch (state)
		  {
			case 0:
			  if (loadState >= 7)
			  {
			    setState(2);
			    menu.setMenuState(1);
		  	  }
			  else
			  {
			    loadData();
			  }
			break;

			case 1:
			  updateGame();
			break;

			case 2:
			  menu.update();
			break;

			case 3:
			  if (mgInstance.isActive())
			  {
			    mgInstance.update();
			  }
			  else
			  {
			    setState(2);
			  }

			  // Counts down once per update. At 0 the looped sound starts, and -1 keeps it from
			  // starting again.
			  if (Menu.soundStartTimer > 0)
			  {
			    Menu.soundStartTimer--;

			    if ((Menu.soundStartTimer == 0) && soundManager.isSoundEnabled())
			    {
			      soundManager.stopSounds();
			      playSoundRepeated(6);
			      Menu.soundStartTimer = -1;
			    }
			  }
			break;

			case 4:
				// Loading advances one step per update until loadLevelState reaches 11. Without
				// skipBriefing the state then stays here.
				if (loadLevelState < 11)
				{
					doGameLoading();
				}
				else
				{
					if (skipBriefing)
					{
						Camera.state = 0;
						initGame();
					}
				}
			break;

			case 5:
				if (SDKCanvas.isKeyPressed(524352))
				{
					soundManager.setSoundEnabled(false);
					setState(6);
					splashDisplayTime = currentTime;
				}

				if (SDKCanvas.isKeyPressed(32))
				{
					soundManager.setSoundEnabled(true);
					setState(6);
					splashDisplayTime = currentTime;
				}
			break;

			case 6:
				if ((currentTime - splashDisplayTime) > 2500)
				{
				    setState(0);
				}
				Thread.sleep(10);
				break;

			case 7:
				if (SDKCanvas.isKeyPressed(524352))
				{
			        setState(2);
				}

				if (SDKCanvas.isKeyPressed(32))
				{
			        SDKMIDlet.exit();
				}
				break;

			case 8:
				if (SDKCanvas.isKeyPressed(524352))
				{
					setState(2);
				}

				if (SDKCanvas.isKeyPressed(32))
				{
					machineGunPlaying = false;
					// Continue-achievement progress is cleared and saved before the new level
					// starts.
					for(int i = 0; i < achievementCount; i++)
						continueAchievementCompleted[i] = false;
					saveAchievements();
			        menu.startNewLevel(menu.levelToStart);
				}
				break;

			case 9:
				if (SDKCanvas.isNewKeyPressed(513))
				{
					currentLanguage--;
					// Wraps around both ways: with 3 languages, 0 goes to 2 and 2 goes to 0.
					// numLangsLoaded must be above zero.
					if(currentLanguage < 0) currentLanguage = numLangsLoaded-1;
				}
				else if (SDKCanvas.isNewKeyPressed(32770))
				{
					currentLanguage++;
					currentLanguage = currentLanguage%numLangsLoaded;
				}
				if (SDKCanvas.isKeyPressed(32))
				{
					// Set language.
					SDKUtils.setCurrentLanguage(currentLanguage);
					setState(5);
				}
				break;

			default:
			break;
		  }

		  Debug.stopTimer(0);
	  	}
	  	catch(Exception e)
	  	{
	  		e.printStackTrace();
	  	}
	}

	/**
	 * Map flags are reset before the mode is applied. Modes 2 and 3 draw scaled and the others
	 * unscaled. This always ends in loading state 4.
	 */
	public static void changeGameMode(byte mode, boolean saveLevel, boolean skipBrief)
	{
		if (saveLevel)
		{
			saveLevel();
		}

		Map.fillTile = false;
		Map.useSmallCDB = false;
		Map.useLights = false;

		skipBriefing = skipBrief;

		gameMode = mode;

		switch (gameMode)
		{
			case 2:
				Map.useLights = false;
				XSprite.setDrawScaled(true);
				break;
			case 3:
				Map.useLights = false;
				XSprite.setDrawScaled(true);
				break;

			default:
				XSprite.setDrawScaled(false);
				break;
		}
		setState(4);
	}

	/**
	 * Halves every world coordinate for scaled drawing, so calling it twice quarters them. The
	 * split values in kdIndices are not changed here, so clipping only matches the new positions
	 * once the tree is rebuilt.
	 */
	public static void scaleWorldPositions()
	{
		for (int i = 0; i < numEnemies; i++)
		{
			enemies[i].posX >>= 1;
			enemies[i].posY >>= 1;

			if (enemies[i].waypoints != null)
			{
				int length = enemies[i].waypoints.length;

				// Waypoints are x,y pairs, and an odd trailing element is left as it is.
				for (int j = 0; j < (length >> 1); j++)
				{
					enemies[i].waypoints[j << 1] >>= 1;
					enemies[i].waypoints[(j << 1) + 1] >>= 1;
				}
			}

			// An enemy in state 7 drops its path, whose points are still in the old scale.
			if (enemies[i].state == 7)
			{
				enemies[i].pathLength = 0;
			}
		}

		// enemy classes
		for (int i = 0; i < enemyClasses.length; i++)
		{
			if(enemyClasses[i] != null) enemyClasses[i].bData[9] >>=  1;
		}

		// allies

		for (int i = 0; i < numAllies; i++)
		{
			allies[i].posX >>= 1;
			allies[i].posY >>= 1;

			allies[i].speed >>= 1;

			if (allies[i].waypoints != null)
			{
				int length = allies[i].waypoints.length;

				for (int j = 0; j < (length >> 1); j++)
				{
					allies[i].waypoints[j << 1] >>= 1;
					allies[i].waypoints[(j << 1) + 1] >>= 1;
				}
			}
		}

		// static decorators
		for (int i = 0; i < numStaticDecorators; i++)
		{
			int posX = (staticDecoratorPos[i]) & 0xFFFF;
			int posY = staticDecoratorPos[i] >> 16;

			// Both halved coordinates are repacked into their 16-bit halves.
			staticDecoratorPos[i] = (posY >> 1) << 16 | posX >> 1;
		}

		// Scene dynamic entities
		for (int i = 0; i < numEntities; i++)
		{
			if (AnimatedEntity.isAnimatedEntity(entities[i]))
			{
				((AnimatedEntity)entities[i]).posX >>= 1;
				((AnimatedEntity)entities[i]).posY >>= 1;
			}
		}

		// Machineguns
		for (int i = 0; i < numMachineguns; i++)
		{
			machineguns[i].posX >>= 1;
			machineguns[i].posY >>= 1;
		}

		// Barracks
		for (int i = 0; i < numBarracks; i++)
		{
			barracks[i].posX >>= 1;
			barracks[i].posY >>= 1;
		}
	}

	/**
	 * Height is 8, plus 4 and one line for a title, plus one line per wrapped text line (the count
	 * is in wrapOffsets[0]). Text wraps 10 px narrower than the dialog. With a title, 3 lines and
	 * 12 px lines: 8+4+12+36 = 60.
	 */
	public static void doDialogLayout(int dialogID, int fDrawOptions)
	{
	    dialogFrame = 0;
        if(dialogID==10 || dialogID==9)
        {
            dialogWidth = 300;
        }
        else
        {
            dialogWidth = 235;
        }
		dialogHeight = 8;
		dialogMode = (byte)dialogID;
		SDKUtils.setFont(fonts[0]);
		if(currentDialogTitleID != -1)
		{
			dialogHeight += 4;
			dialogHeight += SDKUtils.getLineSize();
		}

		if(currentDialogTextID != -1)
		{
			string = SDKUtils.getString(currentDialogTextID, string);

			wrapOffsets = SDKUtils.wrapString(string, wrapOffsets, dialogWidth - 10, (short)124);
			dialogHeight += wrapOffsets[0] * SDKUtils.getLineSize();
		}
	}

	/**
	 * This is the same height calculation as doDialogLayout, but it keeps dialogWidth, dialogMode
	 * and dialogFrame.
	 */
	public static void reworkDialogLayout()
	{
		dialogHeight = 8;
		SDKUtils.setFont(fonts[0]);
		if(currentDialogTitleID != -1)
		{
			dialogHeight += 4;
			dialogHeight += SDKUtils.getLineSize();
		}

		if(currentDialogTextID != -1)
		{
			string = SDKUtils.getString(currentDialogTextID, string);

			wrapOffsets = SDKUtils.wrapString(string, wrapOffsets, dialogWidth - 10, (short)124);
			dialogHeight += wrapOffsets[0] * SDKUtils.getLineSize();
		}
	}

	public static SDKMoreGames mgInstance;

	public static SDKSoundManager soundManager;

	public static SDKString string = new SDKString("");

	public static short[] wrapOffsets = new short[128];

	public static int numLangsLoaded = 0;

	public static Menu menu;

	// Loading Sequence
	public static int loadState;

	public static int loadLevelState;

	public static boolean skipBriefing;

	public static int currentLanguage = 0;

	public static int currentDialogTextID;
	public static int currentDialogTitleID;
	public static short dialogHeight;
	public static short dialogWidth;
	public static byte dialogMode;

	static XSprite[] sprites;

	public static long splashDisplayTime;

	public static boolean[] continueAchievementCompleted = null;
	public static int achievementCount;
}
