/*
 * Entity holds a numeric type code that decides how many byte, short and int slots the constructor
 * allocates, what load reads from a stream and what update does each frame. For types 3, 6 and 24,
 * load calls loadCollision to put the area bytes into bData[0..4]. Types 6 and 24 then read a
 * count byte and resize sData to hold that many script parameters. In update, types 6 and 24 test
 * the player against their area and spawn VM instances, while type 105 runs a timed explosion and
 * then sets finished. The type constructor must run before load, since load writes into the arrays
 * it created.
 */
package com.ea.game;

import com.ea.sdk.SDKGraphics;
import com.ea.sdk.SDKInputStream;

import java.io.IOException;

public class Entity implements Constants
{
    // position
    public int posX;
    public int posY;

    public int type;
    public int id;
    public int state;

    byte bData[];
    short sData[];
    int iData[];

    public boolean finished;

    public Entity ()
    {
	finished = false;	
    }

    /**
     * Types without a case get no arrays, and types 6 and 24 get their final sData inside load.
     */
    public Entity (int type)
    {
	this.type = type;

	switch (type)
	{
	case 2:
	    bData = new byte[6];
	    break;
	case 3:
	    bData = new byte[12];
	    sData = new short[8];
	    break;
	case 4:
	    bData = new byte[4];
	    sData = new short[2];
	    break;
	case 6:
	    bData = new byte[6];
	    state = 0;
	    break;
	case 9:
	    bData = new byte[5];
	    sData = new short[1];
	    break;
	case 10:
	    bData = new byte[2];
	    break;
	case 11:
	    bData = new byte[8];
	    break;
	case 13:
	    bData = new byte[4];
	    sData = new short[3];
	    break;
	case 14:
	    bData = new byte[1];
	    sData = new short[2];
	    break;
	case 15:
	    sData = new short[2];
	    break;
	case 24:
	    bData = new byte[8];
	    state = 0;
	    break;
	case 26:
	    bData = new byte[6];
	    break;
	case 27:
	    bData = new byte[3];
	    sData = new short[4];
	    iData = new int[1];        
	    break;
	case 103:
	    bData = new byte[5];
	    iData = new int[9];
	    break;
	case 105:
	    sData = new short[9];
	    break;
	default:
	    break;
	}
	
    }

    /**
     * Fields must be read in exactly this order to match the stream layout; a failed read is only
     * printed, so the entity keeps whatever was filled in before the failure.
     */
    public void load (SDKInputStream is)
    {
	try 
	{
	    switch (type)
	    {
	    case 3:
	    {
		id = is.read () & 0xFF;

		loadCollision (is);

		sData[0] = is.readShort ();

		bData[6] = (byte)is.read ();

		bData[7] = (byte)(is.read () & 0xFF);

		bData[8] = (byte)(is.read () & 0xFF);

		sData[1] = is.readShort ();

		bData[9] = (byte)is.read ();

		sData[2] = is.readShort ();

		sData[3] = is.readShort ();

		sData[4] = is.readShort ();

		sData[5] = is.readShort ();

		sData[6] = is.readShort ();

		bData[10] = (byte)is.read ();

		bData[11] = (byte)is.read ();

		sData[7] = is.readShort ();
	    }
		break;

	    case 6:
	    {
		id = is.read () & 0xFF;

		// The count byte sizes sData as 3 plus count, with parameters at index 3 onward; for
		// example, a count of 2 gives length 5 with parameters at sData[3] and sData[4].
		bData[5] = (byte)is.read ();
		sData = new short[3+bData[5]];

		sData[0] = is.readShort ();

		sData[1] = is.readShort ();

		loadCollision (is);

		sData[2] = is.readShort ();

		for (int i = 0; i < bData[5]; ++i)
		    sData[3+i] = is.readShort ();		
	    }
		break;

	    case 9:
	    {
		id = is.read () & 0xFF;

		bData[0] = (byte)is.read ();

		bData[1] = (byte)(is.read () & 0xFF);

		bData[2] = (byte)(is.read () & 0xFF);

		bData[3] = (byte)(is.read () & 0xFF);

		bData[4] = (byte)(is.read () & 0xFF);

		sData[0] = is.readShort ();

	    }
		break;

	    case 10:
	    {
		id = is.read () & 0xFF;

		bData[0] = (byte)is.read ();

		bData[1] = (byte)is.read ();
	    }break;

	    case 24:
	    {
		// Type 24 stores no id; sData holds position, enter script, exit script, then the enter
		// parameters (count bData[6]) followed by the exit parameters (count bData[7]).
		bData[5] = (byte)is.read ();
		sData = new short[4+bData[5]];
		sData[0] = is.readShort ();

		sData[1] = is.readShort ();

		loadCollision (is);

		sData[2] = is.readShort ();

		bData[6] = (byte)(is.read () & 0xFF);

		sData[3] = is.readShort ();

		bData[7] = (byte)(is.read () & 0xFF);

		for (int i = 0; i < bData[5]; ++i)
		    sData[4+i] = is.readShort ();
	    }
		break;

	    default:
		break;
	    }
	} 
	catch (Exception e) 
	{ 
	    e.printStackTrace();
	}
    }

