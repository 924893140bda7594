// Stand-in for the engine's library entry: h() is the main thread controller.
package rs.lib.mp;

import rs.lib.mp.thread.ThreadController;

public final class a {
    private a() {
    }

    public static ThreadController h() {
        return ThreadController.main();
    }
}
