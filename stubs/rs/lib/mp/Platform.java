// Stand-in for the engine's platform: the app's Android Context, the one engine clock that the
// host's frames advance, and the main thread controller.
package rs.lib.mp;

import android.content.Context;

import rs.lib.mp.thread.ThreadController;

public final class Platform {
    private static Context context;
    private static long timeMs;

    private Platform() {
    }

    /** The app's Context, handed in by the host at start. */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context value) {
        context = value;
    }

    public static long currentTimeMs() {
        return timeMs;
    }

    public static void advanceTime(long dtMs) {
        timeMs += dtMs;
    }

    public static ThreadController threadController() {
        return ThreadController.main();
    }
}
