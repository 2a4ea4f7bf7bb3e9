/*
 * Type-tagged game object whose arrays are sized by the constructor from entityType and then
 * filled by load2 from an archive stream in a fixed per-type field order. Construction must come
 * first, because load2 writes into the arrays the constructor allocated; type 6 is the exception
 * and allocates its shorts while loading. After loading, update runs type-6 entities as one-shot
 * hero triggers, and setPhase runs staged events and actions from the nine-short layout. Both call
 * into GameEngine's shared static state. A type-18 record replaces entityType during loading, so
 * the object keeps the type-18 arrays under a different type number.
 */
package unnamed;

import com.ea.sdk.ArchiveEntryStream;
import com.ea.sdk.GraphicsApi;
import java.io.IOException;

public class Entity {

    /**
     * Does nothing in this class; subclasses may override it.
     */
    public void handle(GraphicsApi graphicsApi) {
    }

    /**
     * Allocates only the arrays that later code indexes for each type; any type not listed leaves
     * bytes, shorts and ints null.
     */
    public Entity(int etype) {
        entityType = etype;
        switch (entityType) {
            case 2:
                bytes = new byte[6];
                break;

            case 3:
                bytes = new byte[11];
                shorts = new short[7];
                break;

            case 4:
                bytes = new byte[3];
                shorts = new short[1];
                break;

            // shorts stays null here, because load2 allocates it once the argument count has been
            // read.
            case 6:
                bytes = new byte[6];
                phase = 0;
                break;

            case 9:
                bytes = new byte[4];
                shorts = new short[1];
                break;

            case 11:
                bytes = new byte[4];
                break;

            case 15:
                bytes = new byte[8];
                shorts = new short[3];
                break;

            // Nine shorts: setPhase reads slots 0 to 2 and 6 to 8, and slot 5 holds the
            // extra-short count.
            case 18:
                shorts = new short[9];
                break;

            case 103:
                bytes = new byte[5];
                ints = new int[7];
                break;

            default:
                break;
        }
    }

    /**
     * Reads one record in its type's stream order, and types other than 3, 6, 9 and 18 consume
     * nothing. Any exception, including a stream that ends early, is printed and swallowed, so
     * fields read before the failure keep their new values.
     */
    public void load2(ArchiveEntryStream gstream) {
        try {
            switch (entityType) {
                // Order is param, bytes 0 to 4, then shorts and bytes alternating exactly as
                // assigned below; moving any read shifts every later field.
                case 3:
                    param = gstream.read() & 0xff;
                    loadBytes(gstream);
                    shorts[0] = gstream.readShort();
                    bytes[6] = (byte) gstream.read();
                    bytes[7] = (byte) gstream.read();
                    bytes[8] = (byte) gstream.read();
                    shorts[1] = gstream.readShort();
                    bytes[9] = (byte) gstream.read();
                    shorts[2] = gstream.readShort();
                    shorts[3] = gstream.readShort();
                    shorts[4] = gstream.readShort();
                    shorts[5] = gstream.readShort();
                    bytes[10] = (byte) gstream.read();
                    shorts[6] = gstream.readShort();
                    break;

                case 6:
                    // Masking with 0xff makes param an unsigned value from 0 to 255.
                    param = gstream.read() & 0xff;
                    // bytes[5] is the count of trailing argument shorts. Being a signed byte, a
                    // stored value above 127 is negative, which makes the allocation throw into
                    // the catch below.
                    bytes[5] = (byte) gstream.read();
                    // Three fixed slots plus one per argument; for example, a count of 2 gives
                    // five shorts, with the arguments at indices 3 and 4.
                    shorts = new short[3 + bytes[5]];
                    shorts[0] = gstream.readShort();
                    shorts[1] = gstream.readShort();
                    loadBytes(gstream);
                    shorts[2] = gstream.readShort();
                    for (int i = 0; i < bytes[5]; i++) {
                        shorts[i + 3] = gstream.readShort();
                    }

                    break;

                case 9:
                    param = gstream.read() & 0xff;
                    bytes[0] = (byte) gstream.read();
                    bytes[1] = (byte) gstream.read();
                    bytes[2] = (byte) gstream.read();
                    bytes[3] = (byte) gstream.read();
                    shorts[0] = gstream.readShort();
                    break;

                case 18:
                    // Type 18 reads param as a signed short, unlike the unsigned byte used by the
                    // other types.
                    param = gstream.readShort();
                    // The record carries the real type and overwrites 18, while the nine-short
                    // array allocated for 18 stays in place.
                    entityType = gstream.read() & 0xff;
                    phase = 0;
                    shorts[0] = gstream.readShort();
                    shorts[1] = gstream.readShort();
                    shorts[2] = gstream.readShort();
                    // Slots are filled out of index order (0, 1, 2, then 6, 7, 8, then 3, 4),
                    // matching the record layout.
                    shorts[6] = gstream.readShort();
                    shorts[7] = gstream.readShort();
                    shorts[8] = gstream.readShort();
                    shorts[3] = gstream.readShort();
                    shorts[4] = gstream.readShort();
                    // The count comes from one unsigned byte, so it ranges from 0 to 255.
                    shorts[5] = (short) gstream.read();
                    if (shorts[5] > 0) {
                        // Extra shorts go into the shared GameEngine table at entryIndex, which
                        // the caller must have set beforehand; a count of 0 leaves that slot
                        // unchanged.
                        GameEngine.shortTable[GameEngine.entryIndex] = new short[shorts[5]];
                        for (int i = 0; i < shorts[5]; i++) {
                            GameEngine.shortTable[GameEngine.entryIndex][i] = gstream.readShort();
                        }

                    }
                    break;

                default:
                    break;
            }
        } catch (Exception exception) {
            System.out.println("entity load(): " + entityType + " " + exception.toString());
            exception.printStackTrace();
        }
    }

