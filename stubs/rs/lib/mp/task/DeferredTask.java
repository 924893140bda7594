// Stand-in for the engine's tasks: builds its task on the given controller's next frame, runs it,
// and finishes as it does.
package rs.lib.mp.task;

import kotlin.Unit;

import rs.lib.mp.thread.ThreadController;

public class DeferredTask extends Task {
    private final ThreadController controller;
    private final TaskBuilder builder;
    private Task task;

    public DeferredTask(ThreadController controller, TaskBuilder builder) {
        this.controller = controller;
        this.builder = builder;
    }

    @Override
    protected void doStart() {
        controller.post(() -> {
            if (isFinished()) return;
            task = builder.build();
            task.onFinishSignal.add(e -> {
                finishLike(task);
                return Unit.INSTANCE;
            });
            task.start();
        });
    }

    @Override
    protected void doCancel() {
        if (task != null) task.cancel();
    }
}
