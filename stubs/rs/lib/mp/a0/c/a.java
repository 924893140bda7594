// Stand-in for the engine's 2D vector: f()/g() read x/y, l()/m() set them, n() scales, h()
// subtracts; equal by value.
package rs.lib.mp.a0.c;

public class a {
    public float x;
    public float y;

    public a(float value) {
        this(value, value);
    }

    public a(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float f() {
        return x;
    }

    public float g() {
        return y;
    }

    public void l(float value) {
        x = value;
    }

    public void m(float value) {
        y = value;
    }

    public a n(float s) {
        return new a(x * s, y * s);
    }

    public a h(a v) {
        return new a(x - v.x, y - v.y);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof a && ((a) o).x == x && ((a) o).y == y;
    }

    @Override
    public int hashCode() {
        return 31 * Float.hashCode(x) + Float.hashCode(y);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
