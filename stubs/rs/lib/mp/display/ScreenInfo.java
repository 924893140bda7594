// Stand-in for the engine's display info: the screen dpi from Android's display metrics.
package rs.lib.mp.display;

import rs.lib.mp.Platform;

public final class ScreenInfo {
    private ScreenInfo() {
    }

    public static int getDpi() {
        return Platform.getContext().getResources().getDisplayMetrics().densityDpi;
    }
}
