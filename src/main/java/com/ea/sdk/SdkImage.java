package com.ea.sdk;

import javax.microedition.lcdui.Image;

/**
 * Wraps an LCDUI Image so that callers stay independent of the platform API.
 */
public final class SdkImage {

    Image image;

    public SdkImage() {
    }

    public final void setImage(Object obj) {
        image = (Image) obj;
    }

    /**
     * Each call creates a new wrapper around a new Graphics for the image.
     */
    public final GraphicsApi createGraphics() {
        SdkGraphics sdkgraphics;
        (sdkgraphics = new SdkGraphics()).setGraphics(image.getGraphics());
        return sdkgraphics;
    }

    public final int getWidth() {
        return image.getWidth();
    }

    public final int getHeight() {
        return image.getHeight();
    }
}
