// Stand-in for the engine's time settings: e divides real time (1 runs at normal speed).
package rs.lib.mp;

public final class i_2 {
    public static float e = 1f;

    private i_2() {
    }
}
