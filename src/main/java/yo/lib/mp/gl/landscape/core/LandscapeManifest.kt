package yo.lib.mp.gl.landscape.core

import rs.lib.mp.thread.SealableThreadObject

/**
 * The landscape's manifest: its default view, which has a null id, and its views.
 */
class LandscapeManifest : SealableThreadObject() {
    val defaultView = LandscapeViewManifest(null)
    val views = ArrayList<LandscapeViewManifest>()

    override fun toString() = views.joinToString("\n")
}
