// Stand-in for the engine's math helpers.
package rs.lib.mp.math;

public final class MathUtil {
    private MathUtil() {
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Positive remainder of value by period: -0.25 by 1 gives 0.75. */
    public static float mod(float value, float period) {
        float r = value % period;
        return r < 0 ? r + period : r;
    }
}
