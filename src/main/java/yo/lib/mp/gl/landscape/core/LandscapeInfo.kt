/*
 * Holds the mutable state of one landscape (manifest, views, like and trial data, pending flags,
 * local path and per-orientation transforms), guarded by the thread and seal assertions inherited
 * from SealableThreadObject. When a tracked property gets a new value, invalidateAll marks a
 * LandscapeInfoDelta and schedules a deferred validate run, which dispatches the gathered delta
 * once through onChange and then clears it; apply forces that dispatch at once. An instance living
 * off the main thread can link to the main-thread instance in LandscapeInfoCollection through
 * syncToMainInfo. It then receives a sealed copy through setContent at start and again after each
 * later onChange of that main info.
 */
package yo.lib.mp.gl.landscape.core

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import mp.engine.landscape.builtin.catalog.NativeLandscapeIds
import rs.lib.mp.LibConfig
import rs.lib.mp.MpRunnable
import rs.lib.mp.Threads
import rs.lib.mp.event.DataEvent
import rs.lib.mp.event.Event
import rs.lib.mp.event.EventListener
import rs.lib.mp.event.Signal
import rs.lib.mp.json.JsonUtil
import rs.lib.mp.scene.SceneObject
import rs.lib.mp.task.Task
import rs.lib.mp.thread.DeferredAction
import rs.lib.mp.thread.SealableThreadObject
import rs.lib.mp.time.TimeUtil

class LandscapeInfo(val id: String) : SealableThreadObject() {

    /**
     * Like the other tracked setters, this one runs the thread and seal assertions and returns
     * early on an equal value, so assigning the same number raises no delta.
     */
    var filesExpirationGmt = 0L
    set(value) {
        assertThread()
        assertSeal()
        if (field == value) return
        field = value
        invalidateAll()
    }

    /**
     * Has no assertions of its own, but invalidateAll still runs assertThread and assertSeal
     * whenever the value really changes.
     */
    var isNew = false
    set(value) {
        if (field == value) return
        field = value
        invalidateAll()
    }

    var trialDaysCounter = 0
        set(value) {
            assertThread()
            assertSeal()
            if (field == value) return
            field = value
            invalidateAll()
        }

    /**
     * Listeners receive a DataEvent whose data is the LandscapeInfoDelta gathered since the
     * previous dispatch.
     */
    val onChange = Signal<Event>()
    var isRedownloadPending = false
        set(value) {
            if (field == value) return
            field = value
            invalidateAll()
        }
    var isReloadPending = false
    set(value) {
        if (field == value) return
        field = value
        invalidateAll()
    }

    var serverVersionCheckTimestamp = 0L
    val views = ArrayList<LandscapeViewInfo>()
    /**
     * Null while nothing is pending; requestDelta creates it, and validate resets it to null
     * before dispatching.
     */
    private var delta: LandscapeInfoDelta? = null
    var hasManifest = false

    /**
     * Reading manifest before setManifest has run throws, because this is lateinit; hasManifest
     * tells callers whether it was assigned.
     */
    private lateinit var _manifest: LandscapeManifest

    /**
     * Main info from LandscapeInfoCollection
     */
    lateinit var mainInfo: LandscapeInfo

    var serverInfo: ServerLandscapeInfo? = null

    var isNotified = true
        set(value) {
            if (field == value) return
            field = value
            invalidateAll()
        }

    var timestamp = 0L
        set(value) {
            assertThread()
            assertSeal()
            if (field == value) return
            field = value
            invalidateAll()
        }

    var trialTimestamp = 0L
        set(value) {
            assertThread()
            assertSeal()
            if (field == value) return
            field = value
            invalidateAll()
        }

    var likeStatus: LikeStatus = LikeStatus.DEFAULT
        set(value) {
            assertThread()
            assertSeal()
            if (field == value) return
            field = value
            invalidateAll()
        }

