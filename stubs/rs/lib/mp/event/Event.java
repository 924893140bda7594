// Stand-in for the engine's events: an event with a type.
package rs.lib.mp.event;

public class Event {
    public final String type;

    public Event(String type) {
        this.type = type;
    }

    public static String change() {
        return "change";
    }
}
