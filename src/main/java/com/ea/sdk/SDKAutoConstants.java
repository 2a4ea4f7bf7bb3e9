/*
 * Supplies fixed device settings through static methods that each return a constant: screen size,
 * key codes for direction, soft and standard keys, and some tuning values. No method takes
 * arguments or reads state, so each call gives the same value and call order never matters. Every
 * alternate code and every FN code returns the same value, -1024, as do the X0 to X5 codes. The
 * class is public and not final, but every method is static and final, so a subclass cannot hide
 * any of them.
 */
package com.ea.sdk;

public class SDKAutoConstants 
{        
    
    /**
     * Width 320 is larger than height 240, so the surface is landscape with a 4:3 ratio.
     */
    public static final int getScreenHeight() 			{ return 240; }

    public static final int getScreenWidth() 			{ return 320; }

    /**
     * Up, down, left and right use small positive codes (1, 6, 2, 5), while center and both soft
     * keys use negative ones. A handler matching on these values must not assume that key codes
     * share one sign.
     */
    public static final int getUpKeyCode() 				{ return 1; }
    public static final int getDownKeyCode() 			{ return 6; }
    public static final int getLeftKeyCode() 			{ return 2; }
    public static final int getRightKeyCode() 			{ return 5; }
    public static final int getCenterKeyCode() 			{ return -9; }
    /**
     * Left soft key is -6 and right is -7. They differ by one, so changing one value could make
     * the two soft keys collide.
     */
    public static final int getLSKCode() 				{ return -6; }
    public static final int getRSKCode() 				{ return -7; }
      
    /**
     * All seven primary-key alternates return -1024, so they cannot be told apart by value.
     */
    public static final int getUpKeyAlternateCode() 	{ return -1024; }
    public static final int getDownKeyAlternateCode() 	{ return -1024; }
    public static final int getLeftKeyAlternateCode() 	{ return -1024; }
    public static final int getRightKeyAlternateCode() 	{ return -1024; }
    public static final int getCenterKeyAlternateCode() { return -1024; }
    public static final int getLSKAlternateCode() 		{ return -1024; }
    public static final int getRSKAlternateCode() 		{ return -1024; }
        

    /**
     * The FN variants of the direction and soft keys share that same -1024 value.
     */
    public static final int getFNUpKeyCode() 			{ return -1024; }
    public static final int getFNDownKeyCode() 			{ return -1024; }
    public static final int getFNLeftKeyCode() 			{ return -1024; }
    public static final int getFNRightKeyCode() 		{ return -1024; }
    public static final int getFNCenterKeyCode() 		{ return -1024; }
    public static final int getFNLSKCode() 				{ return -1024; }
    public static final int getFNRSKCode() 				{ return -1024; }
    
    /*****************************************************************************
     * Overrides for non-standard keycodes
     *****************************************************************************/
    
    /*
     * SDK Standard keys:
     */
    public static final int getBackKeyCode() 			{ return -88; }
    /**
     * Back has only a primary code. Its alternate and FN variants both return -1024.
     */
    public static final int getBackKeyAlternateCode() 	{ return -1024; }
    public static final int getFNBackKeyCode() 			{ return -1024; }

    public static final int getClearKeyCode() 			{ return -11; }
    public static final int getClearKeyAlternateCode() 	{ return -1024; }
    public static final int getFNClearKeyCode() 		{ return -1024; }

    public static final int getVolumeUpKeyCode() 		{ return -13; }
    public static final int getVolumeUpKeyAlternateCode() { return -1024; }
    public static final int getFNVolumeUpKeyCode() 		{ return -1024; }

    public static final int getVolumeDownKeyCode() 		{ return -14; }
    public static final int getVolumeDownKeyAlternateCode() { return -1024; }
    public static final int getFNVolumeDownKeyCode() 	{ return -1024; }

    /**
     * Menu is the only standard key with a positive code, 4098. Back, clear and both volume keys
     * are all negative.
     */
    public static final int getMenuKeyCode() 			{ return 4098; }
    public static final int getMenuKeyAlternateCode() 	{ return -1024; }
    public static final int getFNMenuKeyCode() 			{ return -1024; }
    /*
     * Device specific keycodes.
     */
    public static final int getX0KeyCode() 				{ return -1024; }
    /**
     * Each X key returns -1024 for its primary, alternate and FN code alike, so all eighteen of
     * these methods give one value.
     */
    public static final int getX0KeyAlternateCode() 	{ return -1024; }
    public static final int getFNX0KeyCode() 			{ return -1024; }

