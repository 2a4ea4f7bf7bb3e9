/*
 * Turns a resource into an array of scene objects in one of two formats, chosen by comparing the
 * first 12 bytes with a fixed header. The sectioned format is read as little-endian sections of
 * typed objects. Each object takes the next index in a shared list, references are indices into
 * that list, and a parents list keeps only objects nothing has referenced yet; those become the
 * result. Any other file is reopened by loadPacked and read as counted blocks of textures, action
 * tables and figures, plus index triples that join them into models.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Vector;

public final class ModelLoader {

    /** fixed header of a jsr184 file */
    private static final byte[] magic = { (byte) 0xAB, (byte) 0x4A, (byte) 0x53, (byte) 0x52, (byte) 0x31,
            (byte) 0x38, (byte) 0x34, (byte) 0xBB, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A, };

    /**
     * Static helpers only; never instantiated.
     */
    private ModelLoader() {}

    /**
     * Loads the objects of a jsr184 file that no other object references.
     * A file without the jsr184 header is read as a packed model file.
     * 
     * @param filename
     *            the resource path of the file
     * @return the unreferenced objects of the file
     */
    public static final Node[] load(String filename) throws IOException {
        // The lookup goes through String's class, so a leading slash makes the path absolute;
        // otherwise it is resolved relative to String's package.
        DataInputStream datastream = new DataInputStream(
                (filename).getClass().getResourceAsStream(filename));

        try {
        // check magic bytes
        byte[] testbytes = new byte[magic.length];
        // A file shorter than the header makes readFully throw EOFException here, before the
        // packed path is tried.
        datastream.readFully(testbytes);
        int i = 0;
        // i stops at the first mismatching byte, or at 12 when all match.
        while (i < magic.length) {
            if (testbytes[i] != magic[i])
                break;
            i++;
        }

        // loadPacked opens the resource again on its own stream; the finally block still closes
        // this one.
        if (i < magic.length)
            return loadPacked(filename, null);

        // read the objects
        Vector parents = new Vector(); // objects no other object references
        // Every object read, including null placeholders, is appended here, so a reference value
        // equals the object's position in file order.
        Vector objects = new Vector(); // all objects, by index
        // Index 0 holds null, so a reference of 0 resolves to null and the first real object gets
        // index 1.
        objects.addElement(null); // index 0 is the null reference
        // Sections are read until the stream ends exactly at a section boundary.
        while (readSection(datastream, objects, parents)) {
        }

        // convert the unreferenced objects into an array
        Node[] nodearray = new Node[parents.size()];
        // The result keeps the file order of the surviving objects, and each is cast to Node.
        for (i = 0; i < parents.size(); i++)
            nodearray[i] = (Node) parents.elementAt(i);
        return nodearray;
        } finally {
            // Closing here also runs after the early return to loadPacked.
            datastream.close();
        }
    }

    // reading functions ******************************************************

    private static final boolean readBoolean(DataInputStream stream)
            throws IOException {
        // Any nonzero byte is true.
        return stream.readByte() != (byte) 0x00;
    }

    private static final int readUnsignedByte(DataInputStream stream)
            throws IOException {
        // Masks off sign extension to give 0 to 255.
        return stream.readByte() & 0x000000FF;
    }

    private static final float readFloat(DataInputStream stream)
            throws IOException {
        // Floats are stored little-endian, so the bits are swapped before reinterpretation.
        return Float.intBitsToFloat(swapEndian(stream.readInt()));
    }

    private static final Object readReference(DataInputStream stream,
            Vector objects, Vector parents) throws IOException {
        // An index beyond the objects read so far makes elementAt throw, so references must point
        // to earlier objects.
        int index = swapEndian(stream.readInt());
        Object o = objects.elementAt(index);
        // Once referenced, an object is no longer a root; passing null for parents reads the
        // reference without that effect.
        if (parents != null)
            if (parents.contains(o))
                parents.removeElement(o);
        return o;
    }

    // section and object readers *********************************************

    private static final boolean readSection(DataInputStream datastream,
            Vector objects, Vector parents) throws IOException {
        // read the section key
        int sectionkey;
        // End of stream at a section start ends the load normally; an EOF inside a section
        // propagates as an error.
        try {
            sectionkey = readUnsignedByte(datastream);
        } catch (EOFException e) {
            // no more sections
            return false;
        }

        // Only key 0 is accepted; any other section key aborts the load.
        if (sectionkey != 0)
            throw new IOException("only uncompressed sections supported");

        // read the header data
        int sectionlength = swapEndian(datastream.readInt());
        int sectiondatalength = swapEndian(datastream.readInt());

        // read the object data
        byte[] objectdata = new byte[sectionlength - 13];
        // The section length counts the key byte, both length ints and the trailing int, 1 + 4 + 4
        // + 4 = 13 bytes besides the data, so a length of 113 means 100 data bytes.
        datastream.readFully(objectdata);

        // the trailing int is not used
        int checksum = swapEndian(datastream.readInt());

        // read the objects
        DataInputStream objectstream = new DataInputStream(
                new ByteArrayInputStream(objectdata));
        // The body is parsed from its own buffer, so the object loop ends exactly at the section's
        // end.
        while (readObject(objectstream, objects, parents)) {
        }

        return true;
    }

    private static final boolean readObject(DataInputStream stream,
            Vector objects, Vector parents) throws IOException {
        // read the type key
        int objectkey;
        // An EOF at an object start ends the section.
        try {
            objectkey = readUnsignedByte(stream);
        } catch (EOFException e) {
            // no more objects
            return false;
        }

        // read length of data
        int objectlength = swapEndian(stream.readInt());
        // read the object
        byte[] objectdata = new byte[objectlength];
        // Each object is read whole into its own buffer, so a reader that consumes fewer bytes
        // than the length still leaves the section stream aligned; unknown keys are skipped this
        // way.
        stream.readFully(objectdata);

        // open stream for the object
        DataInputStream objectstream = new DataInputStream(
                new ByteArrayInputStream(objectdata));
        Object o = null;
        // Whatever the key, the object takes the next index below (null for the header and unknown
        // keys), so later reference indices stay aligned with file order.
        switch (objectkey) {
        case 0x00: // header object, all fields are skipped
            readUnsignedByte(objectstream);
            readUnsignedByte(objectstream);
            readBoolean(objectstream);
            swapEndian(objectstream.readInt());
            swapEndian(objectstream.readInt());
            try {
                objectstream.readUTF();
            } catch (EOFException e) { // the trailing string may be missing
            }
            break;

        case 0x01: // transform
            o = new Transform();
            readNodeBase((Node) o, objectstream, objects, parents);
            float firstValue = readFloat(objectstream);
            float factor = readFloat(objectstream);
            int rangeStart = swapEndian(objectstream.readInt());
            int rangeEnd = swapEndian(objectstream.readInt());
            float secondValue = readFloat(objectstream);
            // After the node base, the layout is two floats, two ints, a float and an int, in the
            // order read.
            int slot = swapEndian(objectstream.readInt());

            ((Transform) o).setRange(rangeStart, rangeEnd);
            ((Transform) o).setSecondValue(secondValue, slot);
            ((Transform) o).setFirstValue(firstValue, slot);
            ((Transform) o).setFactor(factor);
            break;

        case 0x02: // mesh
            o = new Mesh();
            readNodeBase((Node) o, objectstream, objects, parents);
            // Both references go through readReference, so the track and transform stop being
            // roots.
            KeyframeTrack animation = (KeyframeTrack) readReference(
                    objectstream, objects, parents);
            Transform transform = (Transform) readReference(objectstream,
                    objects, parents);
            int moneyId = swapEndian(objectstream.readInt());
            ((Mesh) o).setTrack(animation);
            ((Mesh) o).setId(moneyId);
            ((Mesh) o).setTransform(transform);
            break;

        case 0x09: // skinned node
            o = new SkinnedNode();
            readSkinnedNode((SkinnedNode) o, objectstream, objects,
                    parents);
            break;

        case 0x13: // keyframe track
            o = readAnimation(objectstream, objects, parents);
            break;

        case 0x16: // group
            o = new Group();
            readNodeBase((Node) o, objectstream, objects, parents);
            // Both references are read and discarded, but they still remove the referenced objects
            // from the roots.
            readReference(objectstream, objects, parents);
            readReference(objectstream, objects, parents);
            break;

        // Unknown types yield null; their bytes were already consumed with the object buffer.
        default: // unknown object
            o = null; // ignore type
            break;
        }

        // add object to "objects" Collector
        objects.addElement(o);

        // add every loaded object to "parents" until something references it
        if (o != null)
            parents.addElement(o);
        // Returns true after every object; only an EOF at the next key returns false.
        return true;
    }

    private static final void readNodeBase(Node node,
            DataInputStream stream, Vector objects, Vector parents)
            throws IOException {
        // Base layout shared by every node type: a user id, a counted list of mesh references,
        // then counted blocks of an id and a length-prefixed byte run that are consumed without
        // being stored.
        int userid = swapEndian(stream.readInt());
        node.setUserId(userid);

        int meshcount = swapEndian(stream.readInt());
        for (int i = 0; i < meshcount; i++)
            node.addMesh((Mesh) readReference(stream, objects, parents));

        int boundingboxcount = swapEndian(stream.readInt());
        for (int i = 0; i < boundingboxcount; i++) {
            int uniqueid = swapEndian(stream.readInt());
            byte[] bytes = new byte[swapEndian(stream.readInt())];
            stream.readFully(bytes);
        }
    }

    private static final void readSkinnedNode(
            SkinnedNode skinninguser, DataInputStream stream,
            Vector objects, Vector parents) throws IOException {
        // Layout: node base, optional translation, scale and orientation, an optional 4x4 matrix,
        // flags, an optional picking block, then children.
        readNodeBase(skinninguser, stream, objects, parents);

        boolean hastranslation = readBoolean(stream);
        // One flag guards all ten floats of translation, scale and orientation together.
        if (hastranslation) {
            float tx = readFloat(stream);
            float ty = readFloat(stream);
            float tz = readFloat(stream);
            skinninguser.setTranslation(tx, ty, tz);

            float sx = readFloat(stream);
            float sy = readFloat(stream);
            float sz = readFloat(stream);
            skinninguser.setScale(sx, sy, sz);

            float ax = readFloat(stream);
            float ay = readFloat(stream);
            float az = readFloat(stream);
            float an = readFloat(stream);
            skinninguser.setOrientation(ax, ay, az, an);
        }

        boolean hasgeneraltransform = readBoolean(stream);
        if (hasgeneraltransform) {
            float[] matrix = new float[16];
            for (int i = 0; i < matrix.length; i++)
                matrix[i] = readFloat(stream);

            // The 16 floats are passed to Matrix4.set in file order.
            Matrix4 transform = new Matrix4();
            transform.set(matrix);
            skinninguser.setTransform(transform);
        }

        boolean isrenderingenabled = readBoolean(stream);
        boolean isalignmentenabled = readBoolean(stream);
        int alpha = readUnsignedByte(stream);
        int pickingauxdata = swapEndian(stream.readInt());

        // The picking block is parsed to keep the stream aligned; its references pass null for
        // parents, so they leave the root list unchanged.
        boolean haspickingappearance = readBoolean(stream);
        if (haspickingappearance) {
            int pickedred = readUnsignedByte(stream);
            int pickedgreen = readUnsignedByte(stream);
            Object pickedcompositingmode = readReference(stream,
                    objects, null);
            Object pickedfog = readReference(stream, objects, null);
        }

        skinninguser.setRenderingEnabled(isrenderingenabled);
        // The 0 to 255 byte becomes a 0.0 to 1.0 alpha: 255 gives 1.0 and 128 about 0.502.
        skinninguser.setAlpha((float) alpha / (float) 255);

        // children
        int childnodes = swapEndian(stream.readInt());
        // Each child reference removes that child from the roots, so only the top of a hierarchy
        // is returned.
        for (int i = 0; i < childnodes; i++) {
            Visual child = (Visual) readReference(stream, objects, parents);
            skinninguser.addChild(child);
        }
    }

    private static final KeyframeTrack readAnimation(
            DataInputStream stream, Vector objects, Vector parents) throws IOException {
        // read data
        KeyframeTrack animation = new KeyframeTrack();
        // The track is read as a node first, so its base fields precede the animation header.
        readNodeBase((Node) animation, stream, objects, parents); // base class
        // The animation header is three bytes then five ints, all little-endian.
        int interpolationmode = readUnsignedByte(stream);
        int repeatmode = readUnsignedByte(stream);
        int keyframecomponentsize = readUnsignedByte(stream);
        int durationInTicks = swapEndian(stream.readInt());
        int speed = swapEndian(stream.readInt());
        int endtime = swapEndian(stream.readInt());
        int numberofslots = swapEndian(stream.readInt());
        int slotnumber = swapEndian(stream.readInt());

        // convert data to animation
        animation.setInterpolation(interpolationmode);
        animation.setRepeatMode(repeatmode);
        animation.setDuration(durationInTicks);

        // numberofslots is used as the value count per keyframe and slotnumber as the keyframe
        // count, both here and in the loop below.
        animation.initKeyframes(slotnumber, numberofslots);
        animation.setTiming(speed, endtime);

        // Each keyframe is a time followed by numberofslots floats, and the same array is refilled
        // for every keyframe. Sizes 1 and 2 throw, and any larger size reads no keys.
        if (keyframecomponentsize == 0) { // animation has float type keys
            float[] componentvalues = new float[numberofslots];
            for (int s = 0; s < slotnumber; s++) {
                int time = swapEndian(stream.readInt());
                for (int i = 0; i < numberofslots; i++)
                    componentvalues[i] = readFloat(stream);
                animation.setKeyframe(s, time, componentvalues);
            }
        } else if (keyframecomponentsize == 1) { // animation has byte type
            // keys
            throw new Error("byte keys are not supported yet.");
        } else if (keyframecomponentsize == 2) { // animation has short type
            // keys
            throw new Error("short keys are not supported yet.");
        }

        return animation;
    }

    /**
     * Reverses byte order, turning a big-endian DataInputStream read into the little-endian value:
     * 0x01020304 becomes 0x04030201. The mask after >> 24 drops sign extension.
     */
    private static final int swapEndian(int i) {
        return ((i >> 24) & 0x000000FF) | ((i & 0x00FF0000) >> 8)
                | ((i & 0x0000FF00) << 8) | ((i & 0x000000FF) << 24);
    }

    /**
     * Loads a packed model file: textures, action tables and figures, which
     * are combined into models. A file without figures yields its textures.
     * 
     * @param file
     *            the path to the file, incl. the filename.
     * @return the loaded objects, or null if the file can't be read
     */
    private static Node[] loadPacked(String file, Texture dummyTexture) {
        // The packed format is read big-endian without swapEndian. Any failure, including a
        // missing resource, returns null.
        InputStream is = (file).getClass().getResourceAsStream(file);
        DataInputStream dis = new DataInputStream(is);

        Object objecttree = null;

        try {
            // Three leading bytes are skipped without being examined.
            dis.skip(3);

            // read and create textures
            Stack textures = new Stack();
            // Each of the three blocks is an unsigned 16-bit count followed by that many
            // int-length-prefixed byte runs.
            final int texturecount = dis.readUnsignedShort();
            textures.ensureCapacity(texturecount);

            for (int i = 0; i < texturecount; i++) {
                final int texturesize = dis.readInt();

                byte[] texture = new byte[texturesize];
                dis.readFully(texture);
                textures.push(new Texture(texture, true));
            }

            // read and create action tables
            Stack actions = new Stack();
            int actioncount = dis.readUnsignedShort();
            actions.ensureCapacity(actioncount);
            for (int i = 0; i < actioncount; i++) {
                int actionsize = dis.readInt();
                byte[] action = new byte[actionsize];
                dis.readFully(action);
                actions.push(new ActionTable(action));
            }

            // read and construct figures
            final Stack figures = new Stack();
            int figurecount = dis.readUnsignedShort();
            figures.ensureCapacity(figurecount);
            for (int i = 0; i < figurecount; i++) {
                final int figuresize = dis.readInt();
                byte[] figure = new byte[figuresize];
                dis.readFully(figure);
                figures.push(new Figure(figure));
            }

            // read the 1-based indices of each model, 0 means none
            if (figures.size() != 0) {
                // One index triple per figure follows the figures, so the model count equals the
                // figure count.
                Node[] array = new Node[figures.size()];
                for (int i = 0; i < figures.size(); i++) {
                    // Indices are 1-based on disk: 0 becomes -1 and leaves that part null, while
                    // an index past its list throws and makes the whole load return null.
                    int figureid = dis.readUnsignedShort() - 1;
                    int textureid = dis.readUnsignedShort() - 1;
                    int actiontableid = dis.readUnsignedShort() - 1;

                    Figure figure = null;
                    Texture texture = null;
                    ActionTable actiontable = null;

                    if (figureid != -1)
                        figure = (Figure) figures.elementAt(figureid);

                    if (textureid != -1)
                        texture = (Texture) textures
                                .elementAt(textureid);

                    if (actiontableid != -1)
                        actiontable = (ActionTable) actions
                                .elementAt(actiontableid);

                    Appearance appearance = null;
                    // A texture is wrapped at a fixed 256 by 256 size; without one the model has
                    // no appearance.
                    if (texture != null) {
                        appearance = new Appearance();
                        appearance.setTexture(new TextureWrapper(
                                new TextureSurface(texture, 256, 256)));
                    }

                    // Each model pairs the figure, appearance and action table, any of which may
                    // be null.
                    array[i] = new ModelInstance(figure, appearance,
                            actiontable);
                }

                return array;
            } else {
                // A file with no figures returns one 256 by 256 texture surface per texture
                // instead.
                Node[] array = new Node[textures.size()];
                for (int i = 0; i < array.length; i++) {
                    array[i] = new TextureSurface(
                            (Texture) textures.elementAt(i), 256, 256);
                }
                return array;
            }

        } catch (Throwable e) {
            // Every failure, errors and runtime exceptions included, becomes null.
            return null;
        } finally {
            // Closes the underlying stream and ignores a close failure.
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }
    }
}
