// Stand-in for the engine's 4D vector: xy and zw as 2D vectors, copy(), times() multiplies by
// components, toArray(); equal by value.
package rs.lib.mp.math;

public class Vector4 {
    public float x;
    public float y;
    public float z;
    public float w;

    public Vector4(float value) {
        x = y = z = w = value;
    }

    private Vector4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public Vector4 copy() {
        return new Vector4(x, y, z, w);
    }

    public Vector2 getXy() {
        return new Vector2(x, y);
    }

    public Vector2 getZw() {
        return new Vector2(z, w);
    }

    public void setXy(Vector2 v) {
        x = v.x;
        y = v.y;
    }

    public void setZw(Vector2 v) {
        z = v.x;
        w = v.y;
    }

    public Vector4 times(Vector4 o) {
        return new Vector4(x * o.x, y * o.y, z * o.z, w * o.w);
    }

    public float[] toArray() {
        return new float[] {x, y, z, w};
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector4 && ((Vector4) o).getXy().equals(getXy()) && ((Vector4) o).getZw().equals(getZw());
    }

    @Override
    public int hashCode() {
        return 31 * getXy().hashCode() + getZw().hashCode();
    }
}
