// Stand-in for the engine's projector: a plain pinhole camera looking at the horizon from originY.
// World x and y map to screen pixels at depth z, scaled so that the ocean's speeds and depths give
// vessels that take tens of seconds to cross the view.
package rs.lib.mp.projector;

public class Projector {
    private static final float WORLD_SCALE = 0.04f;
    private float fieldOfView = 60f;
    private float originY;
    private int screenHeight;

    public void setFieldOfView(float degrees) {
        fieldOfView = degrees;
    }

    public void setOriginY(float value) {
        originY = value;
    }

    public void setScreenHeight(int value) {
        screenHeight = value;
    }

    /** Screen pixels per world unit at depth 1. */
    private float scale() {
        return (float) (screenHeight / 2.0 / Math.tan(Math.toRadians(fieldOfView) / 2)) * WORLD_SCALE;
    }

    public float worldToScreenX(float x, float z) {
        return x * scale() / z;
    }

    public float worldToScreenY(float y, float z) {
        return screenHeight / 2f + (y - originY) * scale() / z;
    }

    public float screenToWorldX(float x, float z) {
        return x * z / scale();
    }
}
