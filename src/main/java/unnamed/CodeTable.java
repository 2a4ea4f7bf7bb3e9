/*
 * Publishes one fixed array of short codes as a constant shared through an interface.
 */
package unnamed;

public interface CodeTable {
    short[] table = new short[] {2, 34, 63, 6, 73, 7, 8, 4, 5, 41, 11, 13, 12, 9, 10, 16, 18, 17, 14, 15, 51, 21, 23, 22, 19, 20, 25, 24, 27, 26, 54, 60, 62, 52};
}
