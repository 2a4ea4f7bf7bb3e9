package com.ea.game;

// PathFinderNode structure

class PathFinderNode {
	// path finding node type

	public short F; // f = G + heuristic

	public short G; // distance
	/**
	 * A node whose PX, PY equal its own position is the start node.
	 */
	public short PX, PY; // Parent
	public byte Status; // node status

}
