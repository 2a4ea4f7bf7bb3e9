/*
 * Two four-entry short tables of frame ids, paired by position.
 */
package unnamed;

public interface FrameIds {


  public static final short[] frameIds = {
      133, 135,
      137, 139
  };
  public static final short[] frameIdsAlt = {
      134, 136,
      138, 140
  };
}
