package yo.lib.model.appdata

import rs.lib.mp.time.TimeUtil

/**
 * Remembers until when each downloaded appdata file is in use.
 */
class AppdataRepository {
    val fileExpirations = HashMap<String, Long>()

    fun markFileUsage(path: String, lifeTimeMs: Long) {
        fileExpirations[path] = TimeUtil.getTimer() + lifeTimeMs
    }

    companion object {
        const val TEXTURE_EXPIRATION_AGE_MS = 30L * 24 * 60 * 60 * 1000
    }
}
