/*
 * Screen layer whose drawing and press and release events all go to the GameHost given at
 * construction, while messages go to GameHost's static handler, so no instance is involved there.
 */
package com.ea.sdk;

final class EventRouter extends ScreenLayer {

    private final GameHost parent;

    public EventRouter(GameHost gamehost, int i, int j) {
        super(i, j);
        parent = gamehost;
    }

    @Override
    protected final void drawLayer(GraphicsApi graphicsapi) {
        parent.render(graphicsapi);
    }

    @Override
    protected final void onPress(InputEvent inputevent) {
        parent.onPress(inputevent);
    }

    @Override
    protected final void onRelease(InputEvent inputevent) {
        parent.onRelease(inputevent);
    }

    @Override
    protected final void onMessage(String s) {
        GameHost.onMessage(s);
    }

}
