// Stand-in for the engine's display list: a node with position, scale, natural size, visibility,
// a colour transform and stage membership. Nothing is drawn.
package rs.lib.mp.pixi;

public class DisplayObject {
    public float x;
    public float y;
    public float rotation;
    protected float naturalWidth;
    protected float naturalHeight;
    private float scale = 1f;
    private float alpha = 1f;
    private boolean visible = true;
    private String name;
    private Container parent;
    private boolean onStage;
    private float[] colorTransform;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Container getParent() {
        return parent;
    }

    void setParent(Container parent) {
        this.parent = parent;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getWidth() {
        return naturalWidth * getScale();
    }

    public float getHeight() {
        return naturalHeight * getScale();
    }

    public void setSize(float width, float height) {
        naturalWidth = width;
        naturalHeight = height;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isOnStage() {
        return onStage;
    }

    /** Joins or leaves the stage, calling the stage hooks of this object and its children. */
    public void setOnStage(boolean value) {
        if (onStage == value) return;
        onStage = value;
        if (value) doStageAdded();
        else doStageRemoved();
    }

    protected void doStageAdded() {
    }

    protected void doStageRemoved() {
    }

    /** Red, green, blue and alpha multipliers, created on first request. */
    public float[] requestColorTransform() {
        if (colorTransform == null) colorTransform = new float[] {1f, 1f, 1f, 1f};
        return colorTransform;
    }

    /** The renderer would read the requested transform from here on; nothing is drawn. */
    public void applyColorTransform() {
    }

    /** Maps a local point to global coordinates through the scale and position of every ancestor. */
    public void localToGlobal(Point local, Point global) {
        float gx = local.x;
        float gy = local.y;
        for (DisplayObject o = this; o != null; o = o.parent) {
            gx = gx * o.getScale() + o.x;
            gy = gy * o.getScale() + o.y;
        }
        global.x = gx;
        global.y = gy;
    }
}
