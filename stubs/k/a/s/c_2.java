// Stand-in for the renderer's GL display object: the renderer initialises it on its first frame
// (doInit), draws it with a transform (doRender) while it is visible, and dispose calls doDispose.
package k.a.s;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.t.a.d_2;
import rs.lib.mp.t.b.a;

public class c_2 extends DisplayObject {
    protected d_2 shader;
    private a renderer;

    public a getRenderer() {
        return renderer;
    }

    public final void render(a renderer, float[] transform) {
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
        if (shader != null) renderer.x().d(shader);
    }
}
