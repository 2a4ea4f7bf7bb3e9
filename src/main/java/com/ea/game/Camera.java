/*
 * Tracks the camera's top-left corner in fixed point with 8 fractional bits and derives
 * whole-pixel posX/posY from it on every update. A placement either snaps at once through
 * setCenter, or sets a clamped target and switches to state 1. In state 1, update eases the
 * position toward the target each frame and returns to state 0 on arrival. Both paths keep the 320
 * by 240 view inside the map or, when GameImpl.playAreaRightLimit is not -1, inside the play area.
 */
package com.ea.game;

public class Camera implements Constants, Constants.CameraConstants {
    /**
     * current top-left position of camera in pixels
     */
    public static int posX, posY;         // Camera Map X/Y top-left pos.
    /**
     * Shifting right by 8 gives pixels, so 1280 here equals 5 pixels.
     */
    public static int fracPosX, fracPosY;    //  Camera Map X/Y top-left FRAC pos. (8 fractional bits)
    public static int state;

    public static int targetX, targetY;        // Target X/Y
    // internal parameters
    private static int movingFrames = 5;
    /**
     * Added to the easing divisor and halved on each moving frame, so the first frames of a move
     * advance less.
     */
    private static int speedFactor = 15;
    private static boolean cameraShake = false;

    public static void setShake(boolean shake) {
        cameraShake = shake;
    }

    /**
     * Runs once per frame: it rebuilds the visible enemy list when the camera has drifted more
     * than 100 pixels, as measured by Utils.Distance, from GameImpl.areaCamX/Y, advances any move,
     * applies shake, then recomputes the pixel position.
     */
    public static void update() {
        //check if should update visible instances
        if (Utils.Distance(Camera.posX - GameImpl.areaCamX, Camera.posY - GameImpl.areaCamY) > 100)
            GameImpl.constructVisibleEnemies();
        switch (state) {
            case 1:
                updateMove();
                break;
            default:
                break;
        }
        if (cameraShake)
        {
            // Shake adds up to 2 pixels either way to the stored fixed-point position, so offsets
            // accumulate across frames rather than being undone.
            fracPosX += Utils.random(-2, 2) << 8;
            fracPosY += Utils.random(-2, 2) << 8;
        }

        posX = fracPosX >> 8;
        posY = fracPosY >> 8;
    }

    //------------------------------------------------------------------------------------------
    // getCenterX
    //------------------------------------------------------------------------------------------
    public static int getCenterX() {
        // Result is fixed point: half of 320 pixels is 160 << 8 = 40960.
        return fracPosX + (320 << 8) / 2;
    }

    //------------------------------------------------------------------------------------------
    // getCenterY
    //------------------------------------------------------------------------------------------
    public static int getCenterY() {
        return fracPosY + (240 << 8) / 2;
    }

    //------------------------------------------------------------------------------------------
    // setCenter
    //------------------------------------------------------------------------------------------
    public static void setCenter(int centerX, int centerY) {
        // Example: with a map width of 1000 and centerX of 950 << 8, x = 790 << 8; since 790 + 320
        // exceeds 1000, x becomes 680 << 8.
        int x = centerX - (320 << 8) / 2;
        int y = centerY - (240 << 8) / 2;

        if (x < 0) x = 0;
        if ((x >> 8) + 320 > Map._map_w)
            x = (Map._map_w - 320) << 8;

        if (y < 0) y = 0;
        if ((y >> 8) + 240 > Map._map_h)
            y = (Map._map_h - 240) << 8;

        // The play-area clamps run after the map clamps, so they win where the two disagree.
        if (GameImpl.playAreaRightLimit != -1) {
            //check for play area limit

            if ((x >> 8) + 320 > GameImpl.playAreaRightLimit)
                x = (GameImpl.playAreaRightLimit - 320) << 8;

            if (x >> 8 < GameImpl.playAreaLeftLimit)
                x = GameImpl.playAreaLeftLimit << 8;

            if (y >> 8 < GameImpl.playAreaTopLimit)
                y = GameImpl.playAreaTopLimit << 8;

            if ((y >> 8) + 240 > GameImpl.playAreaBottomLimit)
                y = (GameImpl.playAreaBottomLimit - 240) << 8;
        }

        fracPosX = x;
        fracPosY = y;
        // Setting the target equal to the position leaves no easing pending.
        targetX = fracPosX;
        targetY = fracPosY;

        posX = fracPosX >> 8;
        posY = fracPosY >> 8;
        Camera.setState(0);
    }

