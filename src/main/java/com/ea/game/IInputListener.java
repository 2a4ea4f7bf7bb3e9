/*
 * Callbacks that receive a key code and time on press and release.
 */
package com.ea.game;

public interface IInputListener {
	public abstract void appKeyPressed (int key, long time);
	public abstract void appKeyReleased (int key, long time);
}
