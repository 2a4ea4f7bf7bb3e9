/*
 * Interface constant holding eleven short button codes, visible to any implementer.
 */
package unnamed;

public interface ButtonMap {
    short buttonCodes[] = {12, 14, 13, 11, 0, 1, 2, 3, 21, 22, 15};
}
