package unnamed;

/**
 * Resource code pairs for the text slots: altLabelCodes[i] is loaded as an
 * image and labelCodes[i] as the data bound to it.
 */
public interface Labels {
    /** Data resource codes. */
    short[] labelCodes = {75, 79, 77, 79};
    /** Image resource codes. */
    short[] altLabelCodes = {74, 78, 76, 78};
}
