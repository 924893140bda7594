/*
 * Landscape view that estimates shiner occlusion by sampling eight points on the shiner's rim
 * against the global horizon level.
 */
package app.ocean.vessel;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeView;

public final class ShinerOcclusionView extends LandscapeView {
    public ShinerOcclusionView(Landscape landscape) {
        super(landscape);
    }

    // Share of 8 points on a circle around the shiner that are not below the horizon level
    @Override
    protected float doFindShinerOcclusion(float shinerX, float shinerY, float shinerRadius) {
        float level = getGlobalHorizonLevel();
        float v = 0.0f;
        int n = 8;
        // The points are 45° apart, starting along +y. If 3 of 8 points have y above the level,
        // the result is 1 - 3/8 = 0.625.
        float a = 1.0f / n * (float) Math.PI * 2.0f;
        int i = 0;
        while (true) {
            int i2 = i + 1;
            float angle = i * a;
            // tempPoint is reused as scratch storage and is left holding the last sampled point.
            this.tempPoint.x = shinerX + ((float) Math.sin(angle)) * shinerRadius;
            this.tempPoint.y = shinerY + ((float) Math.cos(angle)) * shinerRadius;
            v += (this.tempPoint.y > level ? 1 : 0);
            if (i2 >= n) {
                return 1.0f - v / n;
            }
            i = i2;
        }
    }
}
