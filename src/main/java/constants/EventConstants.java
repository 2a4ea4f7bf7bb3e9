/*
 * Byte codes 0 to 2 naming the three event types.
 */
package constants;

public interface EventConstants {
	
	public static final byte EVENT_TYPE_CIRCUIT							= 0;
	public static final byte EVENT_TYPE_SPRINT								= 1;
	public static final byte EVENT_TYPE_PATROL_MODE							= 2;
}
