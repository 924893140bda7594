// Stand-in for the engine's thread controllers: one engine thread; post queues work, and a frame
// of the controller runs the work queued before it started, with the controller as the running one.
package rs.lib.mp.thread;

import java.util.ArrayList;

public final class ThreadController {
    private static final ThreadController MAIN = new ThreadController("main");
    private static ThreadController running = MAIN;

    public final String name;
    private final ArrayList<Runnable> queue = new ArrayList<>();

    public ThreadController(String name) {
        this.name = name;
    }

    public static ThreadController main() {
        return MAIN;
    }

    /** The controller whose work runs now; the main one outside any frame. */
    public static ThreadController current() {
        return running;
    }

    public void post(Runnable work) {
        queue.add(work);
    }

    public void run() {
        ThreadController previous = running;
        running = this;
        try {
            ArrayList<Runnable> work = new ArrayList<>(queue);
            queue.clear();
            for (Runnable r : work) r.run();
        } finally {
            running = previous;
        }
    }

    public void assertThread() {
        if (running != this) throw new IllegalStateException("Called on " + running.name + ", expected " + name);
    }
}
