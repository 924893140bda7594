// Stand-in for the engine's time settings: the divisor divides real time (1 runs at normal speed).
package rs.lib.mp.time;

public final class TimeSpeed {
    public static float divisor = 1f;

    private TimeSpeed() {
    }
}
