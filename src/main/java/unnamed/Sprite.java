/*
 * Declares an interface that adds nothing beyond what Labels provides.
 */
package unnamed;

public interface Sprite extends Labels {}
