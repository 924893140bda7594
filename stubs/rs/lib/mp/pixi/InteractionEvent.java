// Stand-in for the engine's display list: a tap on a display object.
package rs.lib.mp.pixi;

public class InteractionEvent {
    public final MotionEvent motion;

    public InteractionEvent(MotionEvent motion) {
        this.motion = motion;
    }
}