    //------------------------------------------------------------------------------------------
    // moveCenterTo
    //------------------------------------------------------------------------------------------
    public static void moveCenterTo(int centerPosX, int centerPosY) {
        Camera.setTarget(centerPosX - (320 << 8) / 2, centerPosY - (240 << 8) / 2);
        Camera.setState(1);
    }


    //------------------------------------------------------------------------------------------
    // moveCenterToWithSpeed
    //------------------------------------------------------------------------------------------
    public static void moveCenterToWithSpeed(int target_x, int target_y, int speed) {
        // Leaving state 1 here first resets movingFrames to 5. Without this, if a move were
        // already running, the setState(1) inside moveCenterTo would overwrite the speed just
        // assigned. The speed lasts until that move ends.
        Camera.setState(0);
        movingFrames = speed;
        Camera.moveCenterTo(target_x, target_y);
    }

    public static void setState(int state) {
        if (Camera.state == 1)
            movingFrames = 5;
        Camera.state = state;
        if (Camera.state == 1)   //reset acc to initial
            speedFactor = 15;
    }

    public static void setTarget(int x, int y) {
        int mapEnd;
        int mapStart;
        int mapTopLimit;
        int mapBottomLimit;

        mapEnd = Map._map_w;
        mapStart = 0;
        mapTopLimit = 0;
        mapBottomLimit = Map._map_h;

        if (GameImpl.playAreaRightLimit != -1) {
            mapEnd = GameImpl.playAreaRightLimit;
            mapStart = GameImpl.playAreaLeftLimit;
            mapTopLimit = GameImpl.playAreaTopLimit;
            mapBottomLimit = GameImpl.playAreaBottomLimit;
        }

        // Keeps x when the whole 320-pixel width fits between the limits. Otherwise it snaps to
        // the left limit, or to the position that puts the right edge on the right limit.
        if (((x >> 8) >= mapStart) && (((x >> 8) + 320) <= mapEnd))
            targetX = x;
        else if ((x >> 8) < mapStart) {
            targetX = mapStart << 8;
        } else {
            targetX = (mapEnd - 320) << 8;
        }
        if (((y >> 8) >= mapTopLimit) && (((y >> 8) + 240) <= mapBottomLimit))
            targetY = y;
        else if ((y >> 8) < mapTopLimit) {
            targetY = mapTopLimit << 8;
        } else {
            targetY = (mapBottomLimit - 240) << 8;
        }
    }

    public static void updateMove() {
        // speedFactor goes 15 to 7, 3, 1, 0, so successive steps move 3/12, 3/8, 3/6 and then 3/5
        // of the remaining distance. The integer division truncates toward zero.
        speedFactor = speedFactor >> 1;
        fracPosX += (3 * (targetX - fracPosX)) / (Camera.movingFrames + Camera.speedFactor);
        fracPosY += (3 * (targetY - fracPosY)) / (Camera.movingFrames + Camera.speedFactor);

        // Within 1280 units, 5 pixels, the camera snaps to the target and stops. This also ends
        // the tail where truncated steps would shrink toward nothing.
        if (Utils.Distance(targetX - fracPosX, targetY - fracPosY) <= 1280) {
            fracPosX = targetX;
            fracPosY = targetY;
            Camera.setState(0);
        }
    }

}
