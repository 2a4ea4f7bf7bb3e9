/*
 * Bit flags for car roles and car asset loading, plus byte ids for the four car models.
 */
package constants;

public interface CarConstants {
	
	/**
	 * Each flag is a distinct single bit, so roles combine with OR: ENEMY | COP = 2 | 4 = 6.
	 */
	public static final int CARFLAG_BUYABLE 								= 1 << 0;
	public static final int CARFLAG_ENEMY   								= 1 << 1;
	public static final int CARFLAG_COP     								= 1 << 2;
	public static final int CARFLAG_CIV     								= 1 << 3;
        
        
        /**
         * Each opponent bit is its player bit shifted left once, e.g. LOAD_OPP_GALLARDO =
         * LOAD_GALLARDO << 1 = 8.
         */
        public static final int LOAD_KOENIGSEGG = (1 << 0);
    public static final int LOAD_OPP_KOENIGSEGG = (1 << 1);
    public static final int LOAD_GALLARDO = (1 << 2);
    public static final int LOAD_OPP_GALLARDO = (1 << 3);
    public static final int LOAD_PORSCHE911 = (1 << 4);
    public static final int LOAD_OPP_PORSCHE911 = (1 << 5);
    public static final int LOAD_COP_STANDARD = (1 << 6);
    public static final int LOAD_OPP_COP_STANDARD = (1 << 7);
    public static final int LOAD_NULL = (1 << 8);
    
        
        /**
         * These ids order the cars differently from the LOAD_* bits, so a load bit cannot be found
         * by shifting by the car id.
         */
        public static final byte CAR_PORSCHE_911 = 0;
    public static final byte CAR_LAMBORGHINI_GALLARDO = 1;
    public static final byte CAR_KOENIGSEGG_CCXR = 2;
    public static final byte CAR_COP_STANDARD = 3;
    
}
