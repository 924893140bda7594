/*
 * Forms a tree of landscape parts, each with its own named container. The landscape walks the tree
 * for preload, attach, context changes, detach and dispose, and each walk calls the part's own
 * hook at a set point relative to its children.
 */
package yo.lib.gl.stage.landscape;

import java.util.ArrayList;

import app.core.model.landscape.context.state.ContextState;
import app.core.model.landscape.context.state.LandscapeUtils;
import rs.lib.mp.gl.renderer.Renderer;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.task.CompositeTask;
import rs.lib.mp.task.Task;

/**
 * A part of a landscape with its own container; parts nest, and the landscape runs their hooks.
 */
public class LandscapePart {
    private final String id;
    private final Container container = new Container();
    private final ArrayList<LandscapePart> children = new ArrayList<>();
    private Landscape landscape;
    private boolean disposed;

    public LandscapePart(String id) {
        this.id = id;
        container.setName(id);
    }

    public String getId() {
        return id;
    }

    public Container getContainer() {
        return container;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    void setLandscape(Landscape landscape) {
        this.landscape = landscape;
        // The landscape link spreads down the whole subtree, so parts added before the tree joined
        // a landscape get it too.
        for (LandscapePart child : children) child.setLandscape(landscape);
    }

    public LandscapeView getView() {
        return landscape.getView();
    }

    public LandscapeUtils getContext() {
        return landscape.getContext();
    }

    public Renderer getRenderer() {
        return landscape.getRenderer();
    }

    public void add(LandscapePart part) {
        children.add(part);
        // A part added under a part that is not yet linked gets a null landscape until an ancestor
        // is linked.
        part.setLandscape(landscape);
    }

    void collectPreloadTasks(CompositeTask parent) {
        Task task = doCreatePreloadTask();
        if (task != null) parent.add(task);
        for (LandscapePart child : children) child.collectPreloadTasks(parent);
    }

    void attach(Container parent) {
        parent.addChild(container);
        for (LandscapePart child : children) child.attach(container);
        // Runs after the children are attached, so the hook sees the whole subtree on the
        // container.
        doAfterAttach();
    }

    void contextChange(ContextState delta) {
        // Parent first, then children.
        doLandscapeContextChange(delta);
        for (LandscapePart child : children) child.contextChange(delta);
    }

    void detach() {
        // Detach goes the other way: children first, then this part's doDetach, then the container
        // leaves its parent; a container without a parent is skipped.
        for (LandscapePart child : children) child.detach();
        doDetach();
        if (container.getParent() != null) container.getParent().removeChild(container);
    }

    public void dispose() {
        // The flag stops a second dispose from repeating the children or doDispose.
        if (disposed) return;
        disposed = true;
        for (LandscapePart child : children) child.dispose();
        doDispose();
    }

    public boolean isDisposed() {
        return disposed;
    }

    protected void doAfterAttach() {
    }

    protected Task doCreatePreloadTask() {
        return null;
    }

    protected void doDetach() {
    }

    protected void doDispose() {
    }

    protected void doLandscapeContextChange(ContextState delta) {
    }
}
