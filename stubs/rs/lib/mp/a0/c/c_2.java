// Stand-in for the engine's 4D vector: f() is (x, y), j() is (z, w), p()/t() set them, a() copies,
// v() multiplies by components, c() gives the array; equal by value.
package rs.lib.mp.a0.c;

public class c_2 {
    public float x;
    public float y;
    public float z;
    public float w;

    public c_2(float value) {
        x = y = z = w = value;
    }

    private c_2(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public c_2 a() {
        return new c_2(x, y, z, w);
    }

    public a f() {
        return new a(x, y);
    }

    public a j() {
        return new a(z, w);
    }

    public void p(a v) {
        x = v.x;
        y = v.y;
    }

    public void t(a v) {
        z = v.x;
        w = v.y;
    }

    public c_2 v(c_2 o) {
        return new c_2(x * o.x, y * o.y, z * o.z, w * o.w);
    }

    public float[] c() {
        return new float[] {x, y, z, w};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof c_2 && ((c_2) o).f().equals(f()) && ((c_2) o).j().equals(j());
    }

    @Override
    public int hashCode() {
        return 31 * f().hashCode() + j().hashCode();
    }
}
