/*
 * Node subclass with only an empty protected constructor; Mesh holds one per submesh.
 */
package unnamed;

public final class Indices extends Node {
    protected Indices() {}
}
