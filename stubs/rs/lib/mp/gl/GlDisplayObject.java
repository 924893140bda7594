// Stand-in for the renderer's GL display object: the renderer initialises it on its first frame
// (doInit), draws it with a transform (doRender) while it is visible, and dispose calls doDispose.
package rs.lib.mp.gl;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.gl.renderer.Renderer;

public class GlDisplayObject extends DisplayObject {
    protected ShaderProgram shader;
    private Renderer renderer;

    public Renderer getRenderer() {
        return renderer;
    }

    public final void render(Renderer renderer, float[] transform) {
        if (this.renderer == null) {
            this.renderer = renderer;
            doInit();
        }
        doRender(transform);
    }

    public final void dispose() {
        doDispose();
    }

    public void doInit() {
    }

    public void doRender(float[] transform) {
    }

    protected void doDispose() {
        if (shader != null) renderer.getShaders().release(shader);
    }
}
