/*
 * Stores the bounds of an axis-aligned rectangle and tests whether a point lies within them.
 */
package unnamed;

public final class Rect {

    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    public final void setBounds(int minX, int minY, int maxX, int maxY) {
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
    }

    public final boolean contains(int x, int y) {
        Rect rect = this;
        int n = 0;
        int n2 = x;
        int n3 = y;
        // All four edges are inclusive, so a point exactly on maxX or maxY counts as inside.
        return n2 >= rect.minX && n2 <= rect.maxX && n3 >= rect.minY && n3 <= rect.maxY;
    }
}
