// Stand-in for the renderer's frame buffer: e(w, h) sizes it, b() binds, f() attaches a texture,
// g() unbinds; it records its state. Nothing reaches the GPU.
package rs.lib.mp.t.a;

public class b_2 {
    public int width;
    public int height;
    public boolean bound;
    public k.a.i.g.c_2 attached;

    public void e(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void b() {
        bound = true;
    }

    public void f(int attachment, k.a.i.g.c_2 texture, boolean clear) {
        attached = texture;
    }

    public void g() {
        bound = false;
    }
}