    /**
     * Clears the field before dispatching, so a listener that changes this info starts a new delta
     * instead of altering the one being delivered. Returns without dispatching if nothing was
     * invalidated.
     */
    private val validate: MpRunnable = object : MpRunnable() {
        override fun run() {
            assertThread()
            val delta = delta ?: return
            this@LandscapeInfo.delta = null

            val e = DataEvent(Event.change(), delta)
            onChange.dispatch(e)
        }

    }

    /**
     * Local path, without schema
     */
    var localPath: String? = null
        get() {
            assertThread()
            return field
        }
        set(value) {
            assertThread()
            assertSeal()
            require(!(LibConfig.isDebug && value != null && value.startsWith("file://"))) { "path must NOT contain schema" }
            require(!(LibConfig.isDebug && id.startsWith("content://"))) { "Document landscapes do NOT have local path" }
            field = value
        }

    /**
     * Unlike the tracked properties, changing the builder raises no delta and sends no onChange.
     */
    var landscapeBuilder: (() -> SceneObject?)? = null
        get() {
            assertThread()
            return field
        }
        set(value) {
            assertThread()
            assertSeal()
            field = value
        }
    /**
     * Selected by orientation code 1 in getOrientationInfo and setOrientationInfo; landscapeInfo
     * below is code 2.
     */
    private var portraitInfo = OrientationInfo()
    private var landscapeInfo = OrientationInfo()

    init {
        if (id.startsWith("file://")) localPath = id.replace("file://", "")
        if (id.startsWith("assets://")) localPath = id.replace("assets://", "")
    }

    /**
     * requestDelta invalidates this action on each change, and apply flushes it; it runs validate
     * through threadController.
     */
    private val validateAction = DeferredAction(validate, "Landscape.validate()", threadController)
    /**
     * Throws IndexOutOfBoundsException while views is still empty.
     */
    val defaultView: LandscapeViewInfo
        get() {
            assertThread()
            return views[0]
        }
    val manifest: LandscapeManifest get() = _manifest

    /**
     * Runs where mainInfo dispatches. It copies and seals the main info there, then posts
     * setContent to this object's own thread, so this instance is written only on its thread.
     */
    val onMainInfoChange = object : EventListener<Event> {
        override fun onEvent(e: Event?) {
            val info = mainInfo.copy()
            info.seal()
            threadController.post {
                setContent(info)
            }
        }
    }

    /**
     * Makes pending changes reach onChange listeners now instead of waiting for the deferred
     * action.
     */
    fun apply() {
        assertThread()
        validateAction.flush()
    }

    /**
     * The new instance starts unsealed; its init derives localPath from the id, and setContent
     * then overwrites that path only when this info has one.
     */
    fun copy(): LandscapeInfo {
        assertThread()
        val result = LandscapeInfo(id)
        result.setContent(this)
        return result
    }

    /**
     * The early return keeps an already disliked info from raising a new delta.
     */
    fun disLike() {
        assertThread()
        if (likeStatus == LikeStatus.DISLIKED) return
        likeStatus = LikeStatus.DISLIKED
        invalidateAll()
    }

    /**
     * The listener is removed on the main thread, where ThreadInitTask added it; if syncToMainInfo
     * never ran, mainInfo is uninitialised and nothing is removed.
     */
    fun dispose() {
        Threads.mainController().post {
            if (this::mainInfo.isInitialized) mainInfo.onChange.remove(onMainInfoChange) }
    }

    /**
     * Seals every view as well, so a sealed copy cannot be changed through its views.
     */
    override fun doSeal() {
        for (view in views) view.seal()
    }

    /**
     * Linear search; a null viewId matches the view whose id is null, which setManifest uses to
     * find the default view.
     */
    fun findViewById(viewId: String?): LandscapeViewInfo? {
        val size = views.size
        for (i in 0 until size) {
            val view = views[i]
            if (view.id == viewId) return view
        }
        return null
    }

