/*
 * Runs one landscape through its life. init stores the renderer, context, info and size;
 * createPreloadTask gathers preload work; attach puts the view on the renderer's stage, hangs the
 * land part tree under it and starts listening to context changes; detach undoes that, and dispose
 * frees the parts and the view. Subclasses add behaviour through do* hooks that each step calls at
 * a fixed point, and context changes reach the land part tree before doLandscapeContextChange.
 */
package yo.lib.gl.stage.landscape;

import app.core.model.landscape.context.state.ContextState;
import app.core.model.landscape.context.state.LandscapeUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Signal;
import rs.lib.mp.gl.renderer.Renderer;
import rs.lib.mp.projector.Projector;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;
import yo.lib.mp.gl.landscape.core.LandscapeInfo;

/**
 * A landscape as its host runs it: init, size, preload, attach, context and play changes, detach
 * and dispose. Subclasses fill the do* hooks; the land part holds the landscape's parts.
 */
public class Landscape {
    private LandscapeView view;
    private Projector projector;
    private final LandscapePart landPart = new LandscapePart("land");
    private Renderer renderer;
    private LandscapeUtils context;
    private LandscapeInfo info;
    private int width;
    private int height;
    private boolean play;
    /** Each task that loads the landscape's content, as it starts. */
    public final Signal<Task> onContentLoadTaskStart = new Signal<>();
    /**
     * Kept in a field so that detach removes the same listener instance that attach added; the
     * delta is cast to ContextState, which is what the context's setters dispatch.
     */
    private final Function1<DeltaEvent, Unit> onContextChange = e -> {
        contextChange((ContextState) e.delta);
        return Unit.INSTANCE;
    };

    public Landscape() {
        // Links the land part before any subclass adds parts, so parts added under it inherit the
        // link.
        landPart.setLandscape(this);
    }

    public LandscapeView getView() {
        return view;
    }

    public void setView(LandscapeView view) {
        this.view = view;
    }

    public Projector getProjector() {
        return projector;
    }

    public void setProjector(Projector projector) {
        this.projector = projector;
    }

    public LandscapePart getLandPart() {
        return landPart;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public LandscapeUtils getContext() {
        return context;
    }

    public LandscapeInfo getInfo() {
        return info;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isPlay() {
        return play;
    }

    public final void init(Renderer renderer, LandscapeUtils context, LandscapeInfo info, int width, int height) {
        this.renderer = renderer;
        this.context = context;
        this.info = info;
        this.width = width;
        this.height = height;
        // doInit runs after every field is set, so subclasses can already read the renderer,
        // context and size.
        doInit();
    }

    /** The parts' preload tasks and the landscape's own, side by side. */
    public final Task createPreloadTask() {
        CompositeTask task = new CompositeTask();
        task.setName("Landscape.preloadTask");
        // Part tasks are gathered depth first, each part before its children, and the landscape's
        // own come last.
        landPart.collectPreloadTasks(task);
        doContributePreloadTask(task);
        return task;
    }

    public final void attach() {
        doAttach();
        // The view makes its screen texture, if any, before going on stage, and the parts attach
        // to the view only after that.
        view.attach(renderer);
        renderer.getStage().addChild(view);
        landPart.attach(view);
        context.onChange.add(onContextChange);
        doAfterAttach();
        // An all-true delta pushes the current context through once, so parts start in step
        // without waiting for a setter call.
        contextChange(new ContextState(true, true, true));
    }

    public final void setPlay(boolean value) {
        // Repeated values return early, so doPlayChange runs only on a real change.
        if (play == value) return;
        play = value;
        doPlayChange(value);
    }

    public final void detach() {
        context.onChange.remove(onContextChange);
        landPart.detach();
        renderer.getStage().removeChild(view);
    }

    public final void dispose() {
        doDispose();
    }

    public void contentLoadTaskStart(Task task) {
        onContentLoadTaskStart.dispatch(task);
    }

    private void contextChange(ContextState delta) {
        landPart.contextChange(delta);
        doLandscapeContextChange();
    }

    protected void doInit() {
    }

    protected void doContributePreloadTask(CompositeTask parent) {
    }

    protected void doAttach() {
    }

    protected void doAfterAttach() {
    }

    protected void doLandscapeContextChange() {
    }

    protected void doPlayChange(boolean playing) {
    }

    protected void doDispose() {
        landPart.dispose();
        view.dispose();
    }
}
