/*
 * Wraps one LCDUI Graphics that setGraphics installs, and every other method needs it set first or
 * it dereferences null. SDKImage.createGraphics builds one for an off-screen image, and the
 * image-drawing methods hand over the SDKImage's image field.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Graphics;

/**
 * Drawing calls backed by LCDUI Graphics. Every call passes its arguments straight through, so
 * coordinates, anchors and transforms follow the MIDP Graphics rules.
 */
public final class SDKGraphics {

    Graphics graphics;

    SDKGraphics() {
    }

    /**
     * The cast throws ClassCastException for anything but an LCDUI Graphics, and each call
     * replaces the previous target.
     */
    public final void setGraphics(Object obj) {
        graphics = (Graphics) obj;
    }

    public final void drawLine(int i, int j, int k, int l) {
        graphics.drawLine(i, j, k, l);
    }

    public final void drawRect(int i, int j, int k, int l) {
        graphics.drawRect(i, j, k, l);
    }

    public final void drawRegion(SDKImage sdkimage, int i, int j, int k, int l, int i1, int j1,
            int k1, int l1) {
        // Arguments follow Graphics.drawRegion: source x, y, width, height, transform, then
        // destination x, y and anchor.
        graphics.drawRegion(sdkimage.image, i, j, k, l, i1, j1, k1, l1);
    }

    public final void fillRect(int i, int j, int k, int l) {
        graphics.fillRect(i, j, k, l);
    }

    public final void fillTriangle(int i, int j, int k, int l, int i1, int j1) {
        graphics.fillTriangle(i, j, k, l, i1, j1);
    }

    public final int getColor() {
        return graphics.getColor();
    }

    public final void setClip(int i, int j, int k, int l) {
        graphics.setClip(i, j, k, l);
    }

    public final void setColor(int i) {
        graphics.setColor(i);
    }

    public final void drawImage(SDKImage sdkimage, int i, int j, int k) {
        graphics.drawImage(sdkimage.image, i, j, k);
    }

    /**
     * Angles are in degrees, counter-clockwise from three o'clock, as in MIDP.
     */
    public final void drawArc(int x, int y, int w, int h, int start, int arc) {
        graphics.drawArc(x, y, w, h, start, arc);
    }

    public final void fillArc(int x, int y, int w, int h, int start, int arc) {
        graphics.fillArc(x, y, w, h, start, arc);
    }

    /**
     * These read back the current clip; setClip replaces it outright rather than intersecting with
     * it.
     */
    public final int getClipX() {
        return graphics.getClipX();
    }

    public final int getClipY() {
        return graphics.getClipY();
    }

    public final int getClipWidth() {
        return graphics.getClipWidth();
    }

    public final int getClipHeight() {
        return graphics.getClipHeight();
    }

    /**
     * The LCDUI Graphics underneath, for code that draws with LCDUI itself (the more-games screen).
     */
    public final Graphics getGraphics() {
        return graphics;
    }
}
