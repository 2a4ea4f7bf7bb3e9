/*
 * Simulates one car on a SplinePath track: configure(kind) resets its fields and applies a setup
 * for that kind, and update(elapsed) runs once per frame to move it along its track slot, run the
 * AI for its kind, integrate speed through gears, brakes and boosts, steer its lateral offset, and
 * animate any scripted tumble action. Most yes/no state lives in the single flags bit field, so a
 * bit set in one method changes branches in many others. The gear arrays start null after
 * configure; setGearCount, then setAccelerations, setMinSpeeds and setDistances must be called
 * before the paths that index them run. The race screen passes blockers in through setFirstBlocker
 * and setSecondBlocker, and update clears them again at its end. Collisions arrive through
 * onCollision, applyCommand and startSpin, which start an action; update then plays it from
 * ACTION_KEYFRAMES and finishes it with a recovery phase.
 */
package unnamed;

/**
 * Behaviour for each kind is chosen by switches on kind, state and flag bits. Kind -1 marks a
 * vehicle that is not in use, and isActive reports it.
 */
final public class Vehicle
{
    /**
     * Second track slot id, compared through track.offsetDelta in ownerDistance to rank the two
     * blockers; it stays 0 until setOwnerId is called.
     */
    private int ownerId = 0;
    private RaceScreen world;
    /**
     * Vehicle whose track gap gives distanceToTarget each frame. configure points it at the
     * world's player car, and the player car then targets itself, so its own gap is zero.
     */
    private Vehicle target;
    /**
     * Set by configure and reset to -1 by deactivate. Kind 5 is stored as 4 with the lapped bit
     * set.
     */
    private int kind;
    /**
     * Bit field read through hasFlag and lacksFlag. Several masks combine bits, e.g. 6144 is
     * 2048|4096 and 786432 is 262144|524288.
     */
    private int flags;
    /**
     * State machine value, used mostly by kind 4 and changed only through setState apart from
     * configure's reset. States 8 and 9 lead to deactivation.
     */
    private short state;
    /**
     * Milliseconds since the last setState, added to in update; state 7 and state 9 read it as a
     * timer.
     */
    private int stateTime;
    private int lifeTime;
    private int drawX;
    private int drawY;
    private int drawWidth;
    private int drawHeight;
    private MenuCursor animation;
    private int model;
    private int width;
    private int length;
    /**
     * Milliseconds of blinking left. While it is positive, update toggles the visible bit 64, and
     * it restores visibility when the time runs out.
     */
    private int blinkTime;
    private SplinePath track;
    private int bodyId;
    /**
     * Forward speed. The AI braking and action code brings a negative speed back up toward zero
     * rather than below it.
     */
    private int speed;
    private int savedSpeed;
    private int targetSpeed;
    private int acceleration;
    /**
     * Brake deceleration at the first braking frame; brakeRate is loaded from it and then grows by
     * brakeGrowth each frame.
     */
    private int brakeStart;
    private int brakeGrowth;
    /**
     * Current brake deceleration, or -1 when not braking; update reloads it from brakeStart on the
     * first braking frame and sets it back to -1 once flag 1024 is clear.
     */
    private int brakeRate;
    /**
     * Brake profile for state 6, copied into brakeStart and brakeGrowth while the target is on the
     * positive side; setState restores the defaults on leaving state 6.
     */
    private int altBrakeStart;
    private int altBrakeGrowth;
    /**
     * Speed lost per scaled time unit while spinning; startSpin sizes it so speed reaches zero
     * over the first keyframe of the action.
     */
    private int spinDecel;
    /**
     * Boost time left. The player drains it in scaled units from 196608 (about 3 s at 64 units per
     * ms), while kind 3 drains the 4000 from startBoost in milliseconds.
     */
    private int boostTime;
    /**
     * 65536 divided by the top gear's maximum speed, set in setDistances, so getSpeedRatio is a
     * fraction of top speed.
     */
    private int inverseTopSpeed;
    /**
     * 0 or 1 in the shown code; 1 negates track advance and the lateral drifts of actions and
     * recovery.
     */
    private int direction;
    private int previousPosition;
    private int position;
    /**
     * Lateral position across the road. It is kept within ±91749 unless spinning, and the bands
     * ±72089 and ±91749 set the off-road bits 2048 and 4096.
     */
    private int offset;
    /**
     * Lateral position that the steering step moves offset toward each frame.
     */
    private int targetOffset;
    private int lateralVelocity;
    private int steerRate;
    /**
     * Lateral push from outside. It is applied even when steering is skipped and decays toward
     * zero by 524288 per scaled unit.
     */
    private int pushVelocity;
    /**
     * Temporary lateral limits for non-player vehicles; touching one snaps offset to it and
     * resetOffsetLimits restores ±91749.
     */
    private int minOffset;
    private int maxOffset;
    private int previousOffset;
    /**
     * Random straight-road lane for kind 3, chosen together with wanderTimer and the 33554432 bit.
     */
    private int wanderOffset;
    private int distanceTravelled;
    /**
     * Player distance added up while offset is negative.
     */
    private int wrongSideDistance;
    private int gear;
    private int gearCount;
    /**
     * Per-gear tables indexed by gear; setGear copies one entry of each into acceleration,
     * gearMinSpeed and gearMaxSpeed.
     */
    private int[] gearAccelerations;
    private int[] gearMinSpeeds;
    private int[] gearMaxSpeeds;
    private int gearMinSpeed;
    private int gearMaxSpeed;
    /**
     * Scaled time spent pinned at the current gear's maximum before an upshift is allowed.
     */
    private int shiftTime;
    /**
     * Player-only timer that runs while not finished and the world's audio reports 41.
     */
    private int eventTime;
    private int points;
    private int hitCount;
    private int place;
    /**
     * target.distanceTo(this), refreshed at the start of update; the AI uses its negation as
     * ahead.
     */
    private int distanceToTarget;
    private int distanceToPlayer;
    /**
     * Countdown in milliseconds whose use depends on kind: lane changes for traffic, swerve and
     * ram timing for kind 4.
     */
    private int decisionTimer;
    /**
     * Countdown in milliseconds; -1 turns it off and update only decrements it while it is at or
     * above zero.
     */
    private int wanderTimer;
    /**
     * Blend factor for the skill-dependent tuning set in setSkill.
     */
    private int skill;
    /**
     * Milliseconds until slip bit 256 is cleared for kind 3; while 256 is set, acceleration is
     * scaled by slipAccelScale.
     */
    private int slipTime;
    /**
     * Milliseconds kind 3 waits before chasing (reversed mode) or before steering (otherwise);
     * onCollision sets it to 500.
     */
    private int startDelay;
    /**
     * Lead distance at the last rival boost; another boost needs the lead to grow by more than a
     * quarter of leadRange.
     */
    private int lastLeadDistance;
    /**
     * 0 for no side yet, 1 to pass at a lower offset than the blocker, 2 to pass at a higher one
     * (see computeAimOffset).
     */
    private int overtakeSide;
    /**
     * Flash cycle started by a counted hit: up to four steps 300 ms apart.
     */
    private int flashCount;
    private int flashTimer;
    /**
     * Up to two vehicles in the way, set by the race screen each frame and cleared at the end of
     * update; lastBlocker remembers who overtakeSide was chosen for.
     */
    private Vehicle firstBlocker;
    private Vehicle secondBlocker;
    private Vehicle lastBlocker;
    /**
     * Blocker a kind 6 car is swerving around; while set, the random lane changes pause.
     */
    private Vehicle dodgeTarget;
    /**
     * Counted hits from applyCommand; reaching hitLimit turns the command into action 11 or 12.
     */
    private int hitCounter;
    private int hitLimit;
    /**
     * Milliseconds during which applyCommand counts no hits; it is set to 1000 after each command
     * and floors at zero.
     */
    private int actionCooldown;
    /**
     * Index into ACTION_KEYFRAMES of the running action, or -1 for none.
     */
    private int action;
    private int yaw;
    private int pitch;
    private int roll;
    /**
     * Scaled time since the action or recovery began, compared with keyframe durations and
     * stopTime.
     */
    private int actionTime;
    /**
     * Extra speed loss per scaled unit while an action runs.
     */
    private int actionDecel;
    /**
     * Scaled time before a forced stop begins; stopTime is the scaled time by which speed must
     * reach zero, or -1 for no forced stop.
     */
    private int brakeDelay;
    private int stopTime;
    /**
     * 0 mirrors yaw, roll and drift of the keyframes; any other value plays them as stored.
     */
    private int actionSide;
    /**
     * Extra spin added to yaw by getYaw only for vehicles with bit 8388608, driven by yawVelocity
     * and decaying to zero.
     */
    private int extraYaw;
    private int yawVelocity;
    /**
     * Milliseconds left after touching the player car; hasContact reports it.
     */
    private int contactTime;
    /**
     * Visual lean computed by steerToward from lateral speed; tilt eases toward targetTilt.
     */
    private int targetTilt;
    private int tilt;
    /**
     * Track distance added to ahead in updateTarget so the pursuer aims for a point offset from
     * the leader.
     */
    private int followGap;
    /**
     * Caller-set value kept for the race screen; configure resets it to -1.
     */
    private short marker;
    /**
     * Tuning blended by setSkill between a low-skill and a high-skill value; the kind 3 AI reads
     * these in update.
     */
    private int steerRateNormal;
    private int steerRateAvoid;
    private int behindNearRange;
    private int behindFarRange;
    private int behindSlowFactor;
    private int behindFastFactor;
    private int aheadNearRange;
    private int aheadFarRange;
    private int aheadSlowFactor;
    private int aheadFastFactor;
    private int slipAccelScale;
    private int passSpeedScale;
    private int curveOffsetAhead;
    private int curveOffsetBehind;
    private int cruiseSpeed;
    private int boostCooldown;
    private int boostCheckTimer;
    /**
     * Speed change fraction per curve strength, indexed by the absolute curve value.
     */
    private static final int[] CURVE_SLOWDOWN;
    // Keyframes per action, six values each: duration, pitch, yaw, roll, lateral drift, unused.
    private static final int[][] ACTION_KEYFRAMES;
    /**
     * Repeating 300 ms timer that kind 4 runs in the states after 2.
     */
    private int cycleTimer;
    /**
     * Created lazily by getMapNode.
     */
    private Joint mapNode;
    /**
     * Caller-kept total, separate from the running eventTime.
     */
    private int totalTime;

    static
    {
        (new int[1])[0] = 4;
        CURVE_SLOWDOWN = new int[]{2621, 5242, 7864, 9830};
        // Durations are in scaled units (elapsed << 6, 64 per ms). Action 0 has keyframes of 9096,
        // 4096, 9000, 9000 and 10000, so it lasts 41192 units, about 644 ms; startSpin also uses
        // the first duration as the spin-down time.
        ACTION_KEYFRAMES = new int[][]{{9096, 0, -8000, -8000, -10000, 0, 4096, 0, -8000, -8000, -10000, 0, 9000, 0, -4000, 0, 0, 0, 9000, 0, 0, 4000, 0, 0, 10000, 0, 0, 0, 0, 0}, {9096, 0, -28000, -12000, -100000, 0, 4096, 0, -28000, -12000, -50000, 0, 9000, 0, -14000, 0, 0, 0, 9000, 0, 0, 8000, 0, 0, 10000, 0, 0, 0, 0, 0}, {10096, 0, -38000, -10000, -100000, 0, 10096, 0, -38000, 0, -100000, 0, 15192, 0, -2000, 0, 0, 0, 13768, 0, 40000, 10000, -50000, 0, 15768, 0, 48000, 10000, 0, 0, 12096, 0, 40000, 10000, 0, 0, 28000, 0, 0, -10000, 0, 0, 10000, 0, 0, 0, 0, 0}, {65536, 0, 0, 0, 0, 0}, {65536, 0, 0, 0, 0, 0}, {4096, 9000, -28000, 0, 0, 0, 9096, 9000, -56000, 0, -90000, 0, 5000, 0, -70000, 0, -70000, 0, 14096, 0, -100000, 0, -40000, 0, 5000, 0, -100000, 0, -30000, 0, 50000, 0, -100000, 0, -20000, 0}, {5096, 5000, 0, 0, 0, 0, 5096, 5000, 0, 0, 0, 0, 10000, 0, 0, 0, 0, 0}, {4096, 4000, 0, 0, 0, 0, 9096, 4000, 0, 0, 0, 0, 5000, 0, 0, 0, 0, 0, 14096, 0, 0, 0, 0, 0, 5000, 0, 0, 0, 0, 0, 20000, 0, 0, 0, 0, 0}, {4096, 4000, -28000, 0, 0, 0, 9096, 4000, -30000, 0, -10000, 0, 5000, 0, -30000, 0, -10000, 0, 14096, 0, -30000, 0, -10000, 0, 5000, 0, -30000, 0, -10000, 0, 20000, 0, 0, 0, 0, 0}, {4096, 4000, -28000, 0, 0, 0, 9096, 4000, -56000, 0, -10000, 0, 5000, 0, -60000, 0, -10000, 0, 14096, 0, -60000, 0, -10000, 0, 5000, 0, -30000, 0, -10000, 0, 100000, 0, 0, 0, 0, 0}, {20000, 100000, -50000, 0, 0, 25000, 1000, 100000, -50000, 0, -20000, 25000, 20000, 100000, -50000, 0, -20000, 0}, {131072, 0, 0, 0, 0, 0}, {131072, 0, 0, 0, 0, 0}, {65536, 0, 0, 0, 0, 0}, {65536, 0, 0, 0, 0, 0}};
    }
    
