// Stand-in for the engine's threads: the main thread controller.
package rs.lib.mp;

import rs.lib.mp.thread.ThreadController;

public final class Threads {
    private Threads() {
    }

    public static ThreadController mainController() {
        return ThreadController.main();
    }
}
