/*
 * Whale seen in profile: scaled 1.85×, speed factor 2.5, negative amplitude and wavelength, and a
 * duration drawn from 0.8 to 1.1.
 */
package app.ocean.vessel;

public final class WhaleProfile extends OceanAnimal {
    public WhaleProfile(OceanLife oceanLife, OceanAnimal.Companion.AnimalInfo info) {
        super(oceanLife, "WhaleProfile", info);
        setScale(1.85f);
        setSpeedFactor(2.5f);
        setAmplitude(-0.5f);
        setWavelength(-1.5f);
        setDuration(rs.lib.mp.util.RandomUtil.Companion.randomFloat(0.8f, 1.1f));
        setOffsetRatio(1.0f);
    }
}
