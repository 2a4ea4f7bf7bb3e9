/*
 * Adds nothing to SkinnedNode; it only gives that behaviour a distinct final type.
 */
package unnamed;

public final class Group
  extends SkinnedNode
{}
