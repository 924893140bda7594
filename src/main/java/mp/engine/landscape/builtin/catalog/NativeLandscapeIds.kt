package mp.engine.landscape.builtin.catalog

/**
 * Ids of the landscapes that are built into the program.
 */
object NativeLandscapeIds {
    const val OCEAN = "ocean"
    private val ids = setOf(OCEAN)

    fun contains(id: String) = id in ids
}
