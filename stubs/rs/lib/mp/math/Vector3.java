// Stand-in for the engine's 3D vector: get(i) a component, copy(), times(m) multiplies by a
// row-major 3x3 matrix, getXz() gives (x, z), normalize(), assign().
package rs.lib.mp.math;

public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float get(int index) {
        return index == 0 ? x : index == 1 ? y : z;
    }

    public Vector3 copy() {
        return new Vector3(x, y, z);
    }

    public Vector3 times(float[] m) {
        return new Vector3(m[0] * x + m[1] * y + m[2] * z, m[3] * x + m[4] * y + m[5] * z, m[6] * x + m[7] * y + m[8] * z);
    }

    public Vector2 getXz() {
        return new Vector2(x, z);
    }

    public void normalize() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        x /= length;
        y /= length;
        z /= length;
    }

    public void assign(Vector3 v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }
}
