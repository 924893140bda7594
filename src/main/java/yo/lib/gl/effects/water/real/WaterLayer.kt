/*
 * Holds the state of a landscape's water surface. A host loads its textures and geo-wave numbers,
 * sets the show flags and size, and marks it ready with afterPreload. On stage entry it prepares
 * the interactive ripple once, if interactive water is on, and steps it on every tick of the
 * context's ticker until it leaves the stage. dispose takes it off its parent and releases the
 * ripple and every loaded texture.
 */
package yo.lib.gl.effects.water.real

import java.io.File
import rs.lib.mp.event.Event
import rs.lib.mp.gl.FrameBuffer
import rs.lib.mp.gl.Texture
import rs.lib.mp.math.MathUtil
import rs.lib.mp.math.Vector3
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.thread.ThreadController
import yo.lib.gl.stage.landscape.LandscapeView

/**
 * The water surface of a landscape view. Its files come through WaterLayerLoadTask; on stage it
 * runs its interactive ripple every frame when interactive water is on.
 */
class WaterLayer(val landscapeView: LandscapeView) : DisplayObject() {
    enum class TextureType {
        RIPPLE
    }

    class Manifest {
        val normals = "normals.png"
    }

    val manifest = Manifest()
    /**
     * Captured at construction: the controller of the thread that creates the layer.
     */
    val threadController: ThreadController = ThreadController.current()
    val interactiveTouch = InteractiveRipple()
    val textures = HashMap<TextureType, Texture>()
    var geoWavesAnimationData: FloatArray? = null
        private set
    var screenTextureObject: Texture? = null

    var showSSS = false
    var showBeach = false
    var showDeepWater = false
    var showLocalFoam = false
    var showGlobalFoam = false
    var showFoamShadow = false
    var showInteractiveWater = false

    // The camera that InteractiveRipple casts touches from: width, height and aspect; height above
    // the water; focal length for the landscape's 25 degree field of view; no rotation.
    var resolution = Vector3(1f, 1f, 1f)
        private set
    val params = floatArrayOf(CAMERA_HEIGHT, 0f, 0f, 0f)
    /**
     * 1 / tan(12.5°) ≈ 4.51, using half of the 25 degree field of view.
     */
    val params2 = floatArrayOf((1 / Math.tan(Math.toRadians(12.5))).toFloat(), 0f, 0f, 0f)
    val rot = floatArrayOf(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f)

    private var _soundController: OceanSoundController? = null
    val soundController get() = _soundController
    private var initialized = false
    private var rippleInitialized = false
    var isDisposed = false
        private set

    fun isInitialized() = initialized

    fun setSize(width: Int, height: Int) {
        // Aspect is width over height, so 1920 by 1080 gives about 1.78; a height of 0 gives an
        // infinite or NaN aspect.
        resolution = Vector3(width.toFloat(), height.toFloat(), width.toFloat() / height)
    }

    fun setSoundController(value: OceanSoundController) {
        _soundController = value
    }

    fun loadTexture(type: TextureType, path: String) {
        val texture = Texture(landscapeView.landscape.renderer.textures, path, 0)
        texture.load()
        // A texture already stored under the same type is replaced and released, so a reload does
        // not keep the old one alive.
        textures.put(type, texture)?.release()
    }

    /** The geo-waves data is a text file of numbers separated by white space. */
    fun loadGeoWavesAnimationData(dirPath: String) {
        val text = File(dirPath, GEO_WAVES_FILE_NAME).readText().trim()
        // Trimming first stops leading or trailing white space from yielding an empty token; a
        // token that is not a number throws NumberFormatException.
        geoWavesAnimationData = text.split(Regex("\\s+")).map { it.toFloat() }.toFloatArray()
    }

    fun afterPreload() {
        initialized = true
    }

    override fun doStageAdded() {
        // The ripple is set up at most once per layer, at the first stage entry with interactive
        // water on; turning the flag on later only counts at a later stage entry.
        if (showInteractiveWater && !rippleInitialized) {
            interactiveTouch.init(landscapeView.landscape.renderer, FrameBuffer(), RIPPLE_SIZE, false, InteractiveRipple.Type.TOUCH)
            rippleInitialized = true
        }
        landscapeView.context.ticker.onTick.add(::onTick)
    }

    override fun doStageRemoved() {
        landscapeView.context.ticker.onTick.remove(::onTick)
    }

    private fun onTick(e: Event) {
        val ticker = landscapeView.context.ticker
        // Ticker time and dt are divided by 1000, so the ripple gets seconds: a 16 ms frame
        // arrives as 0.016.
        if (rippleInitialized) interactiveTouch.update(ticker.dt / 1000f, ticker.time / 1000f)
    }

    fun dispose() {
        // Repeat calls return here, so the ripple and textures are not released twice.
        if (isDisposed) return
        isDisposed = true
        parent?.removeChild(this)
        if (rippleInitialized) interactiveTouch.dispose()
        for (texture in textures.values) texture.release()
        textures.clear()
    }

    companion object {
        const val GEO_WAVES_FILE_NAME = "geo_waves.txt"
        private const val RIPPLE_SIZE = 256
        private const val CAMERA_HEIGHT = 1f
        private const val MAX_WIND_SPEED = 20f

        /** Wind in m/s to 0..1, reaching 1 at 20 m/s. */
        fun normalizeWindSpeed(speed: Float): Float = MathUtil.clamp(speed / MAX_WIND_SPEED, 0f, 1f)
    }
}