    /**
     * Copies five consecutive stream bytes into slots 0 to 4, so bytes must have length at least
     * 5.
     */
    public final void loadBytes(ArchiveEntryStream gstream)
            throws IOException {
        bytes[0] = (byte) gstream.read();
        bytes[1] = (byte) gstream.read();
        bytes[2] = (byte) gstream.read();
        bytes[3] = (byte) gstream.read();
        bytes[4] = (byte) gstream.read();
    }

    public void update() {
        switch (entityType) {
            case 6:
                // fires once when the hero enters the trigger area
                if (phase != 1 && GameEngine.inRange(shorts[0], shorts[1], bytes, GameEngine.hero.posX >> 8, GameEngine.hero.posY >> 8, ((Entity) (GameEngine.hero)).bytes)) {
                    // Arguments are shorts[3] onward widened to int, or null when the count is 0;
                    // for example, a count of 2 passes shorts[3] and shorts[4].
                    int args[] = null;
                    if (bytes[5] > 0) {
                        args = new int[bytes[5]];
                        for (int i = 0; i < bytes[5]; i++) {
                            args[i] = shorts[i + 3];
                        }

                    }
                    // Setting phase 1 before triggering makes the condition above false on later
                    // updates, so the action fires once until phase is changed.
                    phase = 1;
                    GameEngine.actions.trigger(shorts[2], -1, args);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Fires the entry event for stages 1 to 3 while phase still holds the old value, then stores
     * the new phase and runs that stage's actions. A slot holding -1 means no event or action.
     * Other values only store the phase. Indexing reaches shorts[8], so the entity needs the
     * nine-short layout.
     */
    public final void setPhase(int newPhase) {
        switch (newPhase) {
            case 1:
                if (shorts[0] != -1) {
                    GameEngine.triggerEvent(32, shorts[0], 4);
                }
                break;

            case 2:
                if (shorts[1] != -1) {
                    GameEngine.triggerEvent(33, shorts[1], 4);
                }
                break;

            case 3:
                if (shorts[2] != -1) {
                    GameEngine.triggerEvent(34, shorts[2], 4);
                }
                break;

            default:
                break;
        }
        phase = newPhase;
        // Stage 2 sets flag shorts[6] to 1, runs action shorts[7], and only then calls
        // endPhase(4).
        if (phase == 2) {
            if (shorts[6] != -1) {
                GameEngine.applyFlag(shorts[6], 1);
            }
            if (shorts[7] != -1) {
                GameEngine.actions.trigger(shorts[7], -1);
            }
            GameEngine.endPhase(4);
        }
        if (phase == 3 && shorts[8] != -1) {
            GameEngine.actions.trigger(shorts[8], -1);
        }
        // Stage 1 activates param after its entry event has already fired.
        if (phase == 1) {
            GameEngine.activateParam(param);
        }
    }

    /**
     * Set by the constructor, and overwritten during load2 when the record is type 18.
     */
    public int entityType;
    /**
     * Array sizes depend on the type; type 6 gets its shorts from load2, and types with no
     * allocation keep null.
     */
    byte bytes[];
    short shorts[];
    int ints[];
    /**
     * Holds an unsigned byte for types 3, 6 and 9, and a signed short for type 18.
     */
    public int param;
    /**
     * Type 6 uses 1 to mean already fired, while setPhase stores whatever stage it is given.
     */
    public int phase;
}
