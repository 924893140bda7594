// Stand-in for the engine's display list: a touch, action 0 down and 1 up, at a global x and y.
package rs.lib.mp.pixi;

public class MotionEvent {
    public final int action;
    public final float x;
    public final float y;
    public boolean consumed;

    public MotionEvent(int action, float x, float y) {
        this.action = action;
        this.x = x;
        this.y = y;
    }
}
