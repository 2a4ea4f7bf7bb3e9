/*
 * Node subclass with two constructors whose bodies are empty and store nothing.
 */
package unnamed;

public class Container extends Node {
    protected Container() {}
    protected Container(int reserved_a, int reserved_b) {}
}
