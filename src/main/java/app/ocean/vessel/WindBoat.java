/*
 * Sailing vessel whose heading and speed follow the wind. It turns with the wind when added to the
 * stage and on every context change, and its base speed grows with the square of the wind speed.
 * When spawned at an edge, it enters from the side the wind comes from. WindScaler also shortens
 * yacht spawn delays in OceanLife as the wind rises.
 */
package app.ocean.vessel;

import app.core.model.landscape.context.state.LandscapeUtils;

import yo.lib.gl.effects.water.real.WaterLayer;

public final class WindBoat extends Vessel {
    public static final WindScaler windScaler;

    static {
        windScaler = new WindScaler();
    }

    public WindBoat(OceanLife oceanLife, String symbolName, Vessel.VesselCompanion.VesselInfo info) {
        super(oceanLife, symbolName, info);
        setMode(3);
        setSoundName("yolib/duck-08");
        setAmplitude(0.025f);
        setRotationScale(0.8f);
        setFrequency(0.003f);
        setYOffset(0.2f);
    }

    private final void applyWind() {
        float wind = getContext().getWindSpeed();
        float speed = Math.abs(wind);
        if (speed > 0.000001f) {
            // Negative wind sets direction 1 and positive wind sets direction 2; near-zero wind
            // leaves both direction and vx unchanged. Wind 5 gives 1 + 25 × 0.02 = 1.5 times the
            // base speed.
            setDirection(wind < 0 ? 1 : 2);
            vx = Math.abs(getBaseVelocity()) * (1 + speed * speed * 0.02f) * getDirectionSign();
        }
    }

    @Override
    protected void onContextDelta(rs.lib.mp.event.DeltaEvent delta) {
        applyWind();
    }

    @Override
    protected void doStageAdded() {
        super.doStageAdded();
        applyWind();
    }

    @Override
    public void placeOnEdge(boolean enabled) {
        float wind = getContext().getWindSpeed();
        float speed = Math.abs(wind);
        if (enabled && speed > 0.000001f) {
            setDirection(wind < 0 ? 1 : 2);
            // Direction 2 starts at screen x 0 with half its width subtracted from world x, and
            // direction 1 starts at the view width with half its width added.
            if (getDirection() == 2) {
                setScreenX(0f);
                setWorldX(getWorldX() - getWidth() / 2);
            }
            else {
                setScreenX(landscapeView.getWidth());
                setWorldX(getWorldX() + getWidth() / 2);
            }
            return;
        }
        // Without edge placement, or without wind, the base placement applies.
        super.placeOnEdge(enabled);
    }

    public static final class WindScaler {
        private WindScaler() {
        }

        public final float scaleByWind(LandscapeUtils context, float baseValue) {
            float wind = context.getWindSpeed();
            float tSpeedPercent = WaterLayer.Companion.normalizeWindSpeed(Math.abs(wind));
            return baseValue / (1 + tSpeedPercent * 3.0f);
        }
    }
}
