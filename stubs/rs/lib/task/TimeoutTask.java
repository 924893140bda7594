// Stand-in for the engine's tasks: runs a task and fails it once the given milliseconds of engine
// time have passed without it finishing.
package rs.lib.task;

import java.util.concurrent.TimeoutException;

import kotlin.Unit;

import rs.lib.mp.Platform;
import rs.lib.mp.task.Task;
import rs.lib.mp.thread.ThreadController;

public class TimeoutTask extends Task {
    private final long timeoutMs;
    private final Task task;
    private long startMs;

    public TimeoutTask(long timeoutMs, Task task) {
        this.timeoutMs = timeoutMs;
        this.task = task;
    }

    @Override
    protected void doStart() {
        startMs = Platform.currentTimeMs();
        task.onFinishSignal.add(e -> {
            finishLike(task);
            return Unit.INSTANCE;
        });
        task.start();
        check();
    }

    private void check() {
        if (isFinished()) return;
        if (Platform.currentTimeMs() - startMs >= timeoutMs) {
            errorFinish(new TimeoutException(task.getName() + " timed out after " + timeoutMs + " ms"));
            task.cancel();
            return;
        }
        ThreadController.main().post(this::check);
    }
}
