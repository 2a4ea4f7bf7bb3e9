/*
 * Interface constant listing twelve int key codes for any implementer.
 */
package unnamed;

public interface KeyCodeTable {
    int keyCodes[] = {86, 87, 91, 90, 80, 83, 88, 89, 84, 85, 81, 82};
}
