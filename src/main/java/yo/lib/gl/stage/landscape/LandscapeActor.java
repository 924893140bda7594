/*
 * Places a content object in the landscape's world and keeps its screen position in step: each
 * world setter reprojects x and y through the landscape's projector, and setScreenX converts the
 * other way at the current depth. It also carries a direction, a hit rectangle, the scripts it
 * runs, and touch handling that subclasses fill in through doMotion and doTap. On stage entry it
 * can reorder itself among its siblings by depth; on leaving it cancels its scripts.
 */
package yo.lib.gl.stage.landscape;

import java.util.ArrayList;
import java.util.List;

import app.core.model.landscape.context.state.LandscapeUtils;
import rs.lib.gl.actor.ActorScript;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.InteractionEvent;
import rs.lib.mp.pixi.MotionEvent;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.projector.Projector;

/**
 * A display object that lives in the landscape's world: world x, y and z map to its screen
 * position through the projector. Direction 2 moves right, 1 left; vx is world units per second.
 */
public class LandscapeActor extends Container {
    protected final LandscapeView landscapeView;
    private final DisplayObject content;
    public float vx;
    private float worldX;
    private float worldY;
    /**
     * Depth starts at 1; nothing is projected until a setter runs, so x and y stay 0 until then.
     */
    private float worldZ = 1f;
    private int direction = 2;
    private boolean interactive;
    private boolean zOrderUpdateEnabled;
    private Rectangle hitRect;
    private Rectangle clipRect;
    private final ArrayList<ActorScript> scripts = new ArrayList<>();

    public LandscapeActor(LandscapeView landscapeView, DisplayObject content) {
        this.landscapeView = landscapeView;
        this.content = content;
        addChild(content);
    }

    public DisplayObject getContent() {
        return content;
    }

    public LandscapeUtils getContext() {
        return landscapeView.getContext();
    }

    public float getWorldX() {
        return worldX;
    }

    public void setWorldX(float value) {
        worldX = value;
        updatePosition();
    }

    public float getWorldY() {
        return worldY;
    }

    public void setWorldY(float value) {
        worldY = value;
        updatePosition();
    }

    public float getWorldZ() {
        return worldZ;
    }

    public void setWorldZ(float value) {
        worldZ = value;
        updatePosition();
    }

    public Projector getProjector() {
        return landscapeView.getProjector();
    }

    private void updatePosition() {
        Projector projector = getProjector();
        // Both screen coordinates depend on depth, so changing worldZ alone moves the actor on
        // screen.
        x = projector.worldToScreenX(worldX, worldZ);
        y = projector.worldToScreenY(worldY, worldZ);
    }

    public float getScreenX() {
        return x;
    }

    public void setScreenX(float value) {
        // Converts at the current depth and then reprojects, so getScreenX afterwards returns the
        // projector's round trip of the value.
        setWorldX(getProjector().screenToWorldX(value, worldZ));
    }

    public float getScreenY() {
        return y;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int value) {
        direction = value;
    }

    /** 1 for direction 2 (rightward), -1 for direction 1. */
    public int getDirectionSign() {
        // Any direction other than 2, not only 1, gives -1.
        return direction == 2 ? 1 : -1;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean value) {
        interactive = value;
    }

    public boolean isZOrderUpdateEnabled() {
        return zOrderUpdateEnabled;
    }

    public void setZOrderUpdateEnabled(boolean value) {
        zOrderUpdateEnabled = value;
    }

    /** Takes the content's size; the hit area spans it, centred on x, standing on the origin line. */
    public void autoSizeAndHitArea() {
        float w = content.getWidth();
        float h = content.getHeight();
        setSize(w, h);
        // For content 40 wide and 30 high the rectangle spans x from -20 to 20 and y from -30 to
        // 0.
        hitRect = new Rectangle(-w / 2, -h, w, h);
    }

    public Rectangle getHitRect() {
        return hitRect;
    }

    public Rectangle getClipRect() {
        return clipRect;
    }

    public void setClipRect(Rectangle value) {
        clipRect = value;
    }

    public void runScript(ActorScript script) {
        // Finished scripts are pruned on each call, so the list does not fill up with spent ones.
        scripts.removeIf(s -> !s.isRunning());
        scripts.add(script);
        script.start();
    }

    /** Leaves the stage. */
    public void exited() {
        if (getParent() != null) getParent().removeChild(this);
    }

    /** Touch input: doMotion, then doTap for a release that nothing consumed. */
    public final void motion(MotionEvent e) {
        if (!interactive) return;
        doMotion(e);
        // A doMotion that marks the event consumed suppresses the tap.
        if (e.action == 1 && !e.consumed) doTap(new InteractionEvent(e));
    }

    protected void doMotion(MotionEvent e) {
    }

    protected void doTap(InteractionEvent e) {
    }

    /** With z-order updates on, a farther actor stands behind a nearer one in its container. */
    @Override
    protected void doStageAdded() {
        if (!zOrderUpdateEnabled) return;
        // The actor is taken out and put back before the first actor whose depth is not greater
        // than its own, stepping past children that are not actors. Example: with siblings at
        // depths 5, 3 and 1, an actor at depth 2 goes between 3 and 1; at equal depth it goes
        // before the existing actor.
        List<DisplayObject> siblings = getParent().getChildren();
        siblings.remove(this);
        int i = 0;
        while (i < siblings.size() && (!(siblings.get(i) instanceof LandscapeActor) || ((LandscapeActor) siblings.get(i)).worldZ > worldZ)) i++;
        siblings.add(i, this);
    }

    /** Scripts still running stop, cancelled. */
    @Override
    protected void doStageRemoved() {
        // Loops over a copy, so that list changes made while a script cancels do not disturb the
        // loop.
        for (ActorScript script : new ArrayList<>(scripts)) script.cancel();
        scripts.clear();
    }
}
