// Stand-in for the renderer's texture: an empty texture of a given size, or one loaded from an
// image file; it records its binds and mipmap requests. Nothing reaches the GPU.
package rs.lib.mp.gl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import rs.lib.mp.gl.renderer.Renderer;

public class Texture {
    private final Renderer.Textures manager;
    public final String path;
    public final int flags;
    public int width;
    public int height;
    private boolean loaded;
    private boolean released;
    private int boundUnit = -1;
    private int mipmapRequests;

    public Texture(Renderer.Textures manager, int width, int height, int channels, int flags, int dataType) {
        this.manager = manager;
        this.path = null;
        this.width = width;
        this.height = height;
        this.flags = flags;
        this.loaded = true;
        manager.live.add(this);
    }

    public Texture(Renderer.Textures manager, String path, int flags) {
        this.manager = manager;
        this.path = path;
        this.flags = flags;
        manager.live.add(this);
    }

    /** Reads the image file's size; the texture counts as loaded from then on. */
    public void load() throws IOException {
        BufferedImage image = ImageIO.read(new File(path));
        if (image == null) throw new IOException("Not an image: " + path);
        width = image.getWidth();
        height = image.getHeight();
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded && !released;
    }

    public void bind(int unit) {
        boundUnit = unit;
    }

    public int getBoundUnit() {
        return boundUnit;
    }

    public void requestMipmapsGeneration() {
        mipmapRequests++;
    }

    public int getMipmapRequests() {
        return mipmapRequests;
    }

    public void release() {
        if (released) return;
        released = true;
        manager.live.remove(this);
    }

    public boolean isReleased() {
        return released;
    }
}
