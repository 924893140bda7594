/*
 * Is the container that the landscape draws into; it is sized from the landscape and reads the
 * context and projector through it. attach, called from Landscape.attach, creates an offscreen
 * texture only when render-to-texture is on, and dispose releases it. It also answers horizon and
 * sun or moon occlusion queries, where occlusion is 1 unless a subclass overrides the hook.
 */
package yo.lib.gl.stage.landscape;

import app.core.model.landscape.context.state.LandscapeUtils;
import rs.lib.mp.gl.Texture;
import rs.lib.mp.gl.renderer.Renderer;
import rs.lib.mp.pixi.Container;
import rs.lib.mp.pixi.Point;
import rs.lib.mp.projector.Projector;

/**
 * The landscape's view on stage, sized as the landscape. When rendered to texture, attach creates
 * the texture that it renders to, scaled by renderedTextureScale.
 */
public class LandscapeView extends Container {
    private final Landscape landscape;
    protected final Point tempPoint = new Point();
    private final Point landParallaxRadiusVector = new Point();
    private float vectorScale = 1f;
    private boolean renderedToTexture;
    private float renderedTextureScale = 1f;
    private Texture screenTextureObject;

    public LandscapeView(Landscape landscape) {
        this.landscape = landscape;
    }

    public Landscape getLandscape() {
        return landscape;
    }

    public LandscapeUtils getContext() {
        return landscape.getContext();
    }

    public Projector getProjector() {
        return landscape.getProjector();
    }

    @Override
    public float getWidth() {
        return landscape.getWidth();
    }

    @Override
    public float getHeight() {
        return landscape.getHeight();
    }

    public void setLandParallaxRadiusVector(float x, float y) {
        landParallaxRadiusVector.x = x;
        landParallaxRadiusVector.y = y;
    }

    public float getVectorScale() {
        return vectorScale;
    }

    public void setVectorScale(float value) {
        vectorScale = value;
    }

    public boolean isRenderedToTexture() {
        return renderedToTexture;
    }

    public void setRenderedToTexture(boolean value) {
        renderedToTexture = value;
    }

    public float getRenderedTextureScale() {
        return renderedTextureScale;
    }

    public void setRenderedTextureScale(float value) {
        renderedTextureScale = value;
    }

    public Texture getScreenTextureObject() {
        return screenTextureObject;
    }

    void attach(Renderer renderer) {
        // Returns early when the view renders straight to stage or a texture already exists, so
        // repeated attaches reuse one texture.
        if (!renderedToTexture || screenTextureObject != null) return;
        // The size is the scaled landscape size, rounded: 1920 by 1080 at scale 0.5 gives 960 by
        // 540.
        int w = Math.round(landscape.getWidth() * renderedTextureScale);
        int h = Math.round(landscape.getHeight() * renderedTextureScale);
        screenTextureObject = new Texture(renderer.getTextures(), w, h, 4, 0, 0);
    }

    void dispose() {
        if (screenTextureObject != null) screenTextureObject.release();
    }

    /** Where the water meets the sky: the screen y of depth at infinity. */
    public float getGlobalHorizonLevel() {
        // World y 0 projected at infinite depth gives the vanishing line, which is then offset by
        // the view's own y on its parent.
        return y + getProjector().worldToScreenY(0f, Float.POSITIVE_INFINITY);
    }

    /** Share of a shiner (the sun or the moon) at x, y with the given radius that stays visible. */
    public final float findShinerOcclusion(float shinerX, float shinerY, float shinerRadius) {
        // Final, so every caller goes through the overridable hook.
        return doFindShinerOcclusion(shinerX, shinerY, shinerRadius);
    }

    /**
     * Subclasses return their own share; 1 means nothing hides the shiner.
     */
    protected float doFindShinerOcclusion(float shinerX, float shinerY, float shinerRadius) {
        return 1f;
    }
}
