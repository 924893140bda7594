// Stand-in for the engine's display info: b() is the screen dpi from Android's display metrics.
package rs.lib.mp.j0;

import rs.lib.mp.Platform;

public final class c_2 {
    private c_2() {
    }

    public static int b() {
        return Platform.a().getResources().getDisplayMetrics().densityDpi;
    }
}
