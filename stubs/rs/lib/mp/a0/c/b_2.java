// Stand-in for the engine's 3D vector: d()/f() read y/z, b(i) a component, e() copies, c(m)
// multiplies by a row-major 3x3 matrix, c() gives (x, z), g() normalises, j() assigns.
package rs.lib.mp.a0.c;

public class b_2 {
    public float x;
    public float y;
    public float z;

    public b_2(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float b(int index) {
        return index == 0 ? x : index == 1 ? y : z;
    }

    public float d() {
        return y;
    }

    public float f() {
        return z;
    }

    public b_2 e() {
        return new b_2(x, y, z);
    }

    public b_2 c(float[] m) {
        return new b_2(m[0] * x + m[1] * y + m[2] * z, m[3] * x + m[4] * y + m[5] * z, m[6] * x + m[7] * y + m[8] * z);
    }

    public a c() {
        return new a(x, z);
    }

    public void g() {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        x /= length;
        y /= length;
        z /= length;
    }

    public void j(b_2 v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }
}
