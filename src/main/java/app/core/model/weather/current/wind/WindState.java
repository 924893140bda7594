package app.core.model.weather.current.wind;

/**
 * The wind of the current weather: its speed and the speed that its source reported, in m/s.
 */
public final class WindState {
    public static final class Value {
        private float value;

        public float getValue() {
            return value;
        }

        public void setValue(float value) {
            this.value = value;
        }
    }

    public final Value speed = new Value();
    public final Value source = new Value();
}
