/*
 * Per-cell search record for Pathfinder: total cost, path cost, parent cell and a
 * generation-tagged state byte.
 */
package unnamed;

final class PathNode {
    public short cost;
    public short gCost;
    public short parentX;
    public short parentY;
    public byte state;
}
