/*
 * Holds two constant groups of four short key codes for shared use.
 */
package unnamed;

public interface KeyTables {
  public static final short keyCodesGroupA[] = { 83, 86, 88, 90 };

  public static final short keyCodesGroupB[] = { 82, 85, 87, 89 };

}
