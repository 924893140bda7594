// Stand-in for the engine's range mapper: maps a value from one range onto another, clamped.
package rs.lib.mp.math;

public final class RangeMapper {
    private RangeMapper() {
    }

    public static float map(float value, float fromStart, float fromEnd, float toStart, float toEnd) {
        float t = MathUtil.clamp((value - fromStart) / (fromEnd - fromStart), 0f, 1f);
        return toStart + t * (toEnd - toStart);
    }
}
