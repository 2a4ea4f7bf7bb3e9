/*
 * Holds one mission objective read from the level stream and applies its state changes: 1
 * activates it, 2 completes it, 3 fails it. Each change shows the matching message when its text
 * index is not -1. Completion activates the follow-up objective, spawns the completion script and
 * refreshes objectives, while failure spawns the failure script; -1 in any of these links means
 * none.
 */
package com.ea.game;

import com.ea.sdk.SDKInputStream;

public class Objective
    implements Constants.ObjectiveConstants, Constants, IStringConstants
{

    public int type;

    public int id;

    public int state;

    public int textActivate;

    public int textCompleted;

    public int textFailed;

    public int scriptCompleted;

    public int scriptFailed;

    public int posX;

    public int posY;

    public int numberIds;

    public short ids[] = null;

    public int followUpObjective;

    public Objective()
    {
        followUpObjective = -1;
    }

    /**
     * Reads the fields in a fixed order and stores the position in fixed-point (pixels shifted by
     * 8). ids is allocated only for a positive count, so it stays null when the count is zero.
     */
    public void load(SDKInputStream stream)
    {
        try
        {
            id = stream.readShort();
            type = stream.read() & 0xff;
            state = 0;
            textActivate = stream.readShort();
            textCompleted = stream.readShort();
            textFailed = stream.readShort();
            followUpObjective = stream.readShort();
            scriptCompleted = stream.readShort();
            scriptFailed = stream.readShort();
            posX = stream.readShort() << 8;
            posY = stream.readShort() << 8;
            numberIds = stream.read() & 0xff;
            if(numberIds > 0)
            {
                ids = new short[numberIds];
                for(int i = 0; i < numberIds; i++)
                    ids[i] = stream.readShort();

            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public void clean()
    {
    }

    /**
     * A type-6 objective that has already failed ignores completion. The activation message also
     * requires objectiveShowMsg. The new state is stored before the follow-up, script and refresh
     * calls, so these already see it.
     */
    public void setState(int newState)
    {
        switch(newState)
        {
        case 1:
            if(GameImpl.objectiveShowMsg && textActivate != -1)
                GameImpl.showMessage(79, textActivate, 8);
            break;

        case 2:
            if(type == 6 && state == 3)
                return;
            if(textCompleted != -1)
                GameImpl.showMessage(80, textCompleted, 8);
            break;

        case 3:
            if(textFailed != -1)
                GameImpl.showMessage(81, textFailed, 8);
            break;
        }
        state = newState;
        if(state == 2)
        {
            if(followUpObjective != -1)
                GameImpl.objectiveSetState(followUpObjective, 1);
            if(scriptCompleted != -1)
                GameImpl.vm.spawnInstanceByID(scriptCompleted, -1);
            GameImpl.updateObjectives(4);
        }
        if(state == 3 && scriptFailed != -1)
            GameImpl.vm.spawnInstanceByID(scriptFailed, -1);
        if(state == 1)
            GameImpl.setCurrentObjectiveById(id);
    }
}
