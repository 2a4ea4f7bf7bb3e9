/*
 * Keeps a tree of 2D joints that draw polylines and an optional square marker. update combines the
 * parent transform with this joint's own transform and caches transformed copies of the local
 * coordinates. It then passes the result down to the children. draw only paints those cached
 * coordinates with a Graphics, so update must run after any change and before draw. A static
 * Transform2D and a pooled scratch buffer are reused by every joint during update.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class Joint {
    private boolean enabled = true;
    private int x, y;
    /**
     * 1 << 16 is the unit scale; updateTransform applies scaling only when either axis differs
     * from it.
     */
    private int scaleX = 1 << 16;
    private int scaleY = 1 << 16;

    private Transform2D t;
    private Transform2D childT = null;

    /**
     * When true, t already matches the current position and updateTransform returns at once;
     * setPosition clears it so the next update rebuilds t.
     */
    private boolean transformDirty;
    /**
     * One transform shared by every Joint to hold the parent-times-local result; each update call
     * overwrites it, including the recursive calls on children.
     */
    private static Transform2D sharedT = new Transform2D();

    private int color = 0x00ff0000;
    /**
     * Each inner array is a polyline of interleaved x,y pairs in local coordinates; drawLines
     * holds the transformed copy with the same shapes.
     */
    private short[][] lines;
    private int[] lineColors;
    private short pointSize;
    private short[][] drawLines;
    private short[] drawPoint;

    private Vector children;
    private Joint parentJoint;

    public Joint() {
        t = new Transform2D();
        transformDirty = false;
    }

    /**
     * Borrows 600 shorts (300 points) from pool slot 1, so a single line may hold at most 600
     * shorts; every caller calls releaseShorts before moving on.
     */
    private static short[] allocScratch() {
        BufferPool tls = BufferPool.getInstance(1);
        return tls.acquireShorts(2 * 300);
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setPosition(int x, int y) {
        // Only a real move clears the flag, so repeated calls with the same position keep the
        // cached t.
        if (this.x != x || this.y != y) {
            this.x = x;
            this.y = y;
            transformDirty = false;
        }
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    /**
     * Stores the arrays without copying and sizes drawLines to match; linesColours may be null, in
     * which case draw uses color, otherwise it needs one entry per line.
     */
    public final void setLines(short[][] lines, int[] linesColours) {
        this.lines = lines;
        this.lineColors = linesColours;
        drawLines = new short[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            drawLines[i] = new short[lines[i].length];
        }
    }

    /**
     * Allocates the one-point output slot; a size of 0 or less keeps the marker off in both update
     * and draw.
     */
    public final void setMarker(int size) {
        pointSize = (short) size;
        drawPoint = new short[2];
    }

    public final void update(Transform2D parentTransform) {
        // Nothing to compute when disabled, or when there are no lines, no children and no marker.
        if (!enabled || (lines == null && children == null && pointSize <= 0))
            return;

        Transform2D transform = sharedT;
        // The result is parent times local, so local offsets apply inside the parent's frame; a
        // root uses t alone.
        if (parentTransform != null) {
            transform.set(parentTransform);
            updateTransform();
            transform.multiply(t);
        } else {
            updateTransform();
            transform.set(t);
        }

        if (lines != null) {
            short[][] srcLines = lines;
            short[] buf = allocScratch();
            short[][] dstLines = drawLines;

            for (int i = 0, end = srcLines.length; i < end; i++) {
                short[] line = srcLines[i];
                int n = line.length >> 1;

                // The line is copied into the scratch buffer so transformPoints can work in place
                // without changing the stored local coordinates.
                System.arraycopy(line, 0, buf, 0, line.length);
                transform.transformPoints(buf, n);

                for (int v = 0; v < line.length; v++) {
                    dstLines[i][v] = buf[v];
                }
            }

            // Released before the children are updated, because each child's update acquires from
            // the same pool again.
            BufferPool.getInstance(1).releaseShorts();
        }

        if (pointSize > 0) {
            short[] buf = allocScratch();
            short[] dst = drawPoint;

            // Transforming the local origin (0,0) places the marker at the joint's own position
            // after the parent transform.
            buf[0] = 0;
            buf[1] = 0;
            transform.transformPoints(buf, 1);

            dst[0] = buf[0];
            dst[1] = buf[1];

            BufferPool.getInstance(1).releaseShorts();
        }

        if (children != null) {
            // sharedT is copied into childT first because every child.update overwrites sharedT;
            // without the copy, later siblings would get the previous sibling's result.
            childT.set(transform);

            for (int i = 0, end = children.size(); i < end; i++) {
                Joint child = (Joint) children.elementAt(i);
                child.update(childT);
            }
        }
    }

    /**
     * Paints only what the last update cached; parentTransform is not read here, which is why
     * children are given null.
     */
    public final void draw(Graphics g, Transform2D parentTransform) {
        if (!enabled || (lines == null && children == null && pointSize <= 0))
            return;

        if (lines != null) {
            g.setColor(color);

            short[][] lns = drawLines;
            int[] colors = lineColors;

            for (int i = 0, end = lns.length; i < end; i++) {
                // A per-line colour overrides color, so colors[i] must exist for every line.
                if (colors != null) g.setColor(colors[i]);

                short[] ln = lns[i];
                int n = ln.length >> 1;
                int v = 0;

                // n points give n-1 segments; for example, 6 shorts are 3 points drawn as
                // (0,1)-(2,3) and (2,3)-(4,5).
                for (int j = 0; j < n - 1; j++) {
                    g.drawLine(ln[v], ln[1+v], ln[2+v], ln[3+v]);
                    v += 2;
                }
            }
        }

        if (pointSize > 0) {
            g.setColor(color);
            short[] pos = drawPoint;
            // Centres a pointSize square on the point; a size of 5 gives an offset of 2, so the
            // square covers pos-2 to pos+2.
            g.fillRect(pos[0] - (pointSize >> 1),
                       pos[1] - (pointSize >> 1),
                       pointSize, pointSize);
        }

        if (children != null) {
            for (int i = 0, end = children.size(); i < end; i++) {
                Joint child = (Joint) children.elementAt(i);
                child.draw(g, null);
            }
        }
    }

    /**
     * Rebuilds t as a translation followed by a scale, skipping either part while it is the
     * identity.
     */
    private void updateTransform() {
        if (transformDirty) return;
        t.setIdentity();
        if (x != 0 || y != 0) {
            t.translate(x, y);
        }
        if (scaleX != (1 << 16) || scaleY != (1 << 16)) {
            t.scale(scaleX, scaleY);
        }
        transformDirty = true;
    }

    /**
     * Detaches the child from its previous parent first, so it sits in only one list; re-adding it
     * to the same parent moves it to the end. The children vector and childT are created together
     * on first use.
     */
    public final void addChild(Joint child) {
        if (child.parentJoint != null && child.parentJoint.children != null) {
            child.parentJoint.children.removeElement(child);
        }

        if (children == null) {
            children = new Vector();
            childT = new Transform2D();
        }
        children.addElement(child);
        child.parentJoint = this;
    }
}
