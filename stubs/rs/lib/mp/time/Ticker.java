// Stand-in for the engine's ticker: one host frame advances the engine clock, runs the main
// controller's queued work, then dispatches onTick.
package rs.lib.mp.time;

import rs.lib.mp.Platform;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.thread.ThreadController;

public final class Ticker {
    public final Signal<Event> onTick = new Signal<>();
    private long dt;

    public long getTime() {
        return Platform.currentTimeMs();
    }

    /** Milliseconds of the last frame. */
    public long getDt() {
        return dt;
    }

    public void tick(long dtMs) {
        dt = dtMs;
        Platform.advanceTime(dtMs);
        ThreadController.main().run();
        onTick.dispatch(new Event("tick"));
    }
}
