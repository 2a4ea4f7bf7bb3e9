/*
 * Holds a fixed number of submeshes as two index-aligned vectors, one of Appearance entries (the
 * vector named vertexBuffers) and one of Indices, plus an optional sharedVertices buffer.
 * setSubmeshCount must run once before any per-submesh get or set; it fills both vectors with
 * nulls to the given size. copyTo pushes this mesh's count, shared buffer and each submesh entry
 * into another Mesh by reference. collectReferences reports every non-null referenced node after
 * those collected by the superclass.
 */
package unnamed;

import java.util.Vector;

public class Mesh extends SceneNode {
    private Vector vertexBuffers;
    private Vector indexBuffers;

    private VertexBuffer sharedVertices;

    protected Mesh() {
    }

    protected void copyTo(Node node) {
        super.copyTo(node);

        Mesh mesh = (Mesh) node;

        // The target must not have submeshes yet, or this throws; a source with zero submeshes
        // makes it throw IllegalArgumentException because the count is 0.
        mesh.setSubmeshCount(getSubmeshCount());

        if (sharedVertices != null) {
            VertexBuffer vertices = sharedVertices;

            if (mesh.sharedVertices != null) {
                throw new IllegalStateException("resetting the vertex buffer");
            }
            if (vertices == null) {
                throw new NullPointerException("vertices == null");
            }
            // The same buffer object is shared, not duplicated.
            mesh.sharedVertices = vertices;
        }

        // Entries are assigned by reference, so both meshes point at the same Appearance and
        // Indices objects.
        for (int i = 0, sm = getSubmeshCount(); i < sm; i++) {
            mesh.setVertexBuffer(i, getVertexBuffer(i));
            mesh.setIndexBuffer(i, getIndexBuffer(i));
        }
    }

    /**
     * Counts first and fills only when references is non-null, so passing null just asks for the
     * size. Filling starts where the superclass stopped: the shared buffer, then every Indices,
     * then every Appearance. For example, two submeshes with both entries set and no shared buffer
     * add 4, written as I0, I1, A0, A1.
     */
    public final int collectReferences(Node[] references) {
        int referenceCount = super.collectReferences(references);
        int index = referenceCount;

        if (sharedVertices != null) referenceCount++;

        for (int i = 0, sm = getSubmeshCount(); i < sm; i++) {
            if (getVertexBuffer(i) != null) referenceCount++;
            if (getIndexBuffer(i) != null) referenceCount++;
        }

        if (references != null) {
            // A short array throws before any of this class's entries are written.
            if (references.length < referenceCount) {
                throw new IndexOutOfBoundsException("references.length < referenceCount");
            }

            if (sharedVertices != null) references[index++] = sharedVertices;

            for (int i = 0, b = getSubmeshCount(); i < b; i++) {
                Indices ref = getIndexBuffer(i);
                if (ref != null) references[index++] = ref;
            }

            for (int i = 0, b = getSubmeshCount(); i < b; i++) {
                Appearance ref = getVertexBuffer(i);
                if (ref != null) references[index++] = ref;
            }
        }

        return referenceCount;
    }

    public Appearance getVertexBuffer(int submeshIndex) {
        if (submeshIndex < 0) {
            throw new IndexOutOfBoundsException("index < 0");
        }
        // With zero submeshes every index fails here, so the still-null vectors are never touched.
        if (submeshIndex >= getSubmeshCount()) {
            throw new IndexOutOfBoundsException("index >= getSubmeshCount");
        }

        return (Appearance) vertexBuffers.elementAt(submeshIndex);
    }

    public Indices getIndexBuffer(int submeshIndex) {
        if (submeshIndex < 0) {
            throw new IndexOutOfBoundsException("index < 0");
        }
        if (submeshIndex >= getSubmeshCount()) {
            throw new IndexOutOfBoundsException("index >= getSubmeshCount");
        }

        return (Indices) indexBuffers.elementAt(submeshIndex);
    }

    public int getSubmeshCount() {
        // indexBuffers defines the count; setSubmeshCount keeps both vectors the same size.
        return indexBuffers == null ? 0 : indexBuffers.size();
    }

    /**
     * Accepts null, which empties the slot and drops it from collectReferences.
     */
    public void setVertexBuffer(int submeshIndex, Appearance vertexArray) {
        if (submeshIndex < 0) {
            throw new IndexOutOfBoundsException("index < 0");
        }
        if (submeshIndex >= getSubmeshCount()) {
            throw new IndexOutOfBoundsException("index >= getSubmeshCount");
        }

        vertexBuffers.setElementAt(vertexArray, submeshIndex);
    }

    protected void setIndexBuffer(int submeshIndex, Indices indices) {
        if (submeshIndex < 0) {
            throw new IndexOutOfBoundsException("index < 0");
        }
        if (submeshIndex >= getSubmeshCount()) {
            throw new IndexOutOfBoundsException("index >= getSubmeshCount");
        }

        indexBuffers.setElementAt(indices, submeshIndex);
    }

    protected void setSubmeshCount(int count) {
        // The count can be set only once; a second call on a mesh that already has submeshes
        // throws.
        if (getSubmeshCount() != 0) {
            throw new IllegalStateException("resetting the submesh count");
        }
        if (count <= 0) {
            throw new IllegalArgumentException("count <= 0");
        }

        vertexBuffers = new Vector(count);
        indexBuffers = new Vector(count);

        // Slots start as null so the vectors already have size count, and setElementAt works for
        // every index in range.
        for (int i = 0; i < count; i++) {
            vertexBuffers.addElement(null);
            indexBuffers.addElement(null);
        }
    }
}