    /**
     * bData[0] picks the shape used by update (2 means box collision, anything else means circle);
     * bData[1] and bData[2] are offsets and bData[3] is an unsigned size.
     */
    public void loadCollision (SDKInputStream is) throws IOException
    {
	bData[0] = (byte)is.read ();
	bData[1] = (byte)is.read ();
	bData[2] = (byte)is.read ();
	bData[3] = (byte)is.read ();
	bData[4] = (byte)is.read ();
    }

    public void draw (SDKGraphics g)
    {
    }

    public void update ()
    {

	switch (type)
	{
	case 6:
{
	    boolean activate = false;
	// State 1 means the trigger has already fired, so it fires only once.
	if (state == 1)
	    break;

	// Player positions are shifted right by 8 bits to match entity coordinates. The circle centre
	// is position plus offset plus half the size; for example, sData[0]=100, bData[1]=4 and
	// bData[3]=20 give centre x 114 and radius 10.
	if (bData[0] == 2)
	    activate = Utils.isColliding(sData[0], sData[1], bData,
					 GameImpl.player.posX >> 8, GameImpl.player.posY >> 8,
					 GameImpl.player.bData);
	else
	    activate =
		Utils.pointInCircle(
			      GameImpl.player.posX >> 8,
			      GameImpl.player.posY >> 8,
			      sData[0]
			      + bData[1]
				+ ((bData[3] & 0xFF) >> 1),
			      sData[1]
				 + bData[2]
				 + ((bData[3] & 0xFF) >> 1),
			      ((bData[3] & 0xFF) >> 1));


	if (activate)
	{
	    int aux[] = null;
	if (bData[5] > 0)
	{
	    aux = new int[bData[5]];
	for (int i = 0; i < bData[5]; ++i)
	    aux[i] = sData[3+i];
	}

	state = 1;
    // A script id of -1 means nothing is spawned, but the trigger is still used up.
    if (sData [2] != -1)
	GameImpl.vm.spawnInstanceByID(sData [2], -1, aux);

    }

}
	break;
	case 24:
{
	    boolean activate = false;
	// State 0 means outside and 1 means inside; 2 stops the area from reacting.
	if (state == 2)
	    break;

	if (bData[0] == 2)
	    activate = Utils.isColliding(sData[0], sData[1], bData,
					 GameImpl.player.posX >> 8, GameImpl.player.posY >> 8,
					 GameImpl.player.bData);
	else
	    activate =
		Utils.pointInCircle(
			      GameImpl.player.posX >> 8,
			      GameImpl.player.posY >> 8,
			      sData[0]
			      + bData[1]
				+ ((bData[3] & 0xFF) >> 1),
			      sData[1]
				 + bData[2]
				 + ((bData[3] & 0xFF) >> 1),
			      ((bData[3] & 0xFF) >> 1));

	// entering the area
	if (activate && state == 0)
	{
	    if (sData [2] != -1)
	    {
		int aux[] = null;
	    if (bData[6] > 0)
	    {
		aux = new int[bData[6]];
	    for (int i = 0; i < bData[6]; ++i)
		aux[i] = sData[4+i];
	    }
	    GameImpl.vm.spawnInstanceByID(sData [2], -1, aux);
	    }
	state = 1;
	break;
	}

	// leaving the area
	if (!activate && state == 1)
	{
	    if (sData [3] != -1)
	    {
		int aux[] = null;
	    if (bData[7] > 0)
	    {
		aux = new int[bData[7]];
	    for (int i = 0; i < bData[7]; ++i)
		aux[i] = sData[4+bData[6]+i];
	    }
	    GameImpl.vm.spawnInstanceByID(sData [3], -1, aux);
	    }
	state = 0;
	}
}
	break;
	// sData[8] counts frames. Blasts fire at 8, 16, 24 and 32, the decorator flag is set at 24,
	// and the entity finishes on the 33rd update.
	case 105:
    {
	// explode a module
	if ((++sData[8]) % 8 == 0)
	{
	    XSprite sp = GameImpl.sprites[2];
    // Picks a random module of frame sData[7] in sprite 2, using the gap between consecutive frame
    // offsets as the module count.
    int frame = Utils.random(sp._frames_fm_offset[sData[7]+1] - sp._frames_fm_offset[sData[7]]);
    int ox = sp._fmodules_ox[sp._frames_fm_offset[sData[7]]+frame];
    int oy = sp._fmodules_oy[sp._frames_fm_offset[sData[7]]+frame];

    if (XSprite.drawScaled && GameImpl.gameMode != 3)
	{
    ox >>= 1; oy >>= 1;
    }

    sData[5] /= 2; // power needed is reduced to half
	// Clamping keeps the power at least 2, for example 9 becomes 4, then 2, then stays 2.
	sData[5] = (sData[5] < 2) ? 2 : sData[5];

    // Shifting left by 8 bits puts the pixel position back into the player's fixed-point scale.
    GameImpl.spawnBlastAnimation(((sData[0]+ox)<<8), ((sData[1]+oy)<<8), sData[2], sData[3], sData[5], sData[4], (byte)0);
	}
	// delete final module
	if (sData[8] == 24)
	{
	    GameImpl.setFlagStaticDecorator(sData[6], 64);
	Map._bResetCDB = true;
	}
	// destroy the whole entity
	if (sData[8] > 32)
	    finished = true;
	
    }
	break;
	default:
	break;
	}
    }
}