    /**
     * True when any bit of mask is set, so a combined mask such as 6144 matches either of its
     * bits.
     */
    public final boolean hasFlag(int mask)
    {
        if((this.flags & mask) != 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * True only when none of the mask's bits are set.
     */
    public final boolean lacksFlag(int mask)
    {
        if((this.flags & mask) == 0)
        {
            return true;
        }
        return false;
    }
    
    public final void setFlag(int mask)
    {
        this.flags |= mask;
    }
    
    public final void clearFlag(int mask)
    {
        this.flags &= ~mask;
    }
    
    public final MenuCursor getAnimation()
    {
        return this.animation;
    }
    
    public final int getDrawX()
    {
        return this.drawX;
    }
    
    public final int getDrawY()
    {
        return this.drawY;
    }
    
    public final int getDrawWidth()
    {
        return this.drawWidth;
    }
    
    public final int getDrawHeight()
    {
        return this.drawHeight;
    }
    
    public final void setDrawX(int drawX)
    {
        this.drawX = drawX;
    }
    
    public final void setDrawY(int drawY)
    {
        this.drawY = drawY;
    }
    
    public final void setDrawWidth(int drawWidth)
    {
        this.drawWidth = drawWidth;
    }
    
    public final void setDrawHeight(int drawHeight)
    {
        this.drawHeight = drawHeight;
    }
    
    /**
     * Bit 64 is the only visibility state; blinking and deactivate also write it.
     */
    public final void setVisible(boolean visible)
    {
        if(visible)
        {
            this.setFlag(64);
            return;
        }
        this.clearFlag(64);
    }
    
    public final boolean isBlinking()
    {
        if(this.blinkTime > 0)
        {
            return true;
        }
        return false;
    }
    
    public final boolean isVisible()
    {
        return this.hasFlag(64);
    }
    
    public final int getPreviousPosition()
    {
        return this.previousPosition;
    }
    
    public final int getPosition()
    {
        return this.position;
    }
    
    public final int getPreviousOffset()
    {
        return this.previousOffset;
    }
    
    /**
     * Bit 512 lets the player physics add acceleration; AI vehicles follow targetSpeed instead.
     */
    public final void setAccelerating(boolean accelerating)
    {
        if(accelerating)
        {
            this.setFlag(512);
            return;
        }
        this.clearFlag(512);
    }
    
    public final boolean isAccelerating()
    {
        return this.hasFlag(512);
    }
    
    /**
     * Bit 1024 selects the brake branch in update. The AI code also sets and clears it each frame,
     * so a caller's setting lasts only until the next update.
     */
    public final void setBraking(boolean braking)
    {
        if(braking)
        {
            this.setFlag(1024);
            return;
        }
        this.clearFlag(1024);
    }
    
    public final boolean isBraking()
    {
        return this.hasFlag(1024);
    }
    
    public final void setLateralVelocity(int lateralVelocity)
    {
        this.lateralVelocity = lateralVelocity;
    }
    
    public final int getLateralVelocity()
    {
        return this.lateralVelocity;
    }
    
    public final void setOffset(int offset)
    {
        this.offset = offset;
    }
    
    public final int getOffset()
    {
        return this.offset;
    }
    
    public final int getMinOffset()
    {
        return this.minOffset;
    }
    
    public final int getMaxOffset()
    {
        return this.maxOffset;
    }
    
    public final int getPushVelocity()
    {
        return this.pushVelocity;
    }
    
    public final void setPushVelocity(int pushVelocity)
    {
        this.pushVelocity = pushVelocity;
    }
    
    public final void resetEventTime(int value)
    {
        this.eventTime = 0;
    }
    
    public final int getEventTime()
    {
        return this.eventTime;
    }
    
    public final void setPoints(int points)
    {
        this.points = points;
    }
    
    public final int getPoints()
    {
        return this.points;
    }
    
    public final void addHit()
    {
        this.hitCount++;
    }
    
    public final int getHitCount()
    {
        return this.hitCount;
    }
    
    /**
     * Bit 0x8000000 is only set here; configure clears it with the rest of flags.
     */
    public final void markLapped()
    {
        this.flags |= 0x8000000;
    }
    
    public final boolean isLapped()
    {
        if((this.flags & 0x8000000) != 0)
        {
            return true;
        }
        return false;
    }
    
    public final boolean isHighlighted()
    {
        return this.hasFlag(268435456);
    }
    
    public final void setHighlighted(boolean highlighted)
    {
        if(highlighted)
        {
            this.flags |= 0x10000000;
            return;
        }
        // 0xefffffff is the complement of 0x10000000, so only the highlight bit is cleared.
        this.flags &= 0xefffffff;
    }
    
    public final void setFinished(boolean finished)
    {
        this.setFlag(16384);
        this.setBoost(false);
    }
    
    public final boolean isFinished()
    {
        return this.hasFlag(16384);
    }
    
    public final int getDistanceToTarget()
    {
        return this.distanceToTarget;
    }
    
    public final int getDistanceToPlayer()
    {
        return this.distanceToPlayer;
    }
    
    /**
     * Negated distanceToTarget, the value the AI code calls ahead.
     */
    public final int getDistanceAhead()
    {
        return -this.distanceToTarget;
    }
    
    /**
     * Positive when other sits at a higher lateral offset than this vehicle.
     */
    public final int getOffsetDifference(Vehicle other)
    {
        return other.offset - this.offset;
    }
    
    public final int getSpeed()
    {
        return this.speed;
    }
    
    public final int getSavedSpeed()
    {
        return this.savedSpeed;
    }
    
    public final int getDistanceTravelled()
    {
        return this.distanceTravelled;
    }
    
    public final int getWrongSideDistance()
    {
        return this.wrongSideDistance;
    }
    
    /**
     * Converts speed with the shared Context's convertUnits for display.
     */
    public final int getDisplaySpeed()
    {
        Context context = Context.getInstance();
        return context.convertUnits(this.speed);
    }
    
    public final boolean isSpinning()
    {
        return this.hasFlag(131072);
    }
    
    public final boolean isBoosting()
    {
        return this.hasFlag(8192);
    }
    
    public final boolean isSpeedLimited()
    {
        return this.hasFlag(1073741824);
    }
    
    // Cuts the gear table so that no gear goes above the limited top speed.
    private void limitTopSpeed()
    {
        // Bit 1073741824 records that the table has been cut, so the cut happens once per
        // configure.
        if(this.hasFlag(1073741824))
        {
            return;
        }
        // Finds the first gear whose maximum speed exceeds 184320. With maxima {100000, 200000,
        // 300000} it stops at 1, and the new table becomes {100000, 184320} with two gears.
        int lastGear = 0;
        while(true)
        {
            if(lastGear >= this.gearCount)
            {
                break;
            }
            if(this.gearMaxSpeeds[lastGear] > 184320)
            {
                break;
            }
            lastGear++;
        }
        int[] maxSpeeds = new int[lastGear + 1];
        System.arraycopy(this.gearMaxSpeeds, 0, maxSpeeds, 0, lastGear + 1);
        int[] minSpeeds = new int[lastGear + 1];
        System.arraycopy(this.gearMinSpeeds, 0, minSpeeds, 0, lastGear + 1);
        maxSpeeds[lastGear] = 184320;
        this.gearCount = (byte)(lastGear + 1);
        // The gear must fall within the shorter table first, because setDistances and setMinSpeeds
        // read their arrays at the current gear.
        if(lastGear < this.gear)
        {
            this.setGear(lastGear);
        }
        this.setDistances(maxSpeeds);
        this.setMinSpeeds(minSpeeds);
        this.setFlag(1073741824);
        // Kind 3 targets cruiseSpeed while limited, so it is lowered to the same cap.
        if(this.kind == 3)
        {
            this.cruiseSpeed = 184320;
        }
    }
    
    /**
     * Boost starts only while boostTime remains; a spinning vehicle keeps its state unchanged, and
     * any false or exhausted request ends the boost.
     */
    public final void setBoost(boolean boost)
    {
        if(boost && this.boostTime > 0)
        {
            if(!this.hasFlag(131072))
            {
                this.setFlag(8192);
            }
            return;
        }
        this.endBoost();
    }
    
    public final int getBoostTime()
    {
        return this.boostTime;
    }
    
    /**
     * Bit 65536 stops the steering step from changing offset, though lateralVelocity is still
     * computed.
     */
    public final void setSteeringLocked(boolean locked)
    {
        if(locked)
        {
            this.setFlag(65536);
            return;
        }
        this.clearFlag(65536);
    }
    
    public final boolean hasContact()
    {
        if(this.contactTime > 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * Only negative skill is clamped; each pair below gives the two ends that skill blends
     * between. The ahead factors use equal ends, so skill leaves them unchanged.
     */
    public final void setSkill(int skill)
    {
        this.skill = skill;
        this.skill = Math.max(0, this.skill);
        int level = this.skill;
        this.steerRateNormal = FixedMath.lerp(26214, 65536, level);
        this.steerRateAvoid = FixedMath.lerp(78643, 131072, level);
        this.behindNearRange = FixedMath.lerp(65536, 294912, level);
        this.behindFarRange = FixedMath.lerp(1310720, 1900544, level);
        this.behindSlowFactor = FixedMath.lerp(58982, 63569, level);
        this.behindFastFactor = FixedMath.lerp(55705, 57671, level);
        this.aheadNearRange = FixedMath.lerp(393216, 498073, level);
        this.aheadFarRange = FixedMath.lerp(1966080, 655360, level);
        this.aheadSlowFactor = FixedMath.lerp(66191, 66191, level);
        this.aheadFastFactor = FixedMath.lerp(77987, 77987, level);
        this.slipAccelScale = FixedMath.lerp(104857, 99614, level);
        this.passSpeedScale = FixedMath.lerp(65536, 68812, level);
        this.curveOffsetAhead = FixedMath.lerp(52428, 6553, level);
        this.curveOffsetBehind = FixedMath.lerp(91750, 26214, level);
        this.cruiseSpeed = FixedMath.lerp(516096, 786432, level);
    }
    
    /**
     * Width and length depend on the model, so they are refreshed here.
     */
    public final void setModel(int model)
    {
        this.model = model;
        this.updateDimensions();
    }
    
    public final void setOwnerId(int ownerId)
    {
        this.ownerId = ownerId;
    }
    
    public final int getOwnerId()
    {
        return this.ownerId;
    }
    
    public final void setMarker(short marker)
    {
        this.marker = marker;
    }
    
    public final short getMarker()
    {
        return this.marker;
    }
    
    public final int getState()
    {
        return this.state;
    }
    
    public final int getModel()
    {
        return this.model;
    }
    
    public final void setYawVelocity(int yawVelocity)
    {
        this.yawVelocity = yawVelocity;
    }
    
    public final int getKind()
    {
        return this.kind;
    }
    
    public final boolean isPlayer()
    {
        if(this.kind == 0)
        {
            return true;
        }
        return false;
    }
    
    /**
     * The player counts as a racer; other vehicles need bit 8.
     */
    public final boolean isRacer()
    {
        if(!this.isPlayer())
        {
            if(!this.hasFlag(8))
            {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Kind 4, or any vehicle with bit 4, which also makes applyCommand count hits and disengage on
     * crashes.
     */
    public final boolean isPursuer()
    {
        if(this.kind != 4 && !this.hasFlag(4))
        {
            return false;
        }
        return true;
    }
    
    public final boolean isRival()
    {
        return this.hasFlag(32);
    }
    
    public final boolean isTraffic()
    {
        if(this.kind != 6 && this.kind != 7)
        {
            return false;
        }
        return true;
    }
    
    public final void setSpeed(int speed)
    {
        this.speed = speed;
    }
    
    public final void setSavedSpeed(int savedSpeed)
    {
        this.savedSpeed = savedSpeed;
    }
    
    public final int getDirection()
    {
        return this.direction;
    }
    
    /**
     * Example: top gear maximum 409600 gives inverseTopSpeed 16384, so speed 204800 yields 51200 ×
     * … = 32768, half of 65536.
     */
    public final int getSpeedRatio()
    {
        return FixedMath.multiply(this.speed, this.inverseTopSpeed);
    }
    
    public final int getPlace()
    {
        return this.place;
    }
    
    public final void setPlace(int place)
    {
        this.place = place;
    }
    
    public final boolean isPerformingAction()
    {
        return this.hasFlag(262144);
    }
    
    /**
     * Each Vehicle object takes one track slot here and keeps it across configure and deactivate.
     */
    public Vehicle(RaceScreen world)
    {
        this.world = world;
        this.kind = -1;
        this.state = 0;
        this.stateTime = 0;
        this.lifeTime = 0;
        this.animation = null;
        this.track = world.getTrack();
        this.bodyId = this.track.allocSlot();
    }
    
    public final boolean configure(int kind)
    {
        // Kind 21 is only allowed when the race type is 3; otherwise nothing is reset and false is
        // returned.
        if(this.world.getRaceType() != 3 && kind == 21)
        {
            return false;
        }
        Context context = Context.getInstance();
        this.kind = kind;
        this.state = 0;
        this.stateTime = 0;
        this.lifeTime = 0;
        this.model = -1;
        this.width = 0;
        this.length = 0;
        this.speed = 0;
        this.savedSpeed = 0;
        this.targetSpeed = 0;
        this.acceleration = 0;
        this.brakeStart = 393216;
        this.brakeRate = -1;
        this.brakeGrowth = 65536;
        this.boostTime = 196608;
        this.inverseTopSpeed = 0;
        this.direction = 0;
        this.previousPosition = 0;
        this.offset = 0;
        this.targetOffset = 0;
        this.lateralVelocity = 0;
        this.steerRate = 65536;
        this.pushVelocity = 0;
        this.minOffset = 0;
        this.maxOffset = 0;
        this.previousOffset = 0;
        this.gear = 0;
        this.gearCount = 1;
        this.gearAccelerations = null;
        this.gearMinSpeeds = null;
        this.gearMaxSpeeds = null;
        this.gearMinSpeed = 0;
        this.gearMaxSpeed = 0;
        this.shiftTime = 0;
        this.eventTime = 0;
        this.totalTime = 0;
        this.points = 0;
        this.hitCount = 0;
        this.place = 0;
        this.distanceToTarget = 0;
        this.distanceToPlayer = 0;
        this.flags = 0;
        this.decisionTimer = 0;
        this.wanderTimer = -1;
        this.skill = 0;
        this.overtakeSide = 0;
        this.firstBlocker = null;
        this.dodgeTarget = null;
        this.hitCounter = 0;
        this.hitLimit = 0;
        this.contactTime = 0;
        this.actionCooldown = 0;
        this.action = -1;
        this.yaw = 0;
        this.pitch = 0;
        this.roll = 0;
        this.actionTime = 0;
        this.brakeDelay = 0;
        this.stopTime = 0;
        this.actionSide = 0;
        this.extraYaw = 0;
        this.yawVelocity = 0;
        this.targetTilt = 0;
        this.tilt = 0;
        this.followGap = 0;
        this.marker = -1;
        this.slipTime = 0;
        this.lastLeadDistance = 0;
        // Limits go back to ±91749 so a limit from an earlier run does not clamp the new one.
        this.resetOffsetLimits();
        // By default every vehicle measures its gap to the player car; case 0 then points the
        // player at itself.
        this.target = this.world.getPlayerCar();
        switch(kind)
        {
            case 0: 
                // 65 sets bit 1 (speed and steering physics in update) and bit 64 (visible).
                this.setFlag(65);
                this.model = 0;
                if(context.isReversed())
                {
                    this.animation = new MenuCursor();
                }
                this.target = this;
                break;
            case 1: 
            {
                Vehicle leader = this.target;
                this.model = 0;
                // 137 is 1|8|128: physics, racer and AI steering. The car starts 8192 faster than
                // the player so it opens a gap.
                this.setFlag(137);
                this.targetSpeed = leader.speed + 8192;
                this.speed = leader.speed + 8192;
                break;
            }
            case 2: 
                break;
            case 3: 
                this.startDelay = context.randomRange(2000, 3000);
                // 393 adds slip bit 256 to 1|8|128; slipTime clears it later.
                this.setFlag(393);
                this.offset = -45875;
                this.steerRate = 72089;
                this.slipTime = 2000;
                this.brakeStart = this.brakeRate << 1;
                if(context.isReversed())
                {
                    this.startDelay = 2500;
                    this.slipTime = 4000;
                    this.hitLimit = 6;
                    // In race type 6 of the reversed mode the car starts 81920 above the player's
                    // speed.
                    if(this.world.getRaceType() == 6)
                    {
                        this.targetSpeed = this.target.speed + 81920;
                        this.speed = this.target.speed + 81920;
                    }
                }
                break;
            // Kind 5 becomes kind 4 with the lapped bit and then falls through to the kind 4
            // setup.
            case 5: 
                this.kind = 4;
                this.markLapped();
            case 4: 
                this.model = 3;
                // 197 is 1|4|64|128: physics, pursuer, visible and steering.
                this.setFlag(197);
                this.animation = new MenuCursor();
                this.offset = 45875;
                this.targetOffset = 45875;
                this.steerRate = 91750;
                this.hitLimit = 4;
                this.brakeStart = 425984;
                this.altBrakeStart = FixedMath.lerp(19660, 327680, 0);
                this.altBrakeGrowth = FixedMath.lerp(0, 32767, 0);
                // State 2 sets targetSpeed 409600 and a lane of 45875.
                this.setState((short)2);
                break;
            case 6: 
                this.model = context.nextRandomCar();
                // 8388739 is 8388608|128|2|1: extra yaw spin, steering, despawn by distance and
                // physics.
                this.setFlag(8388739);
                this.targetSpeed = 409600;
                this.speed = 409600;
                this.gearMaxSpeed = 409600;
                this.acceleration = 40960;
                this.offset = 45875;
                this.targetOffset = this.offset;
                this.steerRate = 13107;
                this.decisionTimer = 3000;
                this.brakeStart = 327680;
                this.brakeGrowth = 524288;
                break;
            case 7: 
                this.model = context.nextRandomCar();
                this.setFlag(8388739);
                this.targetSpeed = 20480;
                this.speed = 20480;
                this.gearMaxSpeed = 409600;
                this.acceleration = 40960;
                this.direction = 1;
                this.offset = -45875;
                this.targetOffset = this.offset;
                this.lateralVelocity = 13107;
                this.decisionTimer = 3000;
                break;
            case 8: 
                this.model = context.nextRandomCar();
                // Parked cars get the same bits without 128, so they never steer.
                this.setFlag(8388611);
                this.targetSpeed = 0;
                this.speed = 0;
                this.gearMaxSpeed = 0;
                this.acceleration = 0;
                this.brakeStart = 327680;
                this.brakeGrowth = 524288;
                break;
            case 9: 
                this.model = context.nextRandomCar();
                this.setFlag(8388611);
                this.targetSpeed = 0;
                this.speed = 0;
                this.gearMaxSpeed = 0;
                this.acceleration = 0;
                this.direction = 1;
                this.brakeStart = 327680;
                this.brakeGrowth = 524288;
                break;
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 21: 
                this.speed = 0;
                // Bit 16 makes the end of an action deactivate the vehicle instead of starting
                // recovery.
                this.setFlag(16);
                break;
            default: 
                // flags is 0 and the kind is not 6 or 7 here, so deactivate changes neither world
                // counter.
                this.deactivate();
                return false;
        }
        // Runs after the switch because the cases set model and direction.
        this.updateDimensions();
        // Each active racer adds to the world's hold count and each traffic car to its side count;
        // deactivate subtracts from the same counter.
        if(this.kind != 6 && this.kind != 7)
        {
            if(this.isRacer())
            {
                this.world.incHold();
            }
        }
        else
        {
            this.world.incSide();
        }
        return true;
    }
    
    public final boolean startAnimation()
    {
        if(this.animation != null)
        {
            Context context = Context.getInstance();
            // Starts the cursor at a random frame so animated vehicles do not move in step.
            this.animation.select(70, 4);
            this.animation.setPosition(context.randomRange(0, this.animation.getCount() - 1));
            return true;
        }
        return false;
    }
    
    public final boolean stopAnimation()
    {
        if(this.animation != null)
        {
            this.animation.setActive(false);
            this.animation.setPosition(0);
            return true;
        }
        return false;
    }
    
    private final void updateDimensions()
    {
        Context context = this.world.scene;
        // With model -1 the sizes stay at the zeros configure wrote.
        if(this.model != -1)
        {
            if(this.direction == 1 || this.direction == 0)
            {
                this.length = context.getCarHeight(this.model);
                this.width = context.getCarWidth(this.model);
                return;
            }
            this.length = context.getCarWidth(this.model);
            this.width = context.getCarHeight(this.model);
        }
    }
    
    private final void steerToward(int elapsed)
    {
        // Tilt steps are in scaled units (elapsed << 6), so 16 ms gives 1024 and the step below is
        // 512.
        int scaled = elapsed << 6;
        // The lean grows with total lateral speed (steering plus push) relative to steerRate,
        // which is the divisor and must not be zero.
        this.targetTilt = -FixedMath.multiply(12868, FixedMath.divide(this.lateralVelocity + this.pushVelocity, this.steerRate));
        int step = FixedMath.multiply(32768, scaled);
        // Moves tilt toward targetTilt by at most one step and stops exactly on it, so it never
        // overshoots.
        if(this.targetTilt < this.tilt)
        {
            this.tilt -= step;
            if(this.tilt < this.targetTilt)
            {
                this.tilt = this.targetTilt;
                return;
            }
        }
        else
        {
            this.tilt += step;
            if(this.tilt > this.targetTilt)
            {
                this.tilt = this.targetTilt;
            }
        }
    }
    
    public final void place(int trackPosition, int offset)
    {
        // Both offsets are set so the steering step does not pull the car back toward an old
        // target lane.
        this.track.setOffset(this.bodyId, trackPosition);
        this.offset = offset;
        this.targetOffset = offset;
        this.position = this.getTrackPosition();
    }
    
    // Width across the road, using the length when the vehicle is turned sideways.
    private int getEffectiveWidth()
    {
        int angle;
        // 411775 is one full turn for yaw (see the recovery code); between one eighth and one
        // quarter turn, or five eighths and three quarters, the car is sideways, so its length
        // spans the road.
        if(((angle = Math.abs(this.yaw)) > 51472 && angle < 102944) || (angle > 257359 && angle < 308831))
        {
            return this.length;
        }
        return this.width;
    }
    
    public final int getProjectedWidth()
    {
        int halfWidth = this.width >> 1;
        int halfLength = this.length >> 1;
        int angle = this.getYaw();
        // Only the player's projection includes the road angle.
        if(this.isPlayer())
        {
            angle += this.world.getRoadAngle();
        }
        int absAngle = Math.abs(angle);
        int scale = 65536;
        // Above 6553 the result is scaled by 55705, about 0.85 of the full projection.
        if(absAngle > 6553)
        {
            scale = 55705;
        }
        // FixedMath.sine gives the cosine (sine(0) is 1.0) and cosine the sine, as Matrix4 and
        // Transform2D read them.
        int cos = FixedMath.sine(absAngle);
        int sin = FixedMath.cosine(absAngle);
        // Twice (halfWidth·cos + halfLength·sin). At angle 0, cos is 65536 and sin 0, so it
        // returns 2 × halfWidth, the width rounded down to even.
        return Math.abs(FixedMath.multiply(FixedMath.multiply(halfWidth, cos) + FixedMath.multiply(halfLength, sin), scale)) << 1;
    }
    
    public final int getEffectiveLength()
    {
        int angle;
        // Mirror of getEffectiveWidth: in the sideways ranges the width lies along the track.
        if(((angle = Math.abs(this.yaw)) > 51472 && angle < 102944) || (angle > 257359 && angle < 308831))
        {
            return this.width;
        }
        return this.length;
    }
    
    public final int getProjectedLength()
    {
        int halfWidth = this.width >> 1;
        int halfLength = this.length >> 1;
        int angle = this.getYaw();
        if(this.isPlayer())
        {
            angle += this.world.getRoadAngle();
        }
        int absAngle = Math.abs(angle);
        int sin = FixedMath.cosine(absAngle);
        int cos = FixedMath.sine(absAngle);
        // Twice |halfLength·cos − halfWidth·sin|; at angle 0 this is the length rounded down to
        // even.
        return Math.abs(-FixedMath.multiply(halfWidth, sin) + FixedMath.multiply(halfLength, cos)) << 1;
    }
    
    public final void deactivate()
    {
        // Subtracts from the same world counter configure added to, chosen by kind and the racer
        // test.
        if(this.kind != 6 && this.kind != 7)
        {
            if(this.isRacer())
            {
                this.world.decHold();
            }
        }
        else
        {
            this.world.decSide();
        }
        this.kind = -1;
        this.state = 0;
        this.clearFlag(64);
        // The track slot is kept so the object can be configured again.
        this.animation = null;
    }
    
    public final boolean isActive()
    {
        if(this.kind != -1)
        {
            return true;
        }
        return false;
    }
    
    public final void stopBlinking()
    {
        this.blinkTime = 0;
        this.setVisible(true);
    }
    
    public final void update(int elapsed)
    {
        if(this.kind == 0)
        {
            // The player targets itself, so its gap is set to zero directly.
            this.distanceToTarget = 0;
        }
        else
        {
            this.distanceToTarget = this.target.distanceTo(this);
        }
        this.distanceToPlayer = this.world.getPlayerCar().distanceTo(this);
        // Scaled time is elapsed × 64: 16 ms gives 1024, and 1000 ms gives 64000, just under
        // 65536.
        int scaled = elapsed << 6;
        int id = this.bodyId;
        int trackLength = this.track.getTotalLength();
        // Position and offset are saved before moving so callers can compare old and new values
        // after update.
        this.previousPosition = this.getTrackPosition();
        this.previousOffset = this.offset;
        int curveSpeed = this.speed;
        int curve;
        if((curve = this.getCurve()) != 0)
        {
            int currentOffset = this.offset;
            int offsetFactor = FixedMath.multiply(Math.abs(currentOffset), 46812);
            // Curve slowdown depends on how far the vehicle sits from the centre line, using the
            // absolute value of the curve (1 to 3) as an index into CURVE_SLOWDOWN. Sitting on the
            // side the curve's sign points to adds the amount to this frame's speed; the other
            // side subtracts it. The stored speed itself is never changed here.
            int slowdown = FixedMath.multiply(curveSpeed, FixedMath.multiply(CURVE_SLOWDOWN[Math.abs(curve)], offsetFactor));
            // Example: offset 45875 gives offsetFactor ≈ 32768; with curve 2 that is 5242 × 0.5 =
            // 2621, so this frame's speed changes by about 4%.
            if(curve > 0 && currentOffset > 0 || curve < 0 && currentOffset < 0)
            {
                curveSpeed += slowdown;
            }
            else
            {
                curveSpeed -= slowdown;
            }
        }
        // Advance is 0.9 (58982) of the frame speed times scaled time. At speed 409600 and 16 ms
        // it is 368640 × 1024 / 65536 = 5760.
        int advance = FixedMath.multiply(scaled, FixedMath.multiply(curveSpeed, 58982));
        // Direction 1 runs the other way along the track.
        if(this.direction == 1)
        {
            advance = -advance;
        }
        // With race flag 2, the move is cut so the position stays between 0 and the track length.
        if((this.world.getRaceFlags() & 2) != 0)
        {
            if(this.previousPosition + advance > trackLength)
            {
                advance = trackLength - this.previousPosition;
            }
            else if(this.previousPosition + advance < 0)
            {
                advance = -this.previousPosition;
            }
        }
        this.track.shiftOffset(id, advance);
        this.lifeTime += elapsed;
        this.stateTime += elapsed;
        if(this.blinkTime > 0)
        {
            // The player blinks at 180 ms, others at 90 ms; a car is shown in the second half of
            // each window twice the period long.
            int period = this.isPlayer() ? 180 : 90;
            this.setVisible(this.blinkTime % (period << 1) > period);
            this.blinkTime -= elapsed;
            if(this.blinkTime <= 0)
            {
                this.blinkTime = 0;
                this.setVisible(true);
            }
        }
        if(this.animation != null)
        {
            this.animation.advance(elapsed);
        }
        Context context = Context.getInstance();
        switch(this.kind)
        {
            case 0: 
                // Lap time runs only for an unfinished player while the world's audio reports 41.
                if(this.lacksFlag(16384) && this.world.audio.getCurrent() == 41)
                {
                    this.eventTime += elapsed;
                }
                if(this.hasFlag(8192))
                {
                    // Player boost drains in scaled units and refills to 196608 when it ends.
                    this.boostTime -= scaled;
                    if(this.boostTime <= 0)
                    {
                        this.boostTime = 196608;
                        this.endBoost();
                    }
                }
                break;
            case 1: 
            {
                Vehicle leader = this.target;
                int leaderSpeed = leader.speed;
                follow:
                {
                    if(this.state != 8)
                    {
                        int gearIndex;
                        // Picks the first gear whose maximum is above speed, or the top gear if
                        // none is, so gear follows speed without the shift delay.
                        for(gearIndex = 0; gearIndex < this.gearCount; gearIndex++)
                        {
                            if(this.gearMaxSpeeds[gearIndex] > this.speed)
                            {
                                this.setGear(gearIndex);
                                break;
                            }
                        }
                        if(gearIndex == this.gearCount)
                        {
                            this.setGear(this.gearCount - 1);
                        }
                        int gap;
                        // gap is ahead plus 19660. Up to 131072 it blends from leader speed to
                        // 40960 above it; gap 65536 gives leader + 20480. Otherwise the car drops
                        // to 40960 below the leader.
                        if((gap = -this.distanceToTarget + 19660) > 0)
                        {
                            this.targetSpeed = FixedMath.lerp(leaderSpeed, leaderSpeed + 40960, FixedMath.divide(Math.min(gap, 131072), 131072));
                        }
                        else
                        {
                            this.targetSpeed = leaderSpeed - 40960;
                        }
                    }
                    else
                    {
                        // In state 8 the car falls back at 163840 below the leader and deactivates
                        // once ahead passes 196608.
                        this.targetSpeed = leaderSpeed - 163840;
                        if(-this.distanceToTarget > 196608)
                        {
                            this.deactivate();
                            break follow;
                        }
                    }
                    this.targetOffset = 19661;
                    this.clearFlag(1024);
                    if(this.hasFlag(32768))
                    {
                        int aim = this.computeAimPoint();
                        // The aim point replaces the lane only when it lies further toward the
                        // chosen side (lower for side 1, higher for side 2), so the car keeps the
                        // wider of the two.
                        if(this.overtakeSide == 1 && this.targetOffset > aim || this.overtakeSide == 2 && this.targetOffset < aim)
                        {
                            this.targetOffset = aim;
                        }
                    }
                    else
                    {
                        this.overtakeSide = 0;
                    }
                }
                this.steerToward(elapsed);
                break;
            }
            case 3: 
            {
                chase:
                {
                    Context chaseContext;
                    // In reversed mode the whole chase waits until startDelay runs out; in normal
                    // mode the delay is checked later and only holds steering.
                    if((chaseContext = Context.getInstance()).isReversed() && this.startDelay > 0)
                    {
                        this.startDelay -= elapsed;
                    }
                    else
                    {
                        int ahead = -this.distanceToTarget;
                        int absAhead = Math.abs(ahead);
                        // Within the near range on either side, rangeFraction is 0; beyond it,
                        // fraction places the gap between the near and far ranges.
                        boolean inRange = ahead > 0 && absAhead < this.aheadNearRange || ahead < 0 && absAhead < this.behindNearRange;
                        int rangeFraction;
                        if(inRange)
                        {
                            rangeFraction = 0;
                        }
                        else if(ahead > 0)
                        {
                            rangeFraction = FixedMath.fraction(this.aheadNearRange, this.aheadFarRange, absAhead);
                        }
                        else
                        {
                            rangeFraction = FixedMath.fraction(this.behindNearRange, this.behindFarRange, absAhead);
                        }
                        if(this.hasFlag(32))
                        {
                            // A rival in state 8 with no action running is removed.
                            if(this.state == 8 && this.lacksFlag(262144))
                            {
                                this.deactivate();
                                break chase;
                            }
                            // While the audio reports 42, the rival brakes and halves its speed
                            // every frame.
                            if(this.world.audio.getCurrent() == 42)
                            {
                                this.targetSpeed = 0;
                                this.setFlag(1024);
                                this.speed >>= 1;
                                break chase;
                            }
                            int lead = this.world.getLeadDistance();
                            // leadRange is 13107200 × 0.5 = 6553600, so a lead of 3276800 gives
                            // leadFraction 32768.
                            int leadRange = FixedMath.multiply(13107200, 32768);
                            int leadFraction = FixedMath.divide(lead, leadRange);
                            if(this.slipTime > 0)
                            {
                                this.slipTime -= elapsed;
                                if(this.slipTime <= 0)
                                {
                                    this.clearFlag(256);
                                }
                            }
                            if(this.hasFlag(1073741824))
                            {
                                this.targetSpeed = this.cruiseSpeed;
                            }
                            else if(ahead > 0 && !this.world.getPlayerCar().hasFlag(8192))
                            {
                                if(this.world.isCountdownPhase())
                                {
                                    this.speed = this.targetSpeed = this.world.getPlayerCar().speed + 122880;
                                }
                                else
                                {
                                    int playerSpeed = this.world.getPlayerCar().speed;
                                    this.targetSpeed = FixedMath.lerp(playerSpeed + (playerSpeed >> 3), playerSpeed + (playerSpeed >> 1), Math.min(65536, FixedMath.divide(ahead, this.aheadNearRange)));
                                    this.targetSpeed = Math.max(this.targetSpeed, 409600);
                                    // Acceleration is set to four times first gear's once, while
                                    // it still equals the current gear's value.
                                    if(this.acceleration == this.gearAccelerations[this.gear])
                                    {
                                        this.acceleration = this.gearAccelerations[0] << 2;
                                    }
                                }
                            }
                            else if(this.world.isCountdownPhase())
                            {
                                // During the countdown, a rival less than 131072 behind gets
                                // 122880 over the player's speed; further back it matches the
                                // player.
                                if(-ahead < 131072)
                                {
                                    this.speed = this.targetSpeed = this.world.getPlayerCar().speed + 122880;
                                }
                                else
                                {
                                    this.speed = this.targetSpeed = this.world.getPlayerCar().speed;
                                }
                            }
                            else
                            {
                                // Outside these cases, first-gear acceleration is used when above
                                // target, otherwise the current gear's.
                                if(this.speed > this.targetSpeed)
                                {
                                    this.acceleration = this.gearAccelerations[0];
                                }
                                else if(this.acceleration != this.gearAccelerations[this.gear])
                                {
                                    this.acceleration = this.gearAccelerations[this.gear];
                                }
                                // A boost needs a lead over 3276800 that has grown by more than
                                // 1638400 (a quarter of leadRange) since the last boost.
                                if(!this.hasFlag(8192) && lead > 3276800 && lead - this.lastLeadDistance > leadRange >> 2)
                                {
                                    this.startBoost();
                                    this.lastLeadDistance = lead;
                                }
                                int factor;
                                // Lead blends the ahead factors upward; a negative lead blends
                                // from the fast to the slow behind factor as the deficit grows.
                                if(lead > 0)
                                {
                                    factor = FixedMath.lerp(this.aheadSlowFactor, this.aheadFastFactor, leadFraction);
                                }
                                else if(lead < 0)
                                {
                                    factor = FixedMath.lerp(this.behindFastFactor, this.behindSlowFactor, -leadFraction);
                                }
                                else
                                {
                                    factor = 65536;
                                }
                                this.targetSpeed = FixedMath.multiply(this.cruiseSpeed, factor);
                            }
                        }
                        else
                        {
                            int offsetGap = Math.abs(this.getOffsetDifference(this.target));
                            this.targetSpeed = this.cruiseSpeed;
                            if(this.slipTime > 0)
                            {
                                this.slipTime -= elapsed;
                                if(this.slipTime <= 0)
                                {
                                    this.clearFlag(256);
                                }
                            }
                            // Outside the near range the cruise speed is scaled by the factor for
                            // that side, blended by rangeFraction.
                            if(!inRange)
                            {
                                int current = this.targetSpeed;
                                int factor;
                                if(ahead > 0)
                                {
                                    factor = FixedMath.lerp(this.aheadSlowFactor, this.aheadFastFactor, rangeFraction);
                                }
                                else
                                {
                                    factor = FixedMath.lerp(this.behindSlowFactor, this.behindFastFactor, rangeFraction);
                                }
                                this.targetSpeed = FixedMath.multiply(current, factor);
                            }
                            else if(ahead > 0 && !this.target.hasFlag(8192) && this.skill >= 6553 && this.lacksFlag(32768) && offsetGap > 32768)
                            {
                                this.targetSpeed = FixedMath.multiply(this.targetSpeed, this.passSpeedScale);
                            }
                        }
                        // Speed is chosen first; during the delay the lane logic below is skipped,
                        // so targetOffset keeps its old value.
                        if(!chaseContext.isReversed() && this.startDelay > 0)
                        {
                            this.startDelay -= elapsed;
                        }
                        else
                        {
                            int curveNow = this.getCurve();
                            int curveOffset = 0;
                            if(curveNow != 0)
                            {
                                // middle is halfway between the two curve offsets; at skill 0 they
                                // are 52428 and 91750, giving 72089.
                                int middle = this.curveOffsetAhead + (this.curveOffsetBehind - this.curveOffsetAhead >> 1);
                                if(ahead < 0)
                                {
                                    curveOffset = FixedMath.lerp(middle, this.curveOffsetBehind, rangeFraction);
                                }
                                else
                                {
                                    curveOffset = FixedMath.lerp(middle, this.curveOffsetAhead, rangeFraction);
                                }
                            }
                            // On a curve the target lane is the edge 72089 on the curve's sign
                            // side, pulled in by curveOffset.
                            if(curveNow > 0)
                            {
                                this.clearFlag(33554432);
                                this.targetOffset = 72089 - curveOffset;
                            }
                            else if(curveNow < 0)
                            {
                                this.clearFlag(33554432);
                                this.targetOffset = curveOffset - 72089;
                            }
                            else
                            {
                                // On straights a random lane within ±39321 is held for 1000 to
                                // 4000 ms; bit 33554432 marks that one is chosen, and curves clear
                                // it.
                                if(!this.hasFlag(33554432) || this.wanderTimer < 0)
                                {
                                    this.wanderOffset = chaseContext.randomRange(-39321, 39321);
                                    this.setFlag(33554432);
                                    this.wanderTimer = chaseContext.randomRange(1000, 4000);
                                }
                                this.targetOffset = this.wanderOffset;
                            }
                            this.steerRate = this.steerRateNormal;
                            this.clearFlag(1024);
                            // Overtaking is only considered with a blocker closer ahead than
                            // 196608, and it steers at the faster avoidance rate.
                            if(this.hasFlag(32768) && ahead < 196608)
                            {
                                int aim = this.computeAimPoint();
                                if(this.overtakeSide == 1 && this.targetOffset > aim || this.overtakeSide == 2 && this.targetOffset < aim)
                                {
                                    this.targetOffset = aim;
                                    this.steerRate = this.steerRateAvoid;
                                }
                            }
                            int scriptedOffset;
                            // During the countdown the world's floor value overrides the lane
                            // unless it returns Integer.MIN_VALUE.
                            if(this.world.isCountdownPhase() && (scriptedOffset = this.world.getFloorValue()) != Integer.MIN_VALUE)
                            {
                                this.targetOffset = scriptedOffset;
                            }
                        }
                    }
                }
                this.steerToward(elapsed);
                // Low-skill cars outside career and reversed modes never boost.
                if(this.skill < 26214 && !context.isCareerMode() && !context.isReversed())
                {
                    break;
                }
                if(this.hasFlag(8192))
                {
                    // This boost drains in milliseconds; when it ends, 10000 ms must pass before
                    // the next one.
                    this.boostTime -= elapsed;
                    if(this.boostTime <= 0)
                    {
                        this.clearFlag(8192);
                        this.boostCooldown = 10000;
                    }
                    break;
                }
                if(this.boostCooldown <= 0)
                {
                    int gap;
                    // With the player less than 262144 behind or anywhere ahead, a check every
                    // 3000 ms starts a boost when randomRange(0, 99) is below 10.
                    if((gap = -this.distanceToTarget) < 0 && gap > -262144 || gap > 0)
                    {
                        if(this.boostCheckTimer <= 0)
                        {
                            if(Context.getInstance().randomRange(0, 99) < 10)
                            {
                                this.startBoost();
                                break;
                            }
                            this.boostCheckTimer = 3000;
                            break;
                        }
                        this.boostCheckTimer -= elapsed;
                    }
                    break;
                }
                this.boostCooldown -= elapsed;
                break;
            }
            case 4: 
                // During actions 11 and 12 the pursuer AI and its tilt update are skipped.
                if(this.action != 11 && this.action != 12)
                {
                    Vehicle leader = this.target;
                    // Bit 16777216 is cleared each frame and set again only by states 5 and 6;
                    // onCollision reads it.
                    this.clearFlag(16777216);
                    this.steerRate = 91750;
                    states:
                    {
                        switch(this.state)
                        {
                            case 1: 
                                // State 1 holds the car still until shouldBrake says the target is
                                // close ahead.
                                this.speed = 0;
                                this.acceleration = 0;
                                if(this.shouldBrake())
                                {
                                    this.setState((short)3);
                                }
                                break;
                            case 2: 
                                // State 2 accelerates toward 409600 and brakes above it, unless a
                                // blocker is present; passing close ahead moves to state 3.
                                if(this.speed <= 409600 && !this.hasFlag(32768))
                                {
                                    if(this.speed < 409600 && this.lacksFlag(32768))
                                    {
                                        this.setFlag(512);
                                        this.clearFlag(1024);
                                    }
                                }
                                else
                                {
                                    this.clearFlag(512);
                                    this.setFlag(1024);
                                }
                                if(this.shouldBrake())
                                {
                                    this.setState((short)3);
                                }
                                break;
                            case 3: 
                            case 4: 
                            {
                                this.scanNeighbors();
                                // followGap grows from 45875 to 98304 as leader speed reaches
                                // 368640.
                                this.followGap = FixedMath.lerp(45875, 98304, Math.min(FixedMath.divide(leader.speed, 368640), 65536));
                                this.updateTarget(131072);
                                if(this.hasFlag(32768))
                                {
                                    int aim = this.computeAimPoint();
                                    if(this.overtakeSide == 1 && this.targetOffset > aim || this.overtakeSide == 2 && this.targetOffset < aim)
                                    {
                                        this.targetOffset = aim;
                                    }
                                }
                                // While -distanceToTarget is negative, speed is capped at 204800
                                // over the leader and an expired wanderTimer rerolls the state
                                // through 3.
                                if(-this.distanceToTarget < 0)
                                {
                                    if(this.speed > leader.speed + 204800)
                                    {
                                        this.speed = leader.speed + 204800;
                                    }
                                    if(this.wanderTimer < 0)
                                    {
                                        this.setState((short)3);
                                    }
                                    break;
                                }
                                this.wanderTimer = 3500;
                                // When the leader has bit 2048, the lane is limited to half of the
                                // current offset limits.
                                if(leader.hasFlag(2048))
                                {
                                    int low = this.minOffset >> 1;
                                    int high = this.maxOffset >> 1;
                                    this.targetOffset = Math.min(Math.max(this.targetOffset, low), high);
                                }
                                break;
                            }
                            case 5: 
                            {
                                // State 5 takes the leader's lane at the fast 104856 steer rate,
                                // subject to the overtake checks below.
                                this.targetOffset = leader.offset;
                                if(leader.hasFlag(2048))
                                {
                                    if(-this.distanceToTarget > 6553)
                                    {
                                        int low = this.minOffset >> 1;
                                        int high = this.maxOffset >> 1;
                                        this.targetOffset = Math.min(Math.max(this.targetOffset, low), high);
                                    }
                                }
                                this.steerRate = 104856;
                                this.setFlag(16777216);
                                if(this.hasFlag(32768))
                                {
                                    int aim = this.computeAimPoint();
                                    if(this.overtakeSide == 1 && this.targetOffset > aim || this.overtakeSide == 2 && this.targetOffset < aim)
                                    {
                                        // If the nearer blocker is the target itself, the car
                                        // keeps the leader's lane until -distanceToTarget is
                                        // positive.
                                        if(this.pickTarget() == this.target)
                                        {
                                            if(-this.distanceToTarget <= 0)
                                            {
                                                this.targetOffset = leader.offset;
                                            }
                                            else
                                            {
                                                this.targetOffset = aim;
                                                this.clearFlag(16777216);
                                            }
                                        }
                                        else
                                        {
                                            this.targetOffset = aim;
                                            this.clearFlag(16777216);
                                        }
                                    }
                                }
                                // A short follow gap, 6553 to 19660 by leader speed.
                                this.followGap = FixedMath.lerp(6553, 19660, Math.min(FixedMath.divide(leader.speed, 368640), 65536));
                                this.updateTarget(131072);
                                break;
                            }
                            case 6: 
                                // While distanceToTarget is positive, state 6 brakes with the
                                // alternate profile set in configure.
                                if(this.distanceToTarget > 0)
                                {
                                    this.brakeStart = this.altBrakeStart;
                                    this.brakeGrowth = this.altBrakeGrowth;
                                    this.setFlag(1024);
                                }
                                if(this.hasFlag(32768))
                                {
                                    int aim = this.computeAimPoint();
                                    if(this.overtakeSide == 1 && this.targetOffset > aim || this.overtakeSide == 2 && this.targetOffset < aim)
                                    {
                                        this.targetOffset = aim;
                                    }
                                }
                                // decisionTimer starts at 5000 in setState; once it is negative
                                // the car swerves onto the leader's lane at 52428.
                                this.decisionTimer -= elapsed;
                                if(this.decisionTimer < 0)
                                {
                                    this.setFlag(16777216);
                                    this.targetOffset = leader.offset;
                                    this.steerRate = 52428;
                                }
                                if(this.wanderTimer < 0)
                                {
                                    this.setState((short)3);
                                }
                                break;
                            case 7: 
                            {
                                this.targetOffset = leader.offset;
                                this.scanNeighbors();
                                // followGap shrinks from 98304 to 0 over the first 2000 ms of
                                // state 7.
                                this.followGap = FixedMath.lerp(98304, 0, Math.min(FixedMath.divide(this.stateTime, 2000), 65536));
                                this.updateTarget(131072);
                                if(this.hasFlag(32768))
                                {
                                    int aim = this.computeAimPoint();
                                    if((this.overtakeSide == 1 && this.targetOffset > aim || this.overtakeSide == 2 && this.targetOffset < aim) && this.pickTarget() != this.target)
                                    {
                                        this.targetOffset = aim;
                                    }
                                }
                                // If the timer expired while the leader has bit 2048 and
                                // -distanceToTarget is negative, the timer is restarted at 2000
                                // ms.
                                if(this.decisionTimer < 0 && leader.hasFlag(2048))
                                {
                                    if(-this.distanceToTarget < 0)
                                    {
                                        this.decisionTimer = 2000;
                                        break;
                                    }
                                }
                                this.decisionTimer -= elapsed;
                                if(this.decisionTimer >= 0)
                                {
                                    if(-this.distanceToTarget <= 0)
                                    {
                                        break;
                                    }
                                }
                                // State 7 ends when its timer runs out or -distanceToTarget turns
                                // positive; the world's active flag is cleared too.
                                this.setState((short)3);
                                this.world.clearActiveFlag();
                                break;
                            }
                            case 8: 
                                this.targetSpeed = 0;
                                // State 8 waits for the action to end and distanceToTarget to drop
                                // below -4 before state 9.
                                if(this.lacksFlag(262144) && this.distanceToTarget < -4)
                                {
                                    this.setState((short)9);
                                }
                                break;
                            case 9: 
                                // State 9 removes the car 2000 ms after entry.
                                if(this.stateTime >= 2000)
                                {
                                    this.deactivate();
                                }
                                break;
                            default: 
                                break states;
                        }
                        // Runs only for states 3 to 9; unknown states leave the labelled block
                        // first.
                        if(this.state != 1 && this.state != 2)
                        {
                            this.cycleTimer -= elapsed;
                            if(this.cycleTimer < 0)
                            {
                                this.cycleTimer = 300;
                            }
                        }
                    }
                    this.steerToward(elapsed);
                }
                break;
            case 6: 
            case 7: 
            {
                // In state 8 traffic only brakes.
                if(this.state == 8)
                {
                    this.setFlag(1024);
                    break;
                }
                // Kind 6 cruises at 409600 and kind 7 at 20480; both use 409600 when the target is
                // slower than 163840.
                this.targetSpeed = this.kind == 6 ? 409600 : 20480;
                if(this.target.speed < 163840)
                {
                    this.targetSpeed = 409600;
                }
                this.clearFlag(1024);
                int segmentFlags;
                // Segment flag bit 2 brakes traffic with a profile per kind: kind 6 hard, kind 7
                // moderate at 409600, otherwise almost no braking.
                if(((segmentFlags = this.track.getFlag(this.getSegmentIndex())) & 2) != 0)
                {
                    if(this.kind == 6)
                    {
                        this.brakeStart = 327680;
                        this.brakeGrowth = 524288;
                    }
                    else if(this.targetSpeed == 409600)
                    {
                        this.brakeStart = 196608;
                        this.brakeGrowth = 131072;
                    }
                    else
                    {
                        this.brakeStart = 0;
                        this.brakeGrowth = 131;
                    }
                    this.setFlag(1024);
                    break;
                }
                this.brakeStart = 327680;
                this.brakeGrowth = 524288;
                this.decisionTimer -= elapsed;
                if(this.kind == 6 && this.hasFlag(32768))
                {
                    Vehicle blocker = this.pickTarget();
                    dodge:
                    {
                        // A kind 6 car facing a slower or stopped player moves to a lane whose gap
                        // to the player is wider than its own effective width: 19661 on the left,
                        // else the edge 72089, else it brakes.
                        if(blocker.kind == 0 && (blocker.speed < this.speed || blocker.speed == 0))
                        {
                            int blockerLeft = blocker.offset - (blocker.getProjectedWidth() >> 1);
                            int blockerRight = blocker.offset + (blocker.getProjectedWidth() >> 1);
                            if(this.kind == 6)
                            {
                                if(blocker.direction == 0)
                                {
                                    int edge = 72089;
                                    if(blockerLeft - 19661 > this.getEffectiveWidth())
                                    {
                                        this.targetOffset = 19661;
                                        this.dodgeTarget = blocker;
                                        this.steerRate = 98304;
                                    }
                                    else if(edge - blockerRight > this.getEffectiveWidth())
                                    {
                                        this.targetOffset = edge;
                                        this.dodgeTarget = blocker;
                                        this.steerRate = 98304;
                                    }
                                    else
                                    {
                                        this.setFlag(1024);
                                    }
                                }
                            }
                            break dodge;
                        }
                        // Any other blocker makes the car brake if that blocker sits at a positive
                        // offset.
                        if(blocker.offset > 0)
                        {
                            this.setFlag(1024);
                        }
                    }
                    if(this.hasFlag(1024))
                    {
                        // Braking grows eight times faster when the blocker is below a quarter of
                        // this car's speed.
                        if(blocker.speed < this.speed >> 2)
                        {
                            this.brakeGrowth = 4194304;
                        }
                        else
                        {
                            this.brakeGrowth = 524288;
                        }
                    }
                }
                if(this.decisionTimer <= 0 && this.dodgeTarget == null)
                {
                    // Every 3000 ms without a dodge, kind 6 picks a lane between 19661 and 72089
                    // and kind 7 the mirror between -72089 and -19661.
                    int newOffset = 72089;
                    int shift = Context.getInstance().randomRange(0, 52428);
                    if(this.kind == 6)
                    {
                        newOffset = 72089 - shift;
                    }
                    else if(this.kind == 7)
                    {
                        newOffset = shift - 72089;
                    }
                    this.targetOffset = newOffset;
                    this.decisionTimer = 3000;
                }
                // The dodge ends once the car is past its dodge target or that target is faster.
                if(this.dodgeTarget != null && (this.distanceTo(this.dodgeTarget) < 0 || this.dodgeTarget.speed > this.speed))
                {
                    this.dodgeTarget = null;
                    this.steerRate = 13107;
                }
                break;
            }
            default: 
                break;
        }
        // The AI above may have deactivated the car; nothing else should run then.
        if(!this.isActive())
        {
            return;
        }
        // wanderTimer only runs while the car can steer, and it stops at its first negative value.
        if(this.hasFlag(128) && this.canSteer() && this.wanderTimer > -1)
        {
            this.wanderTimer -= elapsed;
        }
        // Bit 1 gates all speed and lateral physics.
        if(this.hasFlag(1))
        {
            if(this.isPlayer())
            {
                int accel = this.acceleration;
                int maxSpeed = this.gearMaxSpeed;
                // Spinning brakes by spinDecel. With action 0 the first keyframe is 9096 units, so
                // speed reaches zero in about 142 ms.
                if(this.hasFlag(131072))
                {
                    this.setFlag(1024);
                    this.speed -= FixedMath.multiply(this.spinDecel, scaled);
                    if(this.speed < 0)
                    {
                        this.speed = 0;
                    }
                }
                if(this.hasFlag(8192))
                {
                    // Boost in the bonus phase triples acceleration and raises the limit by 1.2
                    // (78643); otherwise both are also scaled by the Context boost factor.
                    if(this.world.isBonusPhase())
                    {
                        accel = FixedMath.multiply(this.acceleration, 196608);
                        maxSpeed = FixedMath.multiply(maxSpeed, 78643);
                    }
                    else
                    {
                        int boostScale = Context.getInstance().getBoostFactor();
                        int accelScale = FixedMath.multiply(196608, boostScale);
                        accel = FixedMath.multiply(this.acceleration, accelScale);
                        maxSpeed = FixedMath.multiply(maxSpeed, FixedMath.multiply(78643, boostScale));
                    }
                }
                if(this.hasFlag(1024))
                {
                    // brakeRate starts from brakeStart on the first braking frame and grows each
                    // frame, so braking gets harder the longer it lasts.
                    if(this.brakeRate == -1)
                    {
                        this.brakeRate = this.brakeStart;
                    }
                    this.brakeRate += FixedMath.multiply(this.brakeGrowth, scaled);
                    this.speed -= FixedMath.multiply(this.brakeRate, scaled);
                    if(this.speed < 0)
                    {
                        this.speed = 0;
                    }
                }
                else if(this.hasFlag(512) && !this.hasFlag(131072) && this.speed < maxSpeed)
                {
                    this.speed += FixedMath.multiply(accel, scaled);
                    if(this.speed > maxSpeed)
                    {
                        this.speed = maxSpeed;
                    }
                }
                if(!this.hasFlag(1024))
                {
                    this.brakeRate = -1;
                }
                // In the 2048 band the player loses 131072 per unit down to 327680.
                if(this.hasFlag(2048))
                {
                    if(this.speed > 327680)
                    {
                        this.speed -= FixedMath.multiply(131072, scaled);
                        if(this.speed < 327680)
                        {
                            this.speed = 327680;
                        }
                    }
                }
                if(this.hasFlag(262144))
                {
                    this.speed -= FixedMath.multiply(this.actionDecel, scaled);
                    if(this.speed < 0)
                    {
                        this.speed = 0;
                    }
                }
                // Above the limit, e.g. after a boost or downshift, speed bleeds off by 65536 per
                // unit without a clamp.
                if(this.speed > maxSpeed)
                {
                    this.speed -= FixedMath.multiply(65536, scaled);
                }
            }
            else
            {
                if(this.hasFlag(131072))
                {
                    this.setFlag(1024);
                }
                int accel = this.acceleration;
                int goalSpeed = this.targetSpeed;
                // Slip scales acceleration; boost raises the goal by 1.1 (72089) and doubles
                // acceleration, but not while slipping.
                if(this.hasFlag(256))
                {
                    accel = FixedMath.multiply(this.acceleration, this.slipAccelScale);
                }
                else if(this.hasFlag(8192))
                {
                    goalSpeed = FixedMath.multiply(this.targetSpeed, 72089);
                    accel = FixedMath.multiply(this.acceleration, 131072);
                }
                // AI braking drives speed toward zero from either sign and stops at zero.
                if(this.hasFlag(1024))
                {
                    if(this.brakeRate == -1)
                    {
                        this.brakeRate = this.brakeStart;
                    }
                    this.brakeRate += FixedMath.multiply(this.brakeGrowth, scaled);
                    if(this.speed > 0)
                    {
                        this.speed -= FixedMath.multiply(this.brakeRate, scaled);
                        if(this.speed < 0)
                        {
                            this.speed = 0;
                        }
                    }
                    else
                    {
                        this.speed += FixedMath.multiply(this.brakeRate, scaled);
                        if(this.speed > 0)
                        {
                            this.speed = 0;
                        }
                    }
                }
                else if(this.speed > goalSpeed)
                {
                    this.speed -= FixedMath.multiply(this.acceleration, scaled);
                    if(this.speed < goalSpeed)
                    {
                        this.speed = goalSpeed;
                    }
                }
                else
                {
                    this.speed += FixedMath.multiply(accel, scaled);
                    if(this.speed > goalSpeed)
                    {
                        this.speed = goalSpeed;
                    }
                }
                if(!this.hasFlag(1024))
                {
                    this.brakeRate = -1;
                }
                // Off the road, bit 4096 slows at 262144 and 2048 at 131072, down to 163840.
                if(this.hasFlag(6144) && this.speed > 163840)
                {
                    int decel = this.hasFlag(4096) ? 262144 : 131072;
                    this.speed -= FixedMath.multiply(decel, scaled);
                    if(this.speed < 163840)
                    {
                        this.speed = 163840;
                    }
                }
                if(this.hasFlag(262144))
                {
                    if(this.speed > 0)
                    {
                        this.speed -= FixedMath.multiply(this.actionDecel, scaled);
                        if(this.speed < 0)
                        {
                            this.speed = 0;
                        }
                    }
                    else
                    {
                        this.speed += FixedMath.multiply(this.actionDecel, scaled);
                        if(this.speed > 0)
                        {
                            this.speed = 0;
                        }
                    }
                }
            }
            // Gear shifting.
            if(this.state != 8 && !this.hasFlag(2))
            {
                if(this.speed >= this.gearMaxSpeed && this.gear < this.gearCount - 1)
                {
                    int shiftDelay = this.hasFlag(8192) ? 3276 : 16384;
                    if(this.shiftTime >= shiftDelay)
                    {
                        if(this.gear < this.gearCount - 1)
                        {
                            this.setGear(this.gear + 1);
                        }
                        this.shiftTime = 0;
                    }
                    else
                    {
                        this.speed = this.gearMaxSpeed;
                        this.shiftTime += scaled;
                    }
                }
                else if(this.speed < this.gearMinSpeed && this.gear > 0)
                {
                    if(this.gear > 0)
                    {
                        this.setGear(this.gear - 1);
                    }
                }
            }
            // Touching a temporary limit snaps to it and restores the default limits.
            if(!this.isPlayer())
            {
                if(this.offset < this.minOffset)
                {
                    this.offset = this.minOffset;
                    this.resetOffsetLimits();
                }
                else if(this.offset > this.maxOffset)
                {
                    this.offset = this.maxOffset;
                    this.resetOffsetLimits();
                }
            }
            // AI steering needs bit 128, no action or recovery, and no push in progress.
            if(this.hasFlag(128) && this.canSteer() && this.pushVelocity == 0)
            {
                int distance = Math.abs(this.targetOffset - this.offset);
                // Below 16384 the car does not steer and the off-road bits are not updated.
                if(this.speed >= 16384)
                {
                    if(this.offset < this.targetOffset)
                    {
                        // Moving the other way first zeroes lateralVelocity for one frame, so the
                        // turn starts from rest.
                        if(this.lateralVelocity < 0)
                        {
                            this.lateralVelocity = 0;
                        }
                        else
                        {
                            int ratio;
                            // Lateral speed is steerRate times distance × 2.857 (187250), capped
                            // at 1, so full rate applies from about 22937 away; at 11468 it is
                            // half.
                            int clamped = (ratio = FixedMath.multiply(distance, 187250)) > 65536 ? 65536 : ratio;
                            this.lateralVelocity = FixedMath.multiply(this.steerRate, clamped);
                            if(this.hasFlag(131072))
                            {
                                // A spinning car's lateral speed is reduced a little each frame.
                                this.lateralVelocity -= FixedMath.multiply(1966, scaled);
                            }
                        }
                        if(this.lacksFlag(65536))
                        {
                            this.offset += FixedMath.multiply(this.lateralVelocity, scaled);
                            // The step is clamped at targetOffset so it never overshoots.
                            if(this.offset > this.targetOffset)
                            {
                                this.offset = this.targetOffset;
                            }
                        }
                    }
                    else if(this.offset > this.targetOffset)
                    {
                        if(this.lateralVelocity > 0)
                        {
                            this.lateralVelocity = 0;
                        }
                        else
                        {
                            int ratio;
                            int clamped = (ratio = FixedMath.multiply(distance, 187250)) > 65536 ? 65536 : ratio;
                            this.lateralVelocity = -FixedMath.multiply(this.steerRate, clamped);
                            if(this.hasFlag(131072))
                            {
                                this.lateralVelocity += FixedMath.multiply(1966, scaled);
                            }
                        }
                        if(this.lacksFlag(65536))
                        {
                            this.offset += FixedMath.multiply(this.lateralVelocity, scaled);
                            if(this.offset < this.targetOffset)
                            {
                                this.offset = this.targetOffset;
                            }
                        }
                    }
                    // Within ±72089 both off-road bits clear; up to ±91749 sets 2048; beyond sets
                    // 4096. The bits are only added here, not swapped.
                    if(this.offset >= -72089 && this.offset <= 72089)
                    {
                        this.clearFlag(6144);
                    }
                    else if(this.offset >= -91749 && this.offset <= 91749)
                    {
                        this.setFlag(2048);
                    }
                    else
                    {
                        this.setFlag(4096);
                    }
                }
            }
            // Push moves the car even when steering was skipped, then decays toward zero at 524288
            // per unit without changing sign.
            this.offset += FixedMath.multiply(this.pushVelocity, scaled);
            if(this.pushVelocity != 0)
            {
                if(this.pushVelocity > 0)
                {
                    this.pushVelocity -= FixedMath.multiply(524288, scaled);
                    if(this.pushVelocity < 0)
                    {
                        this.pushVelocity = 0;
                    }
                }
                else
                {
                    this.pushVelocity += FixedMath.multiply(524288, scaled);
                    if(this.pushVelocity > 0)
                    {
                        this.pushVelocity = 0;
                    }
                }
            }
            if(this.lacksFlag(131072))
            {
                this.isPlayer();
                // Keeps every non-spinning car within ±91749.
                int limit = 91749;
                if(this.offset < -limit)
                {
                    this.offset = -limit;
                }
                else if(this.offset > limit)
                {
                    this.offset = limit;
                }
            }
        }
        if(this.isPlayer())
        {
            // Speed << 4 / 3600 times elapsed seconds (elapsed << 16 / 1000). At speed 409600 and
            // 16 ms this is 1820 × 1048 / 65536 ≈ 29.
            int step = FixedMath.multiply((this.speed << 4) / 3600, (elapsed << 16) / 1000);
            this.distanceTravelled += step;
            if(this.offset < 0)
            {
                this.wrongSideDistance += step;
            }
        }
        // Cooldown floors at zero so applyCommand sees no cooldown.
        this.actionCooldown -= elapsed;
        if(this.actionCooldown < 0)
        {
            this.actionCooldown = 0;
        }
        if(this.contactTime > 0)
        {
            this.contactTime -= elapsed;
        }
        // actionTime keeps growing with no action; applyCommand and startRecovery reset it to 0.
        this.actionTime += scaled;
        boolean moving;
        if((moving = this.hasFlag(1)) && this.hasFlag(262144))
        {
            // Going backwards during an action with no forced stop ends the action and starts
            // recovery.
            if(this.speed < 0 && this.stopTime == -1)
            {
                this.clearFlag(262144);
                this.setFlag(524288);
            }
        }
        if(this.lacksFlag(262144) && moving)
        {
            // Outside actions, roll eases back to zero at 65536 per unit.
            if(this.roll != 0)
            {
                if(this.roll < 0)
                {
                    this.roll += FixedMath.multiply(65536, scaled);
                    if(this.roll > 0)
                    {
                        this.roll = 0;
                    }
                }
                else if(this.roll > 0)
                {
                    this.roll -= FixedMath.multiply(65536, scaled);
                    if(this.roll < 0)
                    {
                        this.roll = 0;
                    }
                }
            }
        }
        if(this.hasFlag(524288))
        {
            // Recovery: turn the yaw back to a full or zero rotation.
            boolean done = false;
            // A spinning car first starts a 1080 ms blink and clears the spin; the yaw is turned
            // back from the next frame.
            if(this.hasFlag(131072))
            {
                this.blinkTime = 1080;
                this.clearFlag(131072);
            }
            else
            {
                if(this.yaw != 0)
                {
                    // yaw is brought into 0 to 411775, a full turn.
                    this.yaw %= 411775;
                    if(this.yaw < 0)
                    {
                        this.yaw = 411775 + this.yaw;
                    }
                    int goal;
                    int turnSign;
                    // Past half a turn it turns up to a full turn, otherwise back to zero, at a
                    // rate of speed / 8 times one turn per unit.
                    if(this.yaw > 205887)
                    {
                        goal = 411775;
                        turnSign = 1;
                    }
                    else
                    {
                        goal = 0;
                        turnSign = -1;
                    }
                    int turn = FixedMath.multiply(FixedMath.multiply(411775, FixedMath.multiply(this.speed, 8192)), scaled) * turnSign;
                    this.yaw += turn;
                    // While the yaw is within a quarter turn of the sideways angles, the car
                    // slides sideways by speed / 8 × 3 per unit.
                    if(turnSign == -1 && Math.abs(this.yaw - 102944) < 102944 || turnSign == 1 && Math.abs(this.yaw - 308831) < 102944)
                    {
                        int drift = FixedMath.multiply(FixedMath.multiply(196608, FixedMath.multiply(this.speed, 8192)), scaled) * turnSign;
                        if(this.direction == 1)
                        {
                            drift = -drift;
                        }
                        this.offset += drift;
                    }
                    if(turnSign == 1 && this.yaw >= goal || turnSign == -1 && this.yaw <= goal)
                    {
                        done = true;
                    }
                }
                else
                {
                    done = true;
                }
                if(done)
                {
                    this.yaw = 0;
                    // Clears both the recovery bit 524288 and the action bit 262144.
                    this.clearFlag(786432);
                }
            }
        }
        else if(this.hasFlag(262144))
        {
            int segmentStart = 0;
            int total = 0;
            int startYaw = 0;
            int startPitch = 0;
            int startRoll = 0;
            // Bit 67108864 marks an action with nothing to play, which ends at once below.
            if(!this.hasFlag(67108864))
            {
                int[] frames = ACTION_KEYFRAMES[this.action];
                int index = 0;
                while(index < frames.length)
                {
                    // Keyframe durations are summed until the sum passes actionTime; each passed
                    // keyframe's pose becomes the start pose, so the first segment starts from
                    // zero.
                    if((total += frames[index]) <= this.actionTime)
                    {
                        segmentStart = total;
                        startYaw = frames[index + 2];
                        startPitch = frames[index + 1];
                        startRoll = frames[index + 3];
                        index += 6;
                        continue;
                    }
                    int endYaw = frames[index + 2];
                    int endPitch = frames[index + 1];
                    int endRoll = frames[index + 3];
                    int drift = frames[index + 4];
                    // Side 0 mirrors yaw, roll and drift, including the start pose; pitch is never
                    // mirrored.
                    if(this.actionSide == 0)
                    {
                        endYaw = -endYaw;
                        endRoll = -endRoll;
                        drift = -drift;
                        startYaw = -startYaw;
                        startRoll = -startRoll;
                    }
                    // Example, action 0 at actionTime 10000: the first keyframe ends at 9096 and
                    // the second at 13192, so progress is 904 / 4096 of the way from the first
                    // pose to the second.
                    int progress = FixedMath.divide(this.actionTime - segmentStart, frames[index]);
                    this.yaw = FixedMath.lerp(startYaw, endYaw, progress);
                    this.pitch = FixedMath.lerp(startPitch, endPitch, progress);
                    this.roll = FixedMath.lerp(startRoll, endRoll, progress);
                    int shift = FixedMath.multiply(drift, scaled);
                    if(this.direction == 1)
                    {
                        shift = -shift;
                    }
                    this.offset += shift;
                    break;
                }
                // Past the last keyframe, bit 16 vehicles are removed; others hold the final pose
                // and start recovery.
                if(index == frames.length)
                {
                    if(this.hasFlag(16))
                    {
                        this.deactivate();
                    }
                    else
                    {
                        int last = frames.length - 6;
                        this.yaw = frames[last + 2];
                        this.pitch = frames[last + 1];
                        this.roll = frames[last + 3];
                        if(this.actionSide == 0)
                        {
                            this.yaw = -this.yaw;
                            this.roll = -this.roll;
                        }
                        this.clearFlag(262144);
                        this.startRecovery();
                    }
                    this.action = -1;
                }
                else if(this.actionTime > this.brakeDelay && this.stopTime != -1 && this.speed > 0)
                {
                    int remaining;
                    if((remaining = this.stopTime - this.actionTime) > 0)
                    {
                        this.speed -= FixedMath.multiply(this.speed, FixedMath.divide(scaled, remaining));
                        if(this.speed < 0)
                        {
                            this.speed = 0;
                        }
                    }
                    else
                    {
                        this.speed = 0;
                    }
                }
            }
            else
            {
                // An action with nothing to play goes straight to recovery; actions 3 and 4 make
                // the player blink.
                this.clearFlag(262144);
                this.startRecovery();
                if(this.isPlayer() && (this.action == 3 || this.action == 4))
                {
                    this.blinkTime = 1080;
                }
                // A pursuer whose action 11 or 12 ends goes to state 8.
                if((this.action == 11 || this.action == 12) && this.hasFlag(4))
                {
                    this.setState((short)8);
                }
                this.action = -1;
                this.clearFlag(67108864);
            }
        }
        if(this.flashTimer > 0)
        {
            // Each expiry counts a flash and re-arms for 300 ms until four flashes have run.
            this.flashTimer -= elapsed;
            if(this.flashTimer <= 0)
            {
                this.flashCount++;
                if(this.flashCount < 4)
                {
                    this.flashTimer += 300;
                }
            }
        }
        if(this.hasFlag(8388608) && this.yawVelocity != 0)
        {
            // The step is twice yawVelocity per unit (823550 / 411775). Both branches subtract it:
            // with negative velocity the step is negative, so velocity rises toward zero.
            int step = FixedMath.multiply(FixedMath.multiply(823550, FixedMath.divide(this.yawVelocity, 411775)), elapsed << 6);
            this.extraYaw += step;
            if(this.yawVelocity > 0)
            {
                this.yawVelocity -= step;
                if(this.yawVelocity < 0)
                {
                    this.yawVelocity = 0;
                }
            }
            else
            {
                this.yawVelocity -= step;
                if(this.yawVelocity > 0)
                {
                    this.yawVelocity = 0;
                }
            }
        }
        if(this.hasFlag(2))
        {
            // Despawn for bit 2: most kinds leave beyond 655360 or below -458752 (kind 6) or
            // -262144; parked kinds 8 and 9 only on the negative side.
            int distance = this.distanceToTarget;
            int limit = this.kind == 6 ? -458752 : -262144;
            if(this.kind != 8 && this.kind != 9)
            {
                if(distance > 655360 || distance < limit)
                {
                    this.deactivate();
                    return;
                }
            }
            else if(distance < limit)
            {
                this.deactivate();
                return;
            }
        }
        // Blockers last one frame; the race screen must set them again before the next update.
        this.clearFlag(32768);
        this.firstBlocker = null;
        this.secondBlocker = null;
        this.position = this.getTrackPosition();
    }
    
    private final void startBoost()
    {
        // 4000 is counted down in milliseconds by the kind 3 code that calls this.
        this.setFlag(8192);
        this.boostTime = 4000;
    }
    
    private final boolean canSteer()
    {
        // Steering is blocked during actions and recovery (786432) and while the audio reports 38.
        if(this.lacksFlag(786432) && this.world.audio.getCurrent() != 38)
        {
            return true;
        }
        return false;
    }
    
    public final void startRamming()
    {
        this.setState((short)7);
    }
    
    private final boolean shouldBrake()
    {
        boolean modeSeven = this.world.getRaceType() == 7;
        boolean modeFour = this.world.getRaceType() == 4;
        int ahead = -this.distanceToTarget;
        // True only when the target is between 0 and 92842 ahead, not in reversed mode, and either
        // faster than 409600 or in race type 4 or 7.
        if(this.target.speed <= 409600 && !modeSeven && !modeFour || ahead <= 0 || ahead >= 92842 || Context.getInstance().isReversed())
        {
            return false;
        }
        return true;
    }
    
    private final void updateTarget(int range)
    {
        Vehicle leader = this.target;
        int ahead = -this.distanceToTarget;
        int leaderSpeed = leader.speed;
        int speedGap = leaderSpeed - this.speed;
        // gap is ahead plus followGap, the point the car tries to hold relative to the leader.
        int gap = ahead + this.followGap;
        // Time to close the gap; Integer.MAX_VALUE when the car is not gaining.
        int catchTime = speedGap > 0 ? FixedMath.divide(gap, speedGap) : Integer.MAX_VALUE;
        int newOffset = this.targetOffset;
        this.clearFlag(1024);
        int desiredSpeed;
        // When the leader brakes with ahead negative, the car aims for zero speed and brakes.
        if(leader.hasFlag(1024) && ahead < 0)
        {
            desiredSpeed = 0;
            this.setFlag(1024);
        }
        else
        {
            // Within 13107 of the goal it matches the leader.
            if(Math.abs(gap) < 13107)
            {
                desiredSpeed = leaderSpeed;
            }
            else if(gap > 0)
            {
                if(catchTime > range)
                {
                    // Otherwise it closes gap / range faster than the leader; gap 131072 with
                    // range 131072 adds 65536.
                    desiredSpeed = leaderSpeed + FixedMath.divide(gap, range);
                }
                else
                {
                    desiredSpeed = leaderSpeed + FixedMath.divide(gap, range);
                }
            }
            else
            {
                // When ahead of the goal point it slows by the same rule and brakes if catchTime
                // exceeds 98304.
                desiredSpeed = FixedMath.divide(gap, range) + leaderSpeed;
                if(catchTime > 98304)
                {
                    this.setFlag(1024);
                }
            }
            if(this.state != 6)
            {
                // Much faster and close behind the leader (within 557056, over 81920 faster), the
                // car moves to the edge on its own side if the leader is at a positive offset,
                // else keeps its lane.
                if(ahead < 0 && -ahead < 557056 && speedGap > 81920)
                {
                    if(leader.offset > 0)
                    {
                        if(this.offset > 0)
                        {
                            newOffset = 72089;
                        }
                        else
                        {
                            newOffset = -72089;
                        }
                    }
                    else
                    {
                        newOffset = this.offset;
                    }
                }
                // A boosting leader lowers the goal by 122880.
                if(leader.hasFlag(8192))
                {
                    desiredSpeed -= 122880;
                }
            }
        }
        // Target speed is clamped between 0 and the top gear's maximum, so gearMaxSpeeds must be
        // set.
        this.targetSpeed = Math.max(Math.min(desiredSpeed, this.gearMaxSpeeds[this.gearCount - 1]), 0);
        this.targetOffset = newOffset;
    }
    
    private int ownerDistance(Vehicle other)
    {
        // Uses the ownerId slots, not bodyId, so ranking depends on setOwnerId.
        return this.track.offsetDelta(this.ownerId, other.ownerId);
    }
    
    private final Vehicle pickTarget()
    {
        Vehicle nearest;
        // With two blockers the one with the smaller ownerDistance wins, the first on a tie; with
        // neither set the result is null.
        if(this.firstBlocker != null && this.secondBlocker != null)
        {
            if(this.ownerDistance(this.firstBlocker) > this.ownerDistance(this.secondBlocker))
            {
                nearest = this.secondBlocker;
            }
            else
            {
                nearest = this.firstBlocker;
            }
        }
        else if(this.firstBlocker != null)
        {
            nearest = this.firstBlocker;
        }
        else
        {
            nearest = this.secondBlocker;
        }
        return nearest;
    }
    
    // Chooses the side to pass the nearest blocker on and returns the offset to steer to.
    private final int computeAimPoint()
    {
        Vehicle nearest;
        Vehicle other = (nearest = this.pickTarget()) == this.firstBlocker ? this.secondBlocker : this.firstBlocker;
        // A new nearest blocker resets the chosen side so it is picked again.
        if(nearest != this.lastBlocker)
        {
            this.overtakeSide = 0;
        }
        this.lastBlocker = nearest;
        int gap = this.distanceTo(nearest);
        int offsetDiff;
        int absDiff = Math.abs(offsetDiff = this.getOffsetDifference(nearest));
        int otherDiff = other != null ? this.getOffsetDifference(other) : 0;
        int speedGap = nearest.speed - this.speed;
        // Half of the two widths: the lateral gap under which the cars overlap.
        int clearance = this.width + nearest.getEffectiveWidth() >> 1;
        int side = this.overtakeSide;
        boolean switched = false;
        // A blocker in the same direction, at least as fast and over 196608 away needs no side;
        // side stays as it is.
        boolean farAhead = nearest.direction == 0 && speedGap >= 0 && gap > 196608;
        if(side == 0 && !farAhead)
        {
            // Nearly centred on the blocker (within 19660), the side is random; otherwise the car
            // passes on the side away from the blocker.
            if(absDiff < 19660)
            {
                if(Context.getInstance().randomPercent() >= 50)
                {
                    side = 2;
                }
                else
                {
                    side = 1;
                }
            }
            else if(offsetDiff < 0)
            {
                side = 2;
            }
            else
            {
                side = 1;
            }
            // If the second blocker sits on the chosen side, the other side is taken and marked as
            // switched.
            if(other != null && (otherDiff < 0 && side == 1 || otherDiff > 0 && side == 2))
            {
                side = oppositeSide(side);
                switched = true;
            }
        }
        int aim;
        // An aim beyond ±52428 is off the usable road: after a switch the car matches the blocker
        // and brakes; far off (over 131072) it tries the other side; close in it slows to 0.7 of
        // the blocker's speed.
        if((aim = this.computeAimOffset(nearest, side)) < -52428 || aim > 52428)
        {
            if(switched)
            {
                this.targetSpeed = nearest.speed;
                this.setFlag(1024);
            }
            else if(gap > 131072)
            {
                int opposite = oppositeSide(side);
                int alternative;
                if((alternative = this.computeAimOffset(nearest, opposite)) > -52428 && alternative < 52428)
                {
                    side = opposite;
                }
            }
            else
            {
                this.targetSpeed = FixedMath.multiply(nearest.speed, 45875);
            }
        }
        int mySpeed;
        // Above 204800 and overlapping, the car brakes when the time to close is under 32768; gap
        // 65536 at a closing speed of 204800 gives 20971.
        if((mySpeed = this.speed) > 204800 && Math.abs(offsetDiff) < clearance)
        {
            int otherSpeed;
            // An oncoming blocker's speed counts as negative, so the closing speed is the sum.
            if(differentDirection(this, nearest))
            {
                otherSpeed = -nearest.speed;
            }
            else
            {
                otherSpeed = nearest.speed;
            }
            int closing;
            if((closing = mySpeed - otherSpeed) > 0 && FixedMath.divide(gap, closing) < 32768)
            {
                this.setFlag(1024);
            }
        }
        // Recomputed because side may have changed above.
        int result = this.computeAimOffset(nearest, side);
        this.overtakeSide = side;
        return result;
    }
    
    private static int oppositeSide(int side)
    {
        if(side == 2)
        {
            return 1;
        }
        return 2;
    }
    
    private final int computeAimOffset(Vehicle other, int side)
    {
        int otherOffset = other.offset;
        int otherWidth = other.getEffectiveWidth();
        int result;
        switch(side)
        {
            case 1: 
                // The margin is 26214 plus the blocker's full effective width. A blocker at 0 that
                // is 30000 wide gives -56214 or 56214, both beyond the ±52428 that computeAimPoint
                // accepts.
                result = otherOffset - otherWidth - 26214;
                break;
            case 2: 
                result = otherOffset + otherWidth + 26214;
                break;
            default: 
                result = this.offset;
                break;
        }
        return result;
    }
    
    private final void scanNeighbors()
    {
        int targetDiff = this.getOffsetDifference(this.target);
        Vehicle[] vehicles = this.world.getSlots();
        for(int index = 0; index < vehicles.length; index++)
        {
            Vehicle vehicle;
            if((vehicle = vehicles[index]) != null && vehicle != this)
            {
                if(-vehicle.distanceToTarget < 0)
                {
                    Math.abs(this.getOffsetDifference(vehicle));
                }
            }
        }
        // targetDiff was taken before the loop and offset is unchanged, so this is the target's
        // offset.
        this.targetOffset = this.offset + targetDiff;
    }
    
    public final void setFirstBlocker(Vehicle blocker)
    {
        // Bit 32768 tells update a blocker is present; update clears it and both blockers at its
        // end.
        this.setFlag(32768);
        this.firstBlocker = blocker;
    }
    
    public final void setSecondBlocker(Vehicle blocker)
    {
        this.setFlag(32768);
        this.secondBlocker = blocker;
    }
    
    public final Vehicle getFirstBlocker()
    {
        return this.firstBlocker;
    }
    
    public final Vehicle getSecondBlocker()
    {
        return this.secondBlocker;
    }
    
    private void endBoost()
    {
        this.boostTime = 196608;
        this.clearFlag(8192);
        // Only the player's boost end makes the world check for the finish.
        if(this.isPlayer())
        {
            this.world.checkFinish();
        }
    }
    
    public final int getGearMaxSpeed(int gear)
    {
        return this.gearMaxSpeeds[gear];
    }
    
    public final void setGearCount(byte gearCount)
    {
        this.gearCount = gearCount;
    }
    
    public final void setAccelerations(int[] accelerations)
    {
        this.gearAccelerations = accelerations;
        // Reads the entry for the current gear, so gear must be in range.
        this.acceleration = accelerations[this.gear];
    }
    
    public final void setMinSpeeds(int[] minSpeeds)
    {
        this.gearMinSpeeds = minSpeeds;
        this.gearMinSpeed = minSpeeds[this.gear];
    }
    
    public final void setDistances(int[] maxSpeeds)
    {
        this.gearMaxSpeeds = maxSpeeds;
        this.gearMaxSpeed = maxSpeeds[this.gear];
        // Reads the entry at gearCount - 1, so setGearCount must come first; a top speed of 409600
        // gives 16384.
        this.inverseTopSpeed = FixedMath.divide(65536, this.gearMaxSpeeds[this.gearCount - 1]);
    }
    
    public final void selectGear(int speed)
    {
        int gearIndex;
        // Picks the first gear whose maximum is at least speed, else the top gear; maxima {100000,
        // 200000} and speed 150000 give gear 1.
        for(gearIndex = 0; gearIndex < this.gearCount - 1 && this.gearMaxSpeeds[gearIndex] < speed; gearIndex++)
        {
        }
        this.setGear(gearIndex);
    }
    
    private void setGear(int gear)
    {
        // All three gear tables must be set before this runs.
        this.gearMinSpeed = this.gearMinSpeeds[gear];
        this.gearMaxSpeed = this.gearMaxSpeeds[gear];
        this.acceleration = this.gearAccelerations[gear];
        this.gear = gear;
    }
    
    public final void setState(short newState)
    {
        this.stateTime = 0;
        // Leaving state 6 restores the default brake profile that state overwrote.
        switch(this.state)
        {
            case 6: 
                this.brakeStart = 425984;
                this.brakeGrowth = 65536;
                break;
            default: 
                break;
        }
        switch(newState)
        {
            case 1: 
                this.cycleTimer = 0;
                break;
            case 2: 
                this.targetSpeed = 409600;
                this.targetOffset = 45875;
                this.cycleTimer = 0;
                break;
            case 3: 
            {
                // On first entry a pursuer joins the world's slot list, faces forward and starts
                // its animation; bit 2097152 stops this from repeating.
                if(this.lacksFlag(2097152))
                {
                    if(this.state == 1)
                    {
                        this.setGear(0);
                    }
                    this.world.addSlot(this);
                    this.direction = 0;
                    this.startAnimation();
                }
                this.setFlag(2097152);
                Context context = Context.getInstance();
                // State 3 never stays: it moves on to 5 with a chance rising with difficulty
                // (26214 / 65536 ≈ 40% at difficulty 0), else to 4. The nested call sets state, so
                // this call returns before its own assignment.
                int chance = FixedMath.lerp(26214, 58982, context.getDifficulty());
                if(context.randomRange(0, 65536) < chance)
                {
                    this.setState((short)5);
                    return;
                }
                this.setState((short)4);
                return;
            }
            case 4: 
                this.wanderTimer = 7000;
                break;
            case 5: 
                this.wanderTimer = 3500;
                break;
            case 6: 
                this.decisionTimer = 5000;
                this.wanderTimer = 4000;
                break;
            case 9: 
                // State 9 stops the car and clears every flag bit, including physics and
                // visibility.
                this.speed = 0;
                this.flags = 0;
                this.targetOffset = this.offset;
                break;
            default: 
                break;
        }
        this.state = newState;
    }
    
    private final void disengage()
    {
        // Runs once: bit 536870912 marks it done, and the world is told by onPulse.
        if(this.hasFlag(536870912))
        {
            return;
        }
        if(this.hasFlag(2097152))
        {
            this.world.removeSlot(this);
        }
        this.clearFlag(2097152);
        this.setFlag(536870912);
        this.world.onPulse();
    }
    
    public final void setMinOffset(int minOffset)
    {
        this.minOffset = minOffset;
    }
    
    public final void setMaxOffset(int maxOffset)
    {
        this.maxOffset = maxOffset;
    }
    
    public final void resetOffsetLimits()
    {
        // Default limits match the ±91749 road clamp in update.
        this.minOffset = -91749;
        this.maxOffset = 91749;
    }
    
    public final int getYaw()
    {
        // Only vehicles with bit 8388608 add the spin from yawVelocity.
        if(this.hasFlag(8388608))
        {
            return this.yaw + this.extraYaw;
        }
        return this.yaw;
    }
    
    public final void applyCommand(int action, int side)
    {
        int brakeDelay = 0;
        int stopTime = -1;
        this.actionDecel = 0;
        // Repeating the running action is ignored, except actions 0 and 1, which restart.
        if(this.action == action)
        {
            switch(action)
            {
                case 0: 
                case 1: 
                    break;
                default: 
                    return;
            }
        }
        boolean vulnerable = this.hasFlag(4) || this.hasFlag(32);
        // Pursuers and rivals count a hit only when off cooldown and less than 65536 ahead, and
        // not while bit 16777216 is set.
        if(vulnerable && this.actionCooldown <= 0)
        {
            if(-this.distanceToTarget < 65536)
            {
                switch(action)
                {
                    case 0: 
                    case 1: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 6: 
                        if(this.lacksFlag(16777216))
                        {
                            this.hitCounter++;
                            this.flashTimer = 300;
                            this.flashCount = 0;
                        }
                        break;
                    default: 
                        break;
                }
                if(this.hitCounter >= this.hitLimit && (this.state != 8 || this.state == 9))
                {
                    // When the hits reach hitLimit, the command becomes action 11 or 12 at random
                    // and the car goes to state 8.
                    action = this.world.scene.randomPercent() < 50 ? 11 : 12;
                    this.setState((short)8);
                }
            }
        }
        switch(action)
        {
            case 1: 
                this.actionDecel = 32768;
                break;
            case 2: 
                this.actionDecel = 98304;
                break;
            case 3: 
            case 4: 
                this.actionDecel = 98304;
                brakeDelay = 0;
                stopTime = 98304;
                // Actions 3 and 4 jolt speed up by 1.3 (85196) and force a stop by 98304 scaled
                // units.
                this.speed = FixedMath.multiply(this.speed, 85196);
                break;
            case 11: 
            case 12: 
                this.setBoost(false);
                // Actions 11 and 12 end any boost, blink for 2160 ms, and brake non-player cars to
                // a stop in state 8.
                brakeDelay = 131072;
                stopTime = 1800;
                if(this.hasFlag(4))
                {
                    this.disengage();
                }
                if(!this.isPlayer())
                {
                    this.setState((short)8);
                }
                this.blinkTime = 2160;
                this.actionDecel = 98304;
                if(!this.isPlayer())
                {
                    this.targetSpeed = 0;
                    this.setFlag(1024);
                }
                break;
            case 13: 
            case 14: 
                this.setBoost(false);
                // Actions 13 and 14 play as action 11 with a shorter stop, disengaging a pursuer
                // or telling the world once about a rival.
                action = 11;
                this.actionDecel = 98304;
                this.blinkTime = 2160;
                brakeDelay = 0;
                stopTime = 49152;
                this.speed = FixedMath.multiply(this.speed, 85196);
                if(this.hasFlag(4))
                {
                    this.disengage();
                }
                else if(this.hasFlag(32))
                {
                    if(!this.hasFlag(536870912))
                    {
                        this.setFlag(536870912);
                        this.world.onFire();
                    }
                }
                if(!this.isPlayer())
                {
                    this.setState((short)8);
                }
                break;
            default: 
                break;
        }
        // 67633152 is 67108864|524288, so a new action cancels any recovery before bit 262144
        // starts it.
        this.clearFlag(67633152);
        this.setFlag(262144);
        this.actionTime = 0;
        this.action = action;
        this.actionSide = side;
        this.brakeDelay = brakeDelay;
        this.stopTime = stopTime;
        if(ACTION_KEYFRAMES[action].length == 1)
        {
            this.setFlag(67108864);
        }
        this.actionCooldown = 1000;
    }
    
    private final void startRecovery()
    {
        this.setFlag(524288);
        this.actionTime = 0;
    }
    
    public final boolean canBeHit()
    {
        // False while spinning or with bit 4194304, for inactive kinds and kinds 17 and 21, in
        // state 9, and for bit 16 vehicles mid-action.
        if(!this.hasFlag(4325376) && this.kind != -1 && this.kind != 21 && this.kind != 17 && this.state != 9 && (!this.hasFlag(16) || !this.hasFlag(262144)))
        {
            return true;
        }
        return false;
    }
    
    public final void startSpin(int action)
    {
        this.pitch = 0;
        this.yaw = 0;
        this.roll = 0;
        this.setFlag(131072);
        this.world.scene.vibrate(250);
        // applyCommand runs before spinDecel is computed because it may scale speed up by 1.3.
        this.applyCommand(action, 1);
        if(this == this.world.getPlayerCar())
        {
            this.world.playEffect(233);
        }
        // Spin deceleration takes speed to zero over the first keyframe's duration.
        this.spinDecel = FixedMath.divide(this.speed, ACTION_KEYFRAMES[action][0]);
    }
    
    public final void onCollision(Vehicle other)
    {
        // Touching the player starts the 1500 ms contact timer for any kind.
        if(other.kind == 0)
        {
            this.contactTime = 1500;
        }
        switch(this.kind)
        {
            case 0: 
                // The player collecting kind 23 or 24 marks it with bit 536870912; kind 24 caps
                // top speed outside reversed mode.
                if(other.kind == 23)
                {
                    other.setFlag(536870912);
                    this.world.applyEvent(3);
                    return;
                }
                if(other.kind == 24)
                {
                    other.setFlag(536870912);
                    if(!Context.getInstance().isReversed())
                    {
                        this.world.playEffect(237);
                        this.limitTopSpeed();
                        return;
                    }
                    break;
                }
                if(other.hasFlag(16))
                {
                    other.setFlag(536870912);
                    this.world.applyStatChange(2, other.kind);
                    return;
                }
                break;
            case 3: 
                // A kind 3 car pauses for 500 ms after contact; counting pickups here needs the
                // player's bit 2097152.
                this.startDelay = 500;
                if(this.world.getPlayerCar().hasFlag(2097152))
                {
                    if(other.kind == 23)
                    {
                        this.world.playEffect(238);
                        if(this.world.countEnemyHit())
                        {
                            this.world.endStage();
                            return;
                        }
                        break;
                    }
                    if(other.kind == 24)
                    {
                        this.world.playEffect(237);
                        this.limitTopSpeed();
                        if(this.world.countBossHit())
                        {
                            this.world.endStage();
                        }
                    }
                }
                break;
            case 4: 
                // A pursuer with bit 16777216 absorbs the hit and restarts a 5000 ms timer.
                if(this.hasFlag(16777216))
                {
                    this.clearFlag(16777216);
                    this.decisionTimer = 5000;
                    return;
                }
                // Player contact starts the chase through state 3 if not engaged, not disengaged
                // and not reversed.
                if(other.isPlayer() && this.lacksFlag(2097152) && this.lacksFlag(536870912) && !Context.getInstance().isReversed())
                {
                    this.setState((short)3);
                    return;
                }
                break;
            case 6: 
            case 7: 
            case 8: 
            case 9: 
                // Traffic and parked cars stop hard and go to state 8.
                this.targetSpeed = 0;
                this.brakeStart = 655360;
                this.brakeGrowth = 524288;
                this.setFlag(1024);
                this.setState((short)8);
                return;
            default: 
                break;
        }
    }
    
    public final void startCrash(int value)
    {
        this.applyCommand(10, 1);
    }
    
    public final SplinePath getTrack()
    {
        return this.track;
    }
    
    public final int distanceTo(Vehicle other)
    {
        // Difference between the two slots on the track, from the track's offsetDelta; the AI
        // reads the sign of target.distanceTo(this).
        return this.track.offsetDelta(this.bodyId, other.bodyId);
    }
    
    public final int getSegmentIndex()
    {
        return this.track.getValue(this.bodyId);
    }
    
    public final int getSegmentType()
    {
        return this.track.getExtra(this.getSegmentIndex());
    }
    
    public final int getCurve()
    {
        // Curve type of the current segment: its sign gives the direction and its magnitude
        // indexes CURVE_SLOWDOWN.
        int segment = this.track.getValue(this.bodyId);
        return this.track.getType(segment);
    }
    
    public final int getTrackPosition()
    {
        return this.track.getOffset(this.bodyId);
    }
    
    public final void setTrackPosition(int trackPosition)
    {
        this.track.setOffset(this.bodyId, trackPosition);
        // position is refreshed so it matches the new track slot.
        this.position = this.getTrackPosition();
    }
    
    public static boolean differentDirection(Vehicle first, Vehicle second)
    {
        if(first.direction != second.direction)
        {
            return true;
        }
        return false;
    }

    // Members the race screen calls.

    /** The vehicle's slot on its track (SplinePath.allocSlot). */
    public final int getBodyId()
    {
        return this.bodyId;
    }

    /**
     * Keeps the lateral offset within the current offset limits; as update does for the other
     * vehicles, touching a temporary limit snaps to it and restores the defaults.
     */
    public final void clampPosition()
    {
        if(this.offset < this.minOffset)
        {
            this.offset = this.minOffset;
            this.resetOffsetLimits();
        }
        else if(this.offset > this.maxOffset)
        {
            this.offset = this.maxOffset;
            this.resetOffsetLimits();
        }
    }

    /** The time of the laps already completed; the running lap's is getEventTime(). */
    public final int getTotalTime()
    {
        return this.totalTime;
    }

    public final void setTotalTime(int totalTime)
    {
        this.totalTime = totalTime;
    }

    /** The vehicle's marker on the minimap, made on first use. */

    public final Joint getMapNode()
    {
        // Created on first request and then reused.
        if(this.mapNode == null)
        {
            this.mapNode = new Joint();
        }
        return this.mapNode;
    }
}
