package app.core.model.landscape.context.state;

/**
 * What a landscape context change touched: everything, the light, or the weather.
 */
public final class ContextState {
    public boolean all;
    public boolean light;
    public boolean weather;

    public ContextState(boolean all, boolean light, boolean weather) {
        this.all = all;
        this.light = light;
        this.weather = weather;
    }
}
