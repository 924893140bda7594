// Stand-in for the engine's actor scripts: while running, a script is ticked by its actor's ticker
// with the frame's milliseconds until it finishes or is cancelled.
package rs.lib.gl.actor;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rs.lib.mp.event.Event;
import yo.lib.gl.stage.landscape.LandscapeActor;

public abstract class ActorScript {
    private final LandscapeActor actor;
    private boolean running;
    private boolean cancelled;
    private Function1<? super Event, Unit> onFinishCallbackFun;
    private final Function1<Event, Unit> onTick = e -> {
        tick();
        return Unit.INSTANCE;
    };

    public ActorScript(LandscapeActor actor) {
        this.actor = actor;
    }

    public LandscapeActor getActor() {
        return actor;
    }

    public void setOnFinishCallbackFun(Function1<? super Event, Unit> callback) {
        onFinishCallbackFun = callback;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public final void start() {
        running = true;
        actor.getContext().ticker.onTick.add(onTick);
        doStart();
    }

    private void tick() {
        if (running) doTick(actor.getContext().ticker.getDt());
    }

    public final void finish() {
        if (!running) return;
        running = false;
        actor.getContext().ticker.onTick.remove(onTick);
        doFinish();
        if (onFinishCallbackFun != null) onFinishCallbackFun.invoke(new Event("finish"));
    }

    public final void cancel() {
        if (!running) return;
        cancelled = true;
        finish();
    }

    protected void doStart() {
    }

    protected void doTick(long dt) {
    }

    protected void doFinish() {
    }
}
