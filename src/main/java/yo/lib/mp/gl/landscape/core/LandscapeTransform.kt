package yo.lib.mp.gl.landscape.core

import rs.lib.mp.pixi.Point

/**
 * How the landscape's picture is scaled and panned for one orientation.
 */
class LandscapeTransform() {
    var scale = 1f
    val pan = Point()

    constructor(source: LandscapeTransform) : this() {
        assign(source)
    }

    fun assign(source: LandscapeTransform) {
        scale = source.scale
        pan.x = source.pan.x
        pan.y = source.pan.y
    }
}
