/*
 * Records, for one landscape info, whether everything changed or only its manifest; both flags
 * start false and are set while a batch is built.
 */
package yo.lib.mp.gl.landscape.core;

/**
 * What changed in a landscape info during one batch.
 */
public final class LandscapeInfoDelta {
    public final LandscapeInfo info;
    private boolean all;
    private boolean manifest;

    public LandscapeInfoDelta(LandscapeInfo info) {
        this.info = info;
    }

    public boolean isAll() {
        return all;
    }

    public void setAll(boolean value) {
        all = value;
    }

    public boolean isManifest() {
        return manifest;
    }

    public void setManifest(boolean value) {
        manifest = value;
    }
}
