package com.ea.sdk;

/**
 * Hands raw resource bytes to the SDK by id; the sound manager loads its sounds through it.
 */
public interface ResourceLoader {

    byte[] loadResource(int id);
}
