// Stand-in for the engine's time: reads the one engine clock.
package rs.lib.mp;

public final class Moment {
    private Moment() {
    }

    public static long currentTimeMs() {
        return Platform.currentTimeMs();
    }
}
