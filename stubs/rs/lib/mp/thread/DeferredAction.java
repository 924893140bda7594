// Stand-in for the engine's deferred action: runs once on the controller's next frame after
// invalidate, however often it was invalidated.
package rs.lib.mp.thread;

import rs.lib.mp.MpRunnable;

public final class DeferredAction {
    private final MpRunnable action;
    public final String name;
    private final ThreadController controller;
    private boolean pending;
    private boolean disposed;

    public DeferredAction(MpRunnable action, String name) {
        this(action, name, ThreadController.current());
    }

    public DeferredAction(MpRunnable action, String name, ThreadController controller) {
        this.action = action;
        this.name = name;
        this.controller = controller;
    }

    public void invalidate() {
        if (pending || disposed) return;
        pending = true;
        controller.post(this::flush);
    }

    public void flush() {
        if (!pending) return;
        pending = false;
        action.run();
    }

    public void cancel() {
        pending = false;
    }

    public void dispose() {
        cancel();
        disposed = true;
    }
}
