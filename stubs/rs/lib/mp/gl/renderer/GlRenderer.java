// Stand-in for the GL renderer: the base renderer with the device's GL version.
package rs.lib.mp.gl.renderer;

public class GlRenderer extends Renderer {
    private final int glVersion;

    public GlRenderer(int glVersion) {
        this.glVersion = glVersion;
    }

    public int getGlVersion() {
        return glVersion;
    }
}
