/*
 * Whale tail animal at 1.6× scale and speed factor 2, with zero amplitude, wavelength 0.5 and a
 * duration drawn from 0.7 to 1.0.
 */
package app.ocean.vessel;

public final class WhaleTail extends OceanAnimal {
    public WhaleTail(OceanLife oceanLife, OceanAnimal.Companion.AnimalInfo info) {
        super(oceanLife, "WhaleTail", info);
        setScale(1.6f);
        setSpeedFactor(2.0f);
        setAmplitude(0.0f);
        setWavelength(0.5f);
        setDuration(rs.lib.mp.util.RandomUtil.Companion.randomFloat(0.7f, 1.0f));
        setOffsetRatio(1.0f);
    }
}
