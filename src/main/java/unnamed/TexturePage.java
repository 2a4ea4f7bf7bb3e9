/*
 * Holds a Micro3D texture in a Container sized 256 by 256, whatever dimensions the constructor
 * receives.
 */
package unnamed;

import com.mascotcapsule.micro3d.v3.Texture;

public final class TexturePage extends Container {
    private Texture texture;

    public TexturePage() { }

    public TexturePage(Texture texture, int width, int height) {
        super(256, 256);
        this.texture = texture;
    }

    public final Texture getTexture() { return texture; }
}
