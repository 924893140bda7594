/*
 * Builds the ocean's wave sound controller inside a task: starting a LoadTask wraps a sound loop
 * named by WAVES_SOUND_NAME, and the controller can be read once the task has started.
 */
package yo.lib.gl.effects.water.real

import app.core.model.landscape.context.state.LandscapeUtils
import rs.lib.android.sound.RsSoundManager
import rs.lib.mp.task.Task
import rs.lib.sound.SoundLoop

/**
 * Holds the ocean's wave sound loop.
 */
class OceanSoundController(val waveLoop: SoundLoop) {
    class LoadTask(val context: LandscapeUtils, private val soundManager: RsSoundManager) : Task() {
        private var soundController: OceanSoundController? = null

        /**
         * Throws IllegalStateException when read before doStart has run.
         */
        fun getSoundController(): OceanSoundController = checkNotNull(soundController)

        override fun doStart() {
            soundController = OceanSoundController(SoundLoop(soundManager, WAVES_SOUND_NAME))
            // The task finishes within its own start, so it never waits on anything.
            done()
        }
    }

    companion object {
        const val WAVES_SOUND_NAME = "ocean/waves"
    }
}
