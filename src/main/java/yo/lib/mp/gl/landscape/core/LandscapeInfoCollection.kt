package yo.lib.mp.gl.landscape.core

/**
 * The main landscape infos by id, kept on the main thread controller.
 */
object LandscapeInfoCollection {
    private val infos = HashMap<String, LandscapeInfo>()

    fun get(id: String): LandscapeInfo? = infos[id]

    fun put(info: LandscapeInfo) {
        infos[info.id] = info
    }
}
