// Stand-in for the engine's events: a change event carrying what changed.
package rs.lib.mp.event;

public class DeltaEvent extends Event {
    public final Object delta;

    public DeltaEvent(String type, Object delta) {
        super(type);
        this.delta = delta;
    }
}
