/*
 * Builds an ocean landscape from three parts: a land view rendered to a texture, a water layer and
 * an OceanLife of animals on that water. doInit creates the view, the water layer and the life,
 * and waterLayer is lateinit, so preload, attach and dispose all need doInit to have run first.
 * doAfterAttach turns water features on or off by Android API level and GL version. The preload
 * loads sounds and water resources together under one timeout. A wave sound loop follows the play
 * state and the wind speed.
 */
package app.ocean.vessel

import android.os.Build
import app.core.model.landscape.context.state.LandscapeUtils
import rs.lib.mp.Platform
import rs.lib.mp.gl.renderer.GlRenderer
import rs.lib.mp.math.RangeMapper
import rs.lib.mp.projector.Projector
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.DeferredTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.sound.SoundLoop
import rs.lib.task.TimeoutTask
import yo.lib.gl.effects.water.real.OceanSoundController
import yo.lib.gl.effects.water.real.WaterLayer
import yo.lib.gl.effects.water.real.WaterLayerLoadTask
import yo.lib.gl.stage.landscape.Landscape

class OceanLandscape : Landscape() {
    private var life: OceanLife? = null
    private var waveController: SoundLoop? = null

    /**
     * The controller is stored only when loading succeeds; otherwise waveController stays null and
     * every ?. call on it does nothing.
     */
    class SoundLoadBuilder(private val context: LandscapeUtils, private val landscape: OceanLandscape) : TaskBuilder {
        override fun build(): Task {
            val task = OceanSoundController.LoadTask(context, context.soundManager)
            task.setOnFinishCallbackFun {
                if (task.isSuccess()) {
                    landscape.waterLayer.setSoundController(task.getSoundController())
                    landscape.waveController = task.getSoundController().waveLoop
                }
            }
            return task
        }
    }

    lateinit var waterLayer: WaterLayer

    private fun updatePlayState() {
        waveController?.setPlay(isPlay())
    }

    private fun updateWaveStrength() {
        val speedMs = Math.abs(context.getWindSpeed());
        // Wind speeds from 4 to 12 map to 0.5 to 1.0; for example 8 gives 0.75, so the volume is
        // 0.15.
        waveController?.setVolume(0.2f * RangeMapper.map(speedMs, 4f, 12f, 0.5f, 1.0f))
    }

    override fun doAfterAttach() {
        val screenTextureObject = checkNotNull(view.screenTextureObject)
        val content = landPart.container

        val layer = this.waterLayer
        layer.screenTextureObject = screenTextureObject
        layer.x = 0f
        layer.y = 0f
        layer.setSize(width, height)

        val renderer = renderer as GlRenderer
        // Features marked highQuality need API 24 or higher, and interactive water also needs GL
        // version 3 or higher.
        val highQuality = Build.VERSION.SDK_INT >= 24
        layer.showSSS = highQuality
        layer.showBeach = highQuality
        layer.showDeepWater = false
        layer.showLocalFoam = true
        layer.showGlobalFoam = highQuality
        layer.showFoamShadow = highQuality
        layer.showInteractiveWater = highQuality and (renderer.getGlVersion() >=3)
        // Inserting at index 0 puts the water ahead of every child the land container already
        // holds.
        content.addChildAt(layer, 0)
    }

    override fun doAttach() {
        projector = Projector()
        projector!!.setFieldOfView(25F)
        // The projector's origin is placed one landscape height up, with a 25° field of view.
        projector!!.setOriginY(-height.toFloat())
        projector!!.setScreenHeight(height)
    }

    override fun doContributePreloadTask(parent: CompositeTask) {
        val preloadTask = CompositeTask()
        preloadTask.setName("OceanLandscape.preloadTask")
        // The sound task is deferred onto the platform thread controller and reports its start
        // through contentLoadTaskStart.
        val soundTask = DeferredTask(Platform.threadController(), SoundLoadBuilder(context, this))
        soundTask.onStartSignal.add { contentLoadTaskStart(soundTask) }
        preloadTask.add(soundTask)
        preloadTask.add(WaterLayerLoadTask(waterLayer))
        // The sound load and the water load are wrapped together, so a single TimeoutTask of 2000
        // bounds both.
        val timeoutTask = TimeoutTask(2000, preloadTask)
        parent.add(timeoutTask)
    }

    override fun doDispose() {
        waterLayer.dispose()
        life?.dispose()
        waveController?.dispose()
        super.doDispose()
    }

    override fun doInit() {
        // The land view is drawn to a texture at half scale, and doAfterAttach passes that texture
        // to the water layer.
        val land = ShinerOcclusionView(this)
        this.view = land
        land.setLandParallaxRadiusVector(0F, 0F)
        land.vectorScale = 1F
        land.isRenderedToTexture = true
        land.renderedTextureScale=0.5f
        waterLayer = WaterLayer(view)
        this.life = OceanLife(waterLayer)
        landPart.add(life!!)
    }

    override fun doLandscapeContextChange() {
        updatePlayState()
        updateWaveStrength()
    }

    override fun doPlayChange(playing: Boolean) {
        updatePlayState()
    }

}
