package com.ea.sdk;

import javax.microedition.lcdui.Graphics;

/**
 * GraphicsApi backed by LCDUI Graphics. Every call passes its arguments straight through, so
 * coordinates, anchors and transforms follow the MIDP Graphics rules.
 */
final class SdkGraphics implements GraphicsApi {

    Graphics graphics;

    SdkGraphics() {
    }

    public final void setGraphics(Object obj) {
        graphics = (Graphics) obj;
    }

    public final void drawLine(int i, int j, int k, int l) {
        graphics.drawLine(i, j, k, l);
    }

    public final void drawRect(int i, int j, int k, int l) {
        graphics.drawRect(i, j, k, l);
    }

    public final void drawRegion(SdkImage sdkimage, int i, int j, int k, int l, int i1, int j1,
            int k1, int l1) {
        // Arguments in order: source x, y, width, height, transform, destination x, y, anchor.
        graphics.drawRegion(((SdkImage) sdkimage).image, i, j, k, l, i1, j1, k1, l1);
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

    public final void drawImage(SdkImage sdkimage, int i, int j, int k) {
        graphics.drawImage(((SdkImage) sdkimage).image, i, j, k);
    }
}
