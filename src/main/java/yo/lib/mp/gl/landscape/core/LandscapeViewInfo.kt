/*
 * Holds one view of a landscape info. The id and manifest setters check the thread and the seal
 * first; setContent copies the id through that checked setter but writes the manifest field
 * directly, and copy uses it to build the same view for another owner.
 */
package yo.lib.mp.gl.landscape.core

import rs.lib.mp.thread.SealableThreadObject

/**
 * One view of a landscape: its id (null for the default view) and its manifest.
 */
class LandscapeViewInfo(val landscapeInfo: LandscapeInfo) : SealableThreadObject() {
    var id: String? = null
        set(value) {
            assertThread()
            assertSeal()
            field = value
        }

    private var _manifest: LandscapeViewManifest? = null
    val manifest: LandscapeViewManifest? get() = _manifest

    fun setManifest(value: LandscapeViewManifest) {
        assertThread()
        assertSeal()
        _manifest = value
    }

    fun copy(owner: LandscapeInfo): LandscapeViewInfo {
        val result = LandscapeViewInfo(owner)
        result.setContent(this)
        return result
    }

    fun setContent(ob: LandscapeViewInfo) {
        id = ob.id
        _manifest = ob.manifest
    }

    override fun toString() = "id=$id\nmanifest=$manifest"
}
