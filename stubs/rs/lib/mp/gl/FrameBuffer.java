// Stand-in for the renderer's frame buffer: it records its size, binding and attached texture.
// Nothing reaches the GPU.
package rs.lib.mp.gl;

public class FrameBuffer {
    public int width;
    public int height;
    public boolean bound;
    public Texture attached;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void bind() {
        bound = true;
    }

    public void attachTexture(int attachment, Texture texture, boolean clear) {
        attached = texture;
    }

    public void unbind() {
        bound = false;
    }
}
