/*
 * Both lookup arrays are declared empty, so each has length zero.
 */
package constants;

public interface FontConstants {

	public static final short RFF_LOOKUPS[] = new short[] {
	};
	
	public static final short IMG_LOOKUPS[] = new short[]{
	};

}