    /**
     * Returns the stored object itself, not a copy; any code other than 1 or 2 throws
     * IllegalArgumentException.
     */
    fun getOrientationInfo(orientation: Int): OrientationInfo {
        assertThread()
        return when(orientation) {
            1 -> portraitInfo
            2 -> landscapeInfo
            else -> throw IllegalArgumentException("orientation=$orientation")
        }
    }

    /**
     * Marks every part of the delta as changed, so listeners cannot tell which property moved.
     */
    fun invalidateAll() {
        assertThread()
        assertSeal()
        requestDelta().setAll(true)
    }

    fun isContentUri() = isContentUrl(id)

    fun isLiked() = likeStatus == LikeStatus.LIKED

    fun isNative() = isNative(id)

    /**
     * True only for these two fixed ids.
     */
    fun isPremium() = "com.yowindow.station" == id || "com.yowindow.ocean" == id

    fun like() {
        assertThread()
        if (likeStatus == LikeStatus.LIKED) return
        likeStatus = LikeStatus.LIKED
        invalidateAll()
    }

    /**
     * Returns the same delta until validate dispatches it. For example, setting timestamp and then
     * likeStatus before the action runs gives one onChange event carrying a single delta.
     */
    fun requestDelta(): LandscapeInfoDelta {
        assertThread()
        var result = delta
        if (result == null) {
            result = LandscapeInfoDelta(this)
            delta = result
        }
        validateAction.invalidate()
        return result
    }

    /**
     * Copies ob into this info. When the view counts differ, the list is rebuilt from copies owned
     * by this info; otherwise views are updated pairwise by index, so both lists must list views
     * in the same order.
     */
    fun setContent(ob: LandscapeInfo) {
        assertThread()
        // When ob has no manifest, the old _manifest stays assigned, but hasManifest is set to
        // false below.
        if (ob.hasManifest) setManifest(ob.manifest)
        serverInfo = ob.serverInfo
        if (views.size != ob.views.size) {
            views.clear()
            for (viewInfo in ob.views) {
                val copy =  viewInfo.copy(this)
                views.add(copy)
            }
        } else {
            for ((i, viewInfo) in ob.views.withIndex()) {
                views[i].setContent(viewInfo)
            }
        }
        landscapeBuilder = ob.landscapeBuilder
        hasManifest = ob.hasManifest
        isNew = ob.isNew
        isNotified = ob.isNotified
        isRedownloadPending = ob.isRedownloadPending
        isReloadPending = ob.isReloadPending
        filesExpirationGmt = ob.filesExpirationGmt
        timestamp = ob.timestamp
        trialTimestamp = ob.trialTimestamp
        trialDaysCounter = ob.trialDaysCounter
        likeStatus = ob.likeStatus
        serverVersionCheckTimestamp = ob.serverVersionCheckTimestamp
        // A null source path never clears an existing path, so an id-derived path survives.
        if (ob.localPath != null) localPath = ob.localPath
        portraitInfo.setContent(ob.portraitInfo)
        landscapeInfo.setContent(ob.landscapeInfo)
    }

    /**
     * Seals the manifest, pairs each manifest view with the view of the same id and creates views
     * that are missing, then gives the default manifest view to the view with a null id.
     */
    fun setManifest(value: LandscapeManifest) {
        assertThread()
        _manifest = value
        if (!value.isSealed()) value.seal()
        hasManifest = true
        val size = value.views.size
        for (i in 0 until size) {
            val manifestView = value.views[i]
            val viewId = manifestView.id
            var viewInfo = findViewById(viewId)
            if (viewInfo == null) {
                viewInfo = LandscapeViewInfo(this)
                viewInfo.id = viewId
                views.add(viewInfo)
            }
            viewInfo.setManifest(manifestView)
        }
        // Throws IllegalStateException when no view with a null id exists after the loop.
        val defaultViewInfo = checkNotNull(findViewById(null))
        defaultViewInfo.setManifest(value.defaultView)
        // Only the manifest part of the delta is flagged, unlike invalidateAll.
        requestDelta().setManifest(true)

    }

