// Stand-in for the engine's tasks: runs its children side by side and finishes when all have
// finished, successfully only when every child succeeded.
package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class CompositeTask extends Task {
    private final ArrayList<Task> children = new ArrayList<>();

    public void add(Task task) {
        children.add(task);
        if (isStarted() && !isFinished()) startChild(task);
    }

    public List<Task> getChildren() {
        return children;
    }

    @Override
    protected void doStart() {
        for (Task child : new ArrayList<>(children)) startChild(child);
        checkDone();
    }

    @Override
    protected void doCancel() {
        for (Task child : new ArrayList<>(children)) child.cancel();
    }

    private void startChild(Task child) {
        child.onFinishSignal.add(e -> {
            checkDone();
            return Unit.INSTANCE;
        });
        child.start();
    }

    private void checkDone() {
        if (isFinished()) return;
        for (Task child : children) {
            if (!child.isFinished()) return;
        }
        for (Task child : children) {
            if (!child.isSuccess()) {
                errorFinish(new IllegalStateException(child.getName() + " failed", child.getError()));
                return;
            }
        }
        done();
    }
}
