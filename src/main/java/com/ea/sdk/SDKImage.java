/*
 * Holds one LCDUI Image set by setImage, which must come first; createGraphics gives an
 * SDKGraphics drawing into it, which LCDUI allows only for mutable images and otherwise throws
 * IllegalStateException.
 */
package com.ea.sdk;

import javax.microedition.lcdui.Image;

public final class SDKImage {

    Image image;

    public SDKImage() {
    }

    public final void setImage(Object obj) {
        image = (Image) obj;
    }

    public final SDKGraphics createGraphics() {
        SDKGraphics sdkgraphics;
        (sdkgraphics = new SDKGraphics()).setGraphics(image.getGraphics());
        return sdkgraphics;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int w, int h) {
        image.getRGB(rgb, offset, scanlength, x, y, w, h);
    }
}
