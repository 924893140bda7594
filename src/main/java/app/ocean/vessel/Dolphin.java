/*
 * Dolphin animal with fixed wavelength and offset ratio and a duration drawn once per instance
 * between 0.8 and 1.6.
 */
package app.ocean.vessel;

public final class Dolphin extends OceanAnimal {
    public Dolphin(OceanLife oceanLife, OceanAnimal.Companion.AnimalInfo info) {
        super(oceanLife, "Dolphin", info);
        setWavelength(1.8f);
        setDuration(rs.lib.mp.util.RandomUtil.Companion.randomFloat(0.8f, 1.6f));
        setOffsetRatio(0.6f);
    }
}