    /**
     * Replaces the stored object instead of copying into it, and raises no delta.
     */
    fun setOrientationInfo(orientation: Int, info: OrientationInfo) {
        assertThread()
        when (orientation) {
            1 -> portraitInfo = info
            2 -> landscapeInfo = info
            else -> throw IllegalArgumentException("orientation=$orientation")
        }
    }

    /**
     * Must be called off the main thread, or check throws IllegalStateException; each call starts
     * and returns the same lazily created task.
     */
    fun syncToMainInfo(): Task {
        check(threadController != Threads.mainController())
        threadInitTask.start()
        return threadInitTask
    }

    /**
     * Copies the main info on the main thread.
     */
    private val threadInitTask: ThreadInitTask by lazy { ThreadInitTask() }

    /**
     * A null transform means no transform is stored for this orientation.
     */
    class OrientationInfo {
        companion object {
            /**
             * Null or empty input, or unparseable JSON, gives null; valid JSON that is not an
             * object gives an info with a null transform. For example,
             * {"scale":1.5,"pan":{"x":0.2}} gives scale 1.5, pan.x 0.2 and pan.y 0.
             */
            fun fromJsonStringOrNull(json: String?): OrientationInfo? {
                if (json == null || "" == json) return null
                val data = JsonUtil.parseOrNull(json) ?: return null
                val result = OrientationInfo()
                val transform = LandscapeTransform()
                if (data !is JsonObject) return result
                result.transform = transform
                transform.scale = JsonUtil.getFloat(data, "scale", 1f)
                val panObj = JsonUtil.getObjectOrNull(data, "pan")
                if (panObj != null) {
                    transform.pan.x = JsonUtil.getFloat(panObj, "x", 0f)
                    transform.pan.y = JsonUtil.getFloat(panObj, "y", 0f)
                }
                return result
            }
        }

        var transform: LandscapeTransform? = null

        /**
         * An existing transform is updated in place through assign, so holders of that object see
         * the new values. Otherwise a copy is made, and a null source clears it.
         */
        fun setContent(ob: OrientationInfo) {
            val old = transform
            val source = ob.transform
            if (old == null) {
                transform = if (source != null) LandscapeTransform(source) else null
            }
            else {
                if (source != null) old.assign(source)
                else transform = null
            }
        }

        /**
         * Returns null without a transform; the scale and pan keys it writes are the ones
         * fromJsonStringOrNull reads.
         */
        fun toJsonString(): String? {
            val o = LinkedHashMap<String, JsonElement>()
            val transform = transform ?: return null
            JsonUtil.putNumber(o, "scale", transform.scale)
            val pan = LinkedHashMap<String, JsonElement>()
            JsonUtil.putFloat(pan, "x", transform.pan.x)
            JsonUtil.putFloat(pan, "y", transform.pan.y)
            JsonUtil.putJson(o, "pan", JsonObject(pan))
            return JsonUtil.stringify(JsonObject(o))
        }
    }

    /**
     * The int is the stored form of the status; fromInt throws IllegalStateException for an
     * unknown value such as 2.
     */
    enum class LikeStatus(val status: Int) {
        DEFAULT(0),
        LIKED(1),
        DISLIKED(-1);

        companion object {
            fun fromInt(status: Int): LikeStatus {
                return checkNotNull(values().firstOrNull { it.status == status })
            }
        }
    }

