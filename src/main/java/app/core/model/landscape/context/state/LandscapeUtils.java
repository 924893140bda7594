package app.core.model.landscape.context.state;

import app.core.model.weather.current.wind.WindState;
import rs.lib.android.sound.RsSoundManager;
import rs.lib.mp.event.DeltaEvent;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.Signal;
import rs.lib.mp.math.MathUtil;
import rs.lib.mp.time.Ticker;

/**
 * The context that a landscape plays in: wind, sun, season, sound and the frame ticker. Each change
 * is dispatched through onChange with a ContextState delta.
 */
public class LandscapeUtils {
    public static final class Weather {
        public final WindState wind = new WindState();
    }

    public static final class SunPosition {
        /** Degrees above the horizon. */
        public double elevation;
    }

    public static final class SunMoonState {
        public final SunPosition sunPosition = new SunPosition();
    }

    public static final class Astro {
        private final SunMoonState sunMoonState = new SunMoonState();

        public SunMoonState getSunMoonState() {
            return sunMoonState;
        }
    }

    public static final class SeasonModel {
        private String seasonId = "summer";

        public String getSeasonId() {
            return seasonId;
        }
    }

    public final class LightState {
        /** Lights are on while the sun is below the horizon. */
        public boolean isOn() {
            return astro.sunMoonState.sunPosition.elevation < 0;
        }
    }

    public final Ticker ticker = new Ticker();
    public final Signal<DeltaEvent> onChange = new Signal<>();
    private final RsSoundManager soundManager;
    private final Weather weather = new Weather();
    private final Astro astro = new Astro();
    private final SeasonModel seasonModel = new SeasonModel();
    private final LightState lightState = new LightState();
    private float windSpeed;

    public LandscapeUtils(RsSoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public RsSoundManager getSoundManager() {
        return soundManager;
    }

    public Weather getWeather() {
        return weather;
    }

    public Astro getAstro() {
        return astro;
    }

    public SeasonModel getSeasonModel() {
        return seasonModel;
    }

    public LightState getLightState() {
        return lightState;
    }

    /** Signed: negative wind blows toward the left of the view. */
    public float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(float value) {
        windSpeed = value;
        weather.wind.speed.setValue(value);
        weather.wind.source.setValue(value);
        onChange.dispatch(new DeltaEvent(Event.change(), new ContextState(false, false, true)));
    }

    public void setSunElevation(double degrees) {
        astro.sunMoonState.sunPosition.elevation = degrees;
        onChange.dispatch(new DeltaEvent(Event.change(), new ContextState(false, true, false)));
    }

    public void setSeasonId(String value) {
        seasonModel.seasonId = value;
        onChange.dispatch(new DeltaEvent(Event.change(), new ContextState(true, false, false)));
    }

    /**
     * Sets the red, green and blue multipliers: full daylight from 10 degrees of sun elevation
     * down to a quarter at 10 degrees below, dimmed by up to a fifth with distance z.
     */
    public void applyLight(float[] colorTransform, float z) {
        float day = MathUtil.clamp((float) (astro.sunMoonState.sunPosition.elevation + 10) / 20f, 0.25f, 1f);
        float value = day * (1 - 0.2f * z / (z + 1000f));
        colorTransform[0] = value;
        colorTransform[1] = value;
        colorTransform[2] = value;
    }

    public static void updateColorTransform(LandscapeUtils context, float[] colorTransform, float z) {
        context.applyLight(colorTransform, z);
    }
}
