/*
 * Downloads the water effect's data and hands it to WaterLayer. doInit adds a deferred task whose
 * builder runs on the main thread: it marks two appdata files as used and groups the normal and
 * anim appdata downloads with three image downloads. The normal texture loads on the water layer's
 * thread as soon as its own download succeeds. Animation data loads only when the whole task
 * succeeds, and afterPreload runs on every finish.
 */
package yo.lib.gl.effects.water.real

import java.io.File

import rs.lib.mp.download.AppdataDownloadTask
import rs.lib.mp.download.FileDownloadTask

import rs.lib.mp.Platform
import rs.lib.mp.Threads
import rs.lib.mp.task.CompositeTask
import rs.lib.mp.task.DeferredTask
import rs.lib.mp.task.Task
import rs.lib.mp.task.TaskBuilder
import rs.lib.mp.task.TaskEvent

import yo.lib.model.appdata.AppdataRepository
import yo.lib.model.repository.YoRepository

class WaterLayerLoadTask(val waterLayer: WaterLayer) : CompositeTask() {
    private val serverDirUrl = "http://appdata.example/water"
    private val dirPath = "appdata/water"

    private lateinit var normalTask: AppdataDownloadTask
    private lateinit var animTask: AppdataDownloadTask

    /**
     * Does nothing on failure; otherwise the load is posted to the water layer's thread, using the
     * manifest's normals file name inside the download's target directory.
     */
    internal fun onNormalTaskFinish(e: TaskEvent) {
        if (normalTask.isSuccess) {
            waterLayer.threadController.post {
                waterLayer.loadTexture(WaterLayer.TextureType.RIPPLE, normalTask.targetDir.absolutePath + "/" + waterLayer.manifest.normals)
            }
        }
    }

    /**
     * afterPreload runs whether or not the task succeeded, before the base class finishes.
     */
    override fun doFinish(e: TaskEvent) {
        if (isSuccess) {
            val dir = animTask.targetDir
            waterLayer.loadGeoWavesAnimationData(dir.absolutePath)
        }
        waterLayer.afterPreload()
        super.doFinish(e)
    }


    override fun doInit() {
        /**
         * Build load task for effects that require downloading data from the server
         */
        add(DeferredTask(Threads.mainController(), object : TaskBuilder {

            override fun build(): Task {
                // Called inside build, which runs on the main thread, as markFileUsage asserts.
                markFileUsage()
                val group = CompositeTask()
                group.name = "WaterLayerLoadTask.c"

                normalTask = AppdataDownloadTask("normal", 0, serverDirUrl, dirPath)
                normalTask.setOnFinishCallbackFun(::onNormalTaskFinish)
                group.add(normalTask)

                animTask = AppdataDownloadTask("anim", 0, serverDirUrl, dirPath)
                group.add(animTask)

                // preload "surface" texture
                val parent = File(Platform.getContext().filesDir, dirPath)
                group.add(FileDownloadTask(serverDirUrl + "/foam_0.jpg", parent))
                group.add(FileDownloadTask(serverDirUrl + "/noise_0.jpg", parent))
                group.add(FileDownloadTask(serverDirUrl + "/ice_0.jpg", parent))

                return group
            }

        }))
    }

    override fun doStart() {
        super.doStart()
        // The landscape is told about this load on the water layer's thread, not the caller's.
        waterLayer.threadController.post { waterLayer.landscapeView.landscape.contentLoadTaskStart(this) }
    }

    private fun markFileUsage() {
        Threads.mainController().assertThread()
        val lifeTime = AppdataRepository.TEXTURE_EXPIRATION_AGE_MS
        val repository = YoRepository
        repository.appDataRepository.markFileUsage("water/anim_0", lifeTime)
        repository.appDataRepository.markFileUsage("water/normal_0", lifeTime)
    }
}