    public static final int getX1KeyCode() 				{ return -1024; }
    public static final int getX1KeyAlternateCode() 	{ return -1024; }
    public static final int getFNX1KeyCode() 			{ return -1024; }

    public static final int getX2KeyCode() 				{ return -1024; }
    public static final int getX2KeyAlternateCode() 	{ return -1024; }
    public static final int getFNX2KeyCode() 			{ return -1024; }

    public static final int getX3KeyCode() 				{ return -1024; }
    public static final int getX3KeyAlternateCode() 	{ return -1024; }
    public static final int getFNX3KeyCode() 			{ return -1024; }

    public static final int getX4KeyCode() 				{ return -1024; }
    public static final int getX4KeyAlternateCode() 	{ return -1024; }
    public static final int getFNX4KeyCode() 			{ return -1024; }

    public static final int getX5KeyCode() 				{ return -1024; }
    public static final int getX5KeyAlternateCode() 	{ return -1024; }
    public static final int getFNX5KeyCode() 			{ return -1024; }

    /**
     * The FN codes for the digits, star and pound also all return -1024.
     */
    public static final int getFN0KeyCode() 			{ return -1024; }
    public static final int getFN1KeyCode() 			{ return -1024; }
    public static final int getFN2KeyCode() 			{ return -1024; }
    public static final int getFN3KeyCode() 			{ return -1024; }
    public static final int getFN4KeyCode() 			{ return -1024; }
    public static final int getFN5KeyCode()				{ return -1024; }
    public static final int getFN6KeyCode()				{ return -1024; }
    public static final int getFN7KeyCode()				{ return -1024; }
    public static final int getFN8KeyCode()				{ return -1024; }
    public static final int getFN9KeyCode()				{ return -1024; }
    public static final int getFNStarKeyCode()			{ return -1024; }
    public static final int getFNPoundKeyCode()			{ return -1024; }

    /*******************************************************************************
     * The number keys & * & # can have multiple keyCodes associated with them.
     *******************************************************************************/

    public static final int get0KeyAlternateCode() 		{ return -1024; }
    /**
     * The alternates for digits 0 to 9, star and pound each return -1024 too.
     */
    public static final int get1KeyAlternateCode() 		{ return -1024; }
    public static final int get2KeyAlternateCode() 		{ return -1024; }
    public static final int get3KeyAlternateCode() 		{ return -1024; }
    public static final int get4KeyAlternateCode() 		{ return -1024; }
    public static final int get5KeyAlternateCode() 		{ return -1024; }
    public static final int get6KeyAlternateCode() 		{ return -1024; }
    public static final int get7KeyAlternateCode() 		{ return -1024; }
    public static final int get8KeyAlternateCode() 		{ return -1024; }
    public static final int get9KeyAlternateCode() 		{ return -1024; }
    public static final int getStarKeyAlternateCode() 	{ return -1024; }
    public static final int getPoundKeyAlternateCode() 	{ return -1024; }
   
    /******************************************************************************
     * Custom globals:
     ******************************************************************************/
    public static final int getWatchdogExtraTime()	{ return 0; }

    /**
     * The return type is byte, so any new value here must fit in the range -128 to 127.
     */
    public static final byte getMaxRecords() 		{ return 10; }

    /**
     * The maximum volume is 100, so a volume scaled against it as a percentage maps one to one.
     */
    public static final int getMaxSoundVolume() 	{ return 100; }

    public static final boolean getReversedSoftkeys() { return false; }

    /**
     * Both values are 1, so multiplying a duration by one and dividing by the other leaves it
     * unchanged; for example, 200 stays 200.
     */
    public static final int getVibrationDurationDivider() 		{ return 1; }
    public static final int getVibrationDurationMultiplier() 	{ return 1; }
    /**
     * Returns true, unlike the soft-key reversal flag above, which returns false.
     */
    public static final boolean getSupportsVibration() 			{ return true; }
    
    /**
     * The value 500 carries no unit in this class, so its unit is set by the code that reads it.
     */
    public static final int getKeyReleasedEmulationDelay() 		{ return 500; }

}
