/*
 * Holds one appdata repository shared by the whole program, created when first used.
 */
package yo.lib.model.repository

import yo.lib.model.appdata.AppdataRepository

/**
 * The program's repositories.
 */
object YoRepository {
    val appDataRepository = AppdataRepository()
}
