// Stand-in for the engine's events: an event carrying data.
package rs.lib.mp.event;

public class DataEvent extends Event {
    public final Object data;

    public DataEvent(String type, Object data) {
        super(type);
        this.data = data;
    }
}
