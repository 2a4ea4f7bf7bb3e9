/*
 * Mutable holder of four short values and a flags byte, without behavior.
 */
package unnamed;

final class BoundsBox {

    BoundsBox() {
    }

    public short left;
    public short top;
    public short right;
    public short bottom;
    public byte flags;
}
