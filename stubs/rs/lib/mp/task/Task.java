// Stand-in for the engine's tasks: starts once, then finishes once with success, an error or a
// cancel, calling doFinish, the finish callback and onFinishSignal in that order.
package rs.lib.mp.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;

public abstract class Task {
    public final Signal<Event> onStartSignal = new Signal<>();
    public final Signal<TaskEvent> onFinishSignal = new Signal<>();
    private String name;
    private boolean started;
    private boolean finished;
    private boolean cancelled;
    private Exception error;
    private Function1<? super TaskEvent, Unit> onFinishCallbackFun;

    public String getName() {
        return name != null ? name : getClass().getSimpleName();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnFinishCallbackFun(Function1<? super TaskEvent, Unit> callback) {
        onFinishCallbackFun = callback;
    }

    public final void start() {
        if (started) return;
        started = true;
        doInit();
        onStartSignal.dispatch(new Event("start"));
        doStart();
    }

    protected void doInit() {
    }

    protected void doStart() {
    }

    protected void doCancel() {
    }

    protected void doFinish(TaskEvent e) {
    }

    public final void done() {
        finish(null, false);
    }

    public final void errorFinish(Exception e) {
        finish(e != null ? e : new IllegalStateException(getName() + " failed"), false);
    }

    public final void cancel() {
        if (finished) return;
        doCancel();
        finish(null, true);
    }

    /** Finishes as the given finished task did. */
    protected final void finishLike(Task task) {
        if (task.isSuccess()) done();
        else if (task.isCancelled()) cancel();
        else errorFinish(task.getError());
    }

    private void finish(Exception e, boolean cancel) {
        if (finished) return;
        finished = true;
        error = e;
        cancelled = cancel;
        TaskEvent event = new TaskEvent(this);
        doFinish(event);
        if (onFinishCallbackFun != null) onFinishCallbackFun.invoke(event);
        onFinishSignal.dispatch(event);
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSuccess() {
        return finished && !cancelled && error == null;
    }

    public Exception getError() {
        return error;
    }
}
