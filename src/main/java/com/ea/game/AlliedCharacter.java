/*
 * An allied character is read from a stream, walks a route of waypoints, shoots at nearby visible
 * enemies and starts a script when it enters state 6. load reads its stats, position and route.
 * init sends it toward the current waypoint. update runs one tick of the state machine. setState
 * sets the facing when a walk ends and spawns the death script. The waypoint index and path
 * position are shared by all three and decide whether the character walks on or stops.
 */
package com.ea.game;

import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKInputStream;

import java.io.IOException;

public class AlliedCharacter extends Character implements Constants.CharacterConstants, Constants
	{
	public int currentWaypoint = -1;
	/**
	 * Waypoint coordinates are stored as pairs: waypoint i has x at 2i and y at 2i+1.
	 */
	public int[] waypoints;
	public short[] waypointsFlags;
	public short[] waypointsScripts;
	public int numWaypoints;
	
	public byte teamID;
	public byte damage;
	public byte pbShoot;
	public byte accuracy;
	
	public byte flags;
	
	private int scriptOnDeath = -1;
	private boolean isShooting;
	
	public void load(SDKInputStream dis)
		{
		try
			{
			super.load(dis);
			
			// Each byte is masked and then cast back to byte, so stream values 128..255 become
			// negative; for example, 200 becomes -56.
			teamID = (byte)(dis.read() & 0xFF);
			flags = (byte)(dis.read() & 0xFF);
			damage = (byte)(dis.read() & 0xFF);
			accuracy = (byte)(dis.read() & 0xFF);
			pbShoot = (byte)(dis.read() & 0xFF);
			
			// The value -1 means no script, and setState checks for it.
			scriptOnDeath = dis.readShort();

			// Positions are fixed point with 8 fractional bits; for example, 100 becomes 25600,
			// and a right shift by 8 gives pixels again.
			posX = dis.readShort() << 8;
			posY = dis.readShort() << 8;
			
			// The count is a single unsigned byte (0..255); a count of zero leaves the arrays
			// null, which later checks allow for.
			numWaypoints = dis.read();
			if( numWaypoints > 0 )
				{
				waypoints = new int[numWaypoints << 1];
				waypointsFlags = new short[numWaypoints];
				waypointsScripts = new short[numWaypoints];
				
				for( int i = 0; i < numWaypoints; i++ )
					{
					// Waypoint coordinates are kept unshifted and passed to gotoXY exactly as
					// read.
					waypoints[(i << 1)] = dis.readShort();
					waypoints[(i << 1) + 1] = dis.readShort();
					waypointsFlags[i] = dis.readShort();
					waypointsScripts[i] = dis.readShort();
					}
				}
			}
			catch(IOException e)
			{
			// On a read failure, fields keep whatever was read so far, and the setup below still
			// runs.
			e.printStackTrace();
			}
		
		// isCharacter tests for this type value.
		type = 16;
		
		setModuleMapping(rifleModuleMapping);
		
		currentWaypoint = 0;
		currentWeapon = 0;
		orientation = 0;
		}
	
	public void init()
		{
		super.init();

		// Walking starts only when a waypoint remains and the state is neither 6 nor 13.
		if( numWaypoints > 0 && currentWaypoint < numWaypoints && state != 6 && state != 13 )
			{
			gotoXY(waypoints[(currentWaypoint << 1)], waypoints[(currentWaypoint << 1) + 1]);
			}
		}
	
	public void draw(SDKGraphics gc)
		{
		if( state == 13 )
			return;
		
		int x = posX >> 8;
		int y = posY >> 8;
		
		if( state == 11 )
			{
			// Frame 297 is drawn with the camera offset taken off, while the animators get world
			// pixel coordinates.
			GameImpl.sprites[0].DrawFrame(297 , x - Camera.posX , y - Camera.posY , 0);
			}
		else if( state == 12 )
			{
			baseAnimator.DrawCrtAnim(gc, x, y);
			turretAnimator.DrawCrtAnim(gc, x, y);
			}
		else
			super.draw(gc);
		}
	
	public void setState(int state)
		{
		// Cover is recomputed on every state change, before any other transition logic runs.
		setCoverState( GameImpl.canCover(posX >> 8 , posY >> 8 , orientation , isCovered ) );
		
		if( this.state == 5 && state == 0 )
			{
			if( waypointsFlags != null && currentWaypoint < numWaypoints )
				{
				int orthOrientation = -1;
				
				// orientation is the index of the highest set bit in flag bits 1..8
				short flags = (short)((waypointsFlags[currentWaypoint] & 0x1FE) >> 1);
				// Example: flags 0x010 gives (0x010 & 0x1FE) >> 1 = 0x8, and four shifts give
				// orientation 3; with bits 1..8 clear, the orientation is left unchanged.
				while( flags != 0 )
					{
					++orthOrientation;
					flags >>= 1;
					}
				
				if( orthOrientation != -1)
					setOrientation(orthOrientation);
				}
			}
		
		if( state == 6 && scriptOnDeath != -1 )
			{
			// The script is spawned before super.setState applies the new state.
			GameImpl.vm.spawnInstanceByID(scriptOnDeath , -1);
			}
			
		super.setState(state);
		}
	
	public static boolean isCharacter(Entity e)
		{
		return e.type == 16;
		}
	
	public void update()
		{
		if( state == 13 )
			return;
		
		++timer;
		
		updateSpeech();
		
		// The current weapon is refilled to 10 on every tick.
		weaponAmmunition[currentWeapon] = 10;
		
		// State 9 skips regeneration, animation and the target update.
		if( state == 9 )
			return;
		
		// Life grows every regenerationInterval ticks and is capped at maxLife.
		if( (timer % regenerationInterval) == 0 )
			{
			life += regenerationAmount;
			if( life > maxLife )
				life = maxLife;
			}
			
		baseAnimator.UpdateCrtAnim();
		
		switch( state )
			{
			case 0:
				target.enemyTarget = null;
				updateTurretAnimation();
				turretAnimator.UpdateCrtAnim();
				target.state = 0;
				
				// Bit 0 of flags turns off the enemy scan.
				if( (flags & 0x1) == 0 )
					{
					if( GameImpl.numAreaEnemies > 0 )
						{
						for( int i = 0; i < GameImpl.numAreaEnemies; ++i )
							{
							Enemy e = GameImpl.enemies[GameImpl.areaEnemies[i]];
							
							if( e.state == 1 ||
								e.state == 17 ||
								e.state == 14 )
								continue;
	
							// The distance is in pixels; the first visible enemy in areaEnemies
							// order within 200 pixels is chosen.
							int d = Utils.Distance(posX - e.posX, posY - e.posY) >> 8;
							if( d < 200 && GameImpl.isVisible(posX >> 8, posY >> 8, e.posX >> 8, e.posY >> 8) )
								{
								target.enemyTarget = e;
								target.state = 2;
								target.update();
								setOrientation(getTurretOrientation());
								setState(2);
								break;
								}
							}
						}
					}
	
				// The state is checked again because setState(2) above may already have changed
				// it.
				if( state == 0 && waypoints != null && waypointsFlags != null )
					{
					if( currentWaypoint < numWaypoints && pathIndex < (pathLength - 1) )
						{
						setState(5);
						}
					
					// flag bit 0 holds the character at the current waypoint
					if( (currentWaypoint >= numWaypoints) || ((waypointsFlags[currentWaypoint] & 0x1) == 0) )
		 				{
						// The index is capped at numWaypoints, which marks the route as finished.
						++currentWaypoint;
						if( currentWaypoint < numWaypoints )
							gotoXY(waypoints[(currentWaypoint << 1)], waypoints[(currentWaypoint << 1) + 1]);
						else
							currentWaypoint = numWaypoints;
						}
					}
				break;
			
			case 1:
				updateTurretAnimation();
				turretAnimator.UpdateCrtAnim();
				break;
				
			case 2:
				if( !isShooting )
					{
					// The shot fires only when the turret animation ends; resetting timer makes
					// pbShoot count ticks since firing.
					if( turretAnimator.IsCrtAnimEnded() )
						{
						timer = 0;
						isShooting = true;
						target.state = 2;
						setOrientation(getTurretOrientation());
						updateTurretAnimation();
						turretAnimator.UpdateCrtAnim();
						fire();
						}
					}
				
				// After pbShoot ticks the character walks on if path remains, otherwise it goes to
				// state 0.
				if( (timer > pbShoot) && isShooting )
					{
					isShooting = false;
					if( currentWaypoint < numWaypoints )
						{
						if( pathIndex >= (pathLength - 1) )
							setState(0);
						else
							setState(5);
						}
					else
						setState(0);
					}

				if( !isShooting )
					{
					updateTurretAnimation();
					turretAnimator.UpdateCrtAnim();
					}
				break;
				
			case 3:
				if( turretAnimator.IsCrtAnimEnded() )
					{
					reload();
					setState( 0 );
					}
				
				target.update();
				updateTurretAnimation();
				turretAnimator.UpdateCrtAnim();
				break;
				
			case 5:
				updateTurretAnimation();
				// The run animation is set only when it changes, so it isn't restarted every tick.
				if( turretAnimator._crt_anim != A_TURRET_RUN[orientation] )
					turretAnimator.SetCrtAnim(A_TURRET_RUN[orientation]);
				turretAnimator.UpdateCrtAnim();
				updatePath();
				break;
				
			case 6:
				if( baseAnimator.IsCrtAnimEnded() )
					{
					setState(9);
					}
				turretAnimator.UpdateCrtAnim();
				break;
				
			case 7:
				if( baseAnimator.IsCrtAnimEnded() )
					{
					setCoverState(false);
					if( isDyingAfterJump )
						{
						setState(6);
						}
					else
						{
						posX = jumpLandingX;
						posY = jumpLandingY;
						setState(0);
						}
					}
				else if( baseAnimator._crt_aframe > 3 )
					{
					// From frame 4 on, fl is the number of frames left. Example: length 10 and
					// frame 5 give fl 4, so the character moves a quarter of the remaining
					// distance.
					int fl = baseAnimator.GetCrtAnimLength() - baseAnimator._crt_aframe - 1;
					if( fl > 0 )
						{
						posX += (jumpLandingX - posX) / fl;
						posY += (jumpLandingY - posY) / fl;
						}
					else
						{
						posX = jumpLandingX;
						posY = jumpLandingY;
						}
					}
				break;
				
			case 12:
				turretAnimator.UpdateCrtAnim();
				break;
				
			default:
				break;
			}
		
		// The target is updated every tick except after the early returns for states 13 and 9.
		target.update();
		}
	}
