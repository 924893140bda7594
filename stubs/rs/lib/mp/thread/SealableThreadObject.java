// Stand-in for the engine's thread-bound object: changed only on the controller that created it;
// once sealed it refuses changes and may be read from any controller.
package rs.lib.mp.thread;

public abstract class SealableThreadObject {
    private final ThreadController threadController = ThreadController.current();
    private boolean sealed;

    public ThreadController getThreadController() {
        return threadController;
    }

    public void assertThread() {
        if (!sealed) threadController.assertThread();
    }

    public void assertSeal() {
        if (sealed) throw new IllegalStateException("The object is sealed");
    }

    public void seal() {
        sealed = true;
        doSeal();
    }

    public boolean isSealed() {
        return sealed;
    }

    protected void doSeal() {
    }
}
