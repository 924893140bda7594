package yo.lib.mp.gl.landscape.core

/**
 * A view as the landscape's manifest describes it; the default view has a null id.
 */
class LandscapeViewManifest(val id: String?) {
    override fun toString() = "view id=$id"
}
