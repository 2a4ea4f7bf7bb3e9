/*
 * Base scene node on top of Transformable that adds one parent link, a visibility flag and alpha
 * kept in 16.16 fixed point. copyTo and setFloatParam call the superclass versions first and then
 * handle these fields. traverse composes the transforms from a given ancestor down to this node
 * into a Matrix, using a pooled Vector. render is an empty hook for subclasses.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.util.Vector;

public abstract class SceneNode extends Transformable {
    private SceneNode parent;
    private boolean visible;

    // 16.16 fixed point
    private int alpha;

    protected SceneNode() {
        setAlpha(1.0f);
        visible = true;
    }

    protected void copyTo(Node node) {
        super.copyTo(node);

        SceneNode sceneNode = (SceneNode) node;
        // Converts back to float; setAlpha then re-rounds it to the same fixed-point value.
        sceneNode.setAlpha(this.alpha * (1.0f / (1 << 16)));
        sceneNode.visible = this.visible;
    }

    protected final void setFloatParam(int param, float[] values) {
        super.setFloatParam(param, values);

        switch(param) {
        // Parameter 276 sets visibility when the value exceeds 0.5; 256 goes through setAlpha and
        // can throw outside 0..1. Other params change only superclass state.
        case 276: visible = values[0] > 0.5f; break;
        case 256: setAlpha(values[0]); break;
        }
    }

    public final SceneNode getParent() {
        return parent;
    }

    protected void render(Graphics3D g3d, int numLights, int startLight,
                          FigureLayout figureFx, Effect3D effectFx,
                          Matrix transform) {
    }

    /**
     * A node cannot switch parents directly; its current parent must first be cleared by passing
     * null.
     */
    protected final void setParent(SceneNode parent) {
        if (this.parent != null && parent != null)
            throw new IllegalStateException("node already has a parent");

        this.parent = parent;
    }

    /**
     * Collects this node and its ancestors up to, but not including, target, then applies their
     * transforms onto an identity matrix, starting nearest the target. For example, C→B→A with
     * target A collects [C,B] and applies B then C; when target == this, the result is the
     * identity. When target is not an ancestor, transform has already been overwritten by the time
     * the exception is thrown.
     */
    public final boolean traverse(SceneNode target, Matrix transform) {
        // first, go up the ancestry chain towards the target,
        // stopping at the root.

        Vector traversed = ScratchPool.get(1).getVector(0);
        SceneNode node = this;

        while (true) {
            if (node == target) break;
            traversed.addElement(node);

            if (node.parent == null) {
                /* reached the root */
                break;
            }
            node = node.parent;
        }

        transform.setIdentity();

        // next traverse back down the ancestry chain and
        // update transforms

        for (int i=traversed.size()-1; i >= 0; i--) {
            Transformable transformable;
            transformable = (Transformable) traversed.elementAt(i);
            transformable.applyTransform(transform);
        }

        // If the walk reached the root without meeting target, the pooled vector is released
        // before throwing.
        if (node != target) {
            traversed.removeAllElements();
            ScratchPool.get(1).releaseVector();
            throw new IllegalStateException("full tree search not implemented");
        }

        // Clearing and releasing on success too leaves the pooled vector empty for its next user.
        traversed.removeAllElements();
        ScratchPool.get(1).releaseVector();

        return true;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setAlpha(float alpha) {
        // Rounds to the nearest value; for example, 0.5 gives 32768 and 1.0 gives 65536. The range
        // checks run after rounding, so inputs just above 1.0 that round to 65536 are accepted.
        int a = (int) (alpha * (1 << 16) + 0.5f);
        if (a < 0) throw new IllegalArgumentException("alpha < 0.0");
        if (a > (1 << 16)) throw new IllegalArgumentException("alpha > 1.0");
        this.alpha = a;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }
}