    /**
     * Builds a multi-line dump of the fields, then adds manifest, server info, transforms and
     * views only when present.
     */
    override fun toString() : String {
        val id = id
        val localPath = localPath.toString()
        val isNew = isNew
        val isNotified = isNotified
        val isRedownloadPending = isRedownloadPending
        val isReloadPending = isReloadPending
        val isPremium = isPremium()
        val isLiked = isLiked()


        var result = """
id=$id
localPath=$localPath
isNew=$isNew
isNotified=$isNotified
isRedownloadPending=$isRedownloadPending
isReloadPending=$isReloadPending
isPremium=$isPremium
isLiked=$isLiked
filesExpirationGmt=${TimeUtil.formatGmt(filesExpirationGmt)}
timestamp=${TimeUtil.formatGmt(timestamp)}
serverVersionCheckTimestamp=${TimeUtil.formatGmt(serverVersionCheckTimestamp)}
trialTimestamp=${TimeUtil.formatGmt(trialTimestamp)}
trialDaysCounter=$trialDaysCounter
likeStatus=$likeStatus
landscapeBuilder=$landscapeBuilder
        """.trimIndent()
        // The hasManifest guard avoids touching the lateinit manifest before it is set.
        if (hasManifest) result += "\nmanifest...\n${manifest}"
        if (serverInfo != null) result += "\nserverInfo...\n${serverInfo}"
        if (portraitInfo.transform != null) result += "\nportraitInfo...\n${portraitInfo.toJsonString()}"
        if (landscapeInfo.transform != null) result += "\nlandscapeInfo...\n${landscapeInfo.toJsonString()}"
        for ((i, view) in views.withIndex()) {
            result += "\nview$i\n${view}"
        }
        return result
    }

    /**
     * Links this landscape info to the main info from LandscapeInfoCollection and keeps it in sync.
     */

    inner class ThreadInitTask : Task() {
        /**
         * On the main thread, takes the main info from LandscapeInfoCollection, which must exist
         * or checkNotNull throws. It sends a sealed copy to this object's thread, where setContent
         * runs before done(), and registers onMainInfoChange for later updates.
         */
        override fun doStart() {
            Threads.mainController().post {
                    mainInfo = checkNotNull(LandscapeInfoCollection.get(this@LandscapeInfo.id))
                    val copy = mainInfo.copy()
                    copy.seal()
                    threadController.post {
                        setContent(copy)
                        done()
                    }
                mainInfo.onChange.add(onMainInfoChange) }
        }
    }
    companion object {
        const val TYPE_PICTURE = "picture"
        const val TYPE_PLUGIN = "plugin"

        const val MIME_TYPE = "application/yowindow"
        const val FILE_EXTENSION = "yla"

        const val MANIFEST_FILE_NAME = "landscape.ywlj"
        const val MANIFEST_FILE_EXTENTION = "ywlj"
        const val PHOTO_FILE_NAME = "photo.jpg"
        const val MASK_FILE_NAME = "mask.png"
        const val PARALLAX_MAP_FILE_NAME = "parallax_map.jpg"
        const val DEPTH_MAP_FILE_NAME = "depth_map.jpg"
        const val WATER_MASK_FILE_NAME = "water_mask.png"


        const val FILE_NAME_SUFFIX = ".$FILE_EXTENSION"
        const val THUMBNAIL_FILE_SUFFIX = ".thumb_new2"
        @JvmStatic
        fun normalizeId(landscapeId: String?): String? {
            if (landscapeId == null) return null
            var result = landscapeId
            if (result.indexOf("file://") == 0) result = result.substring(7)
            if (result.indexOf("assets://") == 0) result = result.substring(9)
            return result
        }

        @JvmStatic
        fun isAssetsUrl(landscapeId: String): Boolean = landscapeId.startsWith("assets://")

        @JvmStatic
        fun isContentUrl(landscapeId: String) = landscapeId.startsWith("content://")

        @JvmStatic
        fun isLocal(landscapeId: String): Boolean {
            return landscapeId.startsWith("file://") || landscapeId.startsWith("assets://")
        }

        fun isNative(landscapeId: String) = NativeLandscapeIds.contains(landscapeId)

        @JvmStatic
        fun isRemote(landscapeId: String) = landscapeId.startsWith("http:") || landscapeId.startsWith("https:")


        @JvmStatic
        fun buildLandscapeIdForLocalAbsolutePath(absolutePath: String) = "file://" + absolutePath

    }
}
