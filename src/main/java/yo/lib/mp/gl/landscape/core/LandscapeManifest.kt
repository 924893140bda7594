package yo.lib.mp.gl.landscape.core

import rs.lib.mp.thread.SealableThreadObject

/**
 * The landscape's manifest: its views, the default one among them with a null id.
 */
class LandscapeManifest : SealableThreadObject() {
    val views = ArrayList<LandscapeViewManifest>()

    val defaultView: LandscapeViewManifest get() = views.first { it.id == null }

    override fun toString() = views.joinToString("\n")
}
