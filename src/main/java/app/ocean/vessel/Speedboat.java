/*
 * Speedboat vessel with fixed mode 2, a sound, strong bobbing, full rotation scale and a raised y
 * offset.
 */
package app.ocean.vessel;

public final class Speedboat extends Vessel {
    public Speedboat(OceanLife oceanLife, Vessel.VesselCompanion.VesselInfo info) {
        super(oceanLife, "Speedboat", info);
        setMode(2);
        setSoundName("yolib/duck-08");
        setAmplitude(0.5f);
        setRotationScale(1.0f);
        setYOffset(0.2f);
    }
}
