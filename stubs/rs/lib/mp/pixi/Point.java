// Stand-in for the engine's display list: a 2D point.
package rs.lib.mp.pixi;

public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
