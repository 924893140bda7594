/*
 * Sets a generic vessel's motion style from its displacement and, on each context change, adds a
 * wind-driven term to its base velocity.
 */
package app.ocean.vessel;

public final class Boat extends Vessel {
    public Boat(OceanLife oceanLife, String symbolName, Vessel.VesselCompanion.VesselInfo info) {
        super(oceanLife, symbolName, info);
        if (info.getDisplacement() < 100) {
            setMode(3);
            setAmplitude(0.2f);
            setRotationScale(0.5f);
            setFrequency(0.003f);
            setWakeEnabled(true);
        }
        else {
            setMode(4);
            setWakeEnabled(false);
        }
    }

    @Override
    protected void onContextDelta(rs.lib.mp.event.DeltaEvent delta) {
        float wind = getContext().getWindSpeed() * 3.6f;
        // Wind speed 5 gives 5 × 3.6 × 1.5 × 0.2 = 5.4 added to the base velocity.
        vx = getBaseVelocity() + wind * 1.5f * 0.2f;
    }
}
