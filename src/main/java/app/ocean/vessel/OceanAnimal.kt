/*
 * Shows a sprite from the owning OceanLife's sprite tree as a landscape actor, lit from the
 * landscape context and moved by a nested script along one leaping arc. The constructor sets
 * default motion values and sizes the hit area. init() then scales the sprite from that hit area
 * and the info's length, and picks a depth. startMotion() runs AnimalRunTask, which on each tick
 * places and tilts the content, feeds the water ripple a wakepoint and finishes once progress
 * passes 1. The light listener is registered only while the actor is on stage.
 */
package app.ocean.vessel

import app.core.model.landscape.context.state.ContextState
import kotlin.math.atan
import kotlin.random.Random
import rs.lib.gl.actor.ActorScript
import rs.lib.mp.Platform
import rs.lib.mp.FloatRange as Range
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.math.MathUtil
import rs.lib.mp.util.RandomUtil
import rs.lib.mp.pixi.InteractionEvent
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Rectangle
import yo.lib.gl.effects.water.real.InteractiveRipple
import yo.lib.gl.effects.water.real.WaterLayer
import yo.lib.gl.stage.landscape.LandscapeActor

/**
 * checkNotNull throws an IllegalStateException when the sprite tree cannot build a display object
 * for the given name, so a wrong name fails at construction.
 */
open class OceanAnimal(oceanLife: OceanLife, name: String, info: OceanAnimal.Companion.AnimalInfo) : LandscapeActor(oceanLife.view, checkNotNull(oceanLife.spriteTree.buildDisplayObject(name))) {

    private var info: AnimalInfo
    private var speedFactor: Float

    private var amplitude: Float
    private var wavelength: Float
    private var duration: Float
    private var offsetRatio: Float
    private var phase = 0F

    val life: OceanLife
    override fun doTap(e: InteractionEvent) {
    }

    init {
        this.life = oceanLife
        this.info = info

        speedFactor = 0.75F
        amplitude = 1.0F
        wavelength = 1.5f
        // duration sets both the arc's vertical extent and the tilt slope in AnimalRunTask, so
        // each animal gets its own random value between 1 and 2.5.
        duration = RandomUtil.randomFloat(1.0F, 2.5F)
        offsetRatio = 1.5f
        isInteractive = true
        isZOrderUpdateEnabled = true
        worldY = 0F
        // One of two directions is picked with equal odds; the run task reads directionSign to
        // decide which way the wake point is shifted.
        direction = if (Random.nextFloat() < 0.5F) 1 else 2
        autoSizeAndHitArea()
        val s = 8f
        // With s = 8 the clip spans x from -8·width to +8·width and y from -8·height up to 0, so
        // drawing below the content's origin is cut off.
        clipRect = Rectangle(-s * width, -s * height, s * 2f * width, s * height)
    }

    private fun onLandscapeContextChange(event: DeltaEvent?) {
        checkNotNull(event)
        val delta = event.delta as ContextState
        // Only a full change or a light change relights the sprite; every other context delta is
        // ignored.
        if (delta.all || delta.light) {
            updateLight()
            return
        }
    }

    /**
     * The color transform has to be requested before applyLight writes into it, and
     * applyColorTransform then pushes it onto the content.
     */
    private fun updateLight() {
        val ct = content.requestColorTransform()
        context.applyLight(ct, worldZ)
        content.applyColorTransform()
    }


    fun startMotion() {
        runScript(AnimalRunTask(this))
    }

    override fun doStageAdded() {
        super.doStageAdded()
        updateLight()
        // The listener is added here and removed in doStageRemoved, so the context never calls an
        // actor that is off stage.
        context.onChange.add(::onLandscapeContextChange)
    }

    override fun doStageRemoved() {
        context.onChange.remove(::onLandscapeContextChange)
        super.doStageRemoved()
    }

    /**
     * Depends on the hit area sized in the constructor; for example a hitRect height of 20 and a
     * length of 4 give 10 / 20 · 4 = 2, so the scale is 3.
     */
    fun init() {
        val scale = 10 / hitRect.height * info.length
        setScale(scale * 1.5f)
        worldZ = RandomUtil.randomFloatInRange(info.zRange)
    }

    class AnimalRunTask(animal: OceanAnimal) : ActorScript(animal) {
        private val layer: WaterLayer
        private val ripple: InteractiveRipple
        private var startTime: Long=0

        private var speedScale: Float
        private var wakepointId: Int
        private var animal = animal

        private var startRotation = 0f

        init {
            this.wakepointId = -1
            this.layer = animal.life.water
            this.ripple = layer.interactiveTouch
            this.speedScale = 1f
        }

        /**
         * Releases the wakepoint registered in doStart, so a finished run leaves no wake in the
         * ripple.
         */
        override fun doFinish() {
            super.doFinish()
            ripple.unregisterWakepoint(wakepointId)
        }

        /**
         * Resets the tilt and the vertical offset and records the start time that doTick measures
         * progress from.
         */
        override fun doStart() {
            actor.content.rotation = startRotation
            actor.content.y = actor.height * 2
            this.startTime = Platform.currentTimeMs()
            wakepointId = ripple.registerWakepoint()
            speedScale = MathUtil.clamp(Math.abs(animal.wavelength), animal.wavelength, animal.duration) * 2f
        }

        override fun doTick(time: Long) {
            // Divides elapsed seconds by speedFactor · speedScale · 0.25; for example 0.75 and 3
            // give 0.5625, so t reaches 1 after about 0.56 s.
            val t = (Platform.currentTimeMs() - this.startTime).toFloat() * 0.001f / (animal.speedFactor * this.speedScale * 0.25f)
            val u = 1f / (animal.wavelength * animal.wavelength)

            /*
             t - progress on [0, 1]
             u - vector scale
             time - progress mapped to [-1, 1]
             phi - body angle slope
             */
            val time = 2f * t - 1
            val phi = 2 * u * time * animal.duration
            val content = actor.content
            // (time² − 1) is 0 at both ends and −1 at t = 0.5, so y swings to −height·duration at
            // mid-run and comes back.
            content.y = (- 1 + time * time) * actor.height * animal.duration
            content.y += actor.height * animal.offsetRatio
            content.x = t * actor.width * animal.wavelength
            // phi changes sign at mid-run, so the tilt follows the arc's slope; with wavelength
            // 1.5 and duration 2, t = 1 gives phi ≈ 1.78 and atan ≈ 1.06 rad.
            content.rotation = +atan(phi * animal.amplitude) + animal.phase

            // worldX is shifted only long enough to read the screen position of the moving content
            // and is then restored, so repeated ticks do not drift the actor.
            val savedWorldX = actor.worldX
            actor.worldX = actor.worldX + content.x * actor.directionSign
            val position = Point(actor.screenX, actor.screenY)
            // Divides by the view size so the ripple receives coordinates relative to the view.
            position.x /= layer.landscapeView.width.toFloat()
            position.y /= layer.landscapeView.height.toFloat()
            ripple.onTouch(layer, position, wakepointId)
            actor.worldX = savedWorldX

            // finish() comes before exited(), so the wakepoint is released before the actor
            // reports leaving.
            if (t > 1) {
                finish()
                actor.exited()
            }
        }

    }

    fun getSpeedFactor(): Float {
        return speedFactor
    }

    /**
     * Places the actor at a uniform random x across the landscape view's width.
     */
    open fun randomizeScreenX() {
        screenX = RandomUtil.randomFloat(0.0F, landscapeView.width.toFloat())
    }

    protected fun setSpeedFactor(speedFactor: Float) {
        this.speedFactor = speedFactor
    }

    protected fun getAmplitude(): Float {
        return amplitude
    }

    protected fun setAmplitude(amplitude: Float) {
        this.amplitude = amplitude
    }

    protected fun getDuration(): Float {
        return duration
    }

    protected fun setDuration(duration: Float) {
        this.duration = duration
    }

    protected fun setWavelength(wavelength: Float) {
        this.wavelength = wavelength
    }

    protected fun getOffsetRatio(): Float {
        return offsetRatio
    }

    protected fun setOffsetRatio(offsetRatio: Float) {
        this.offsetRatio = offsetRatio
    }

    protected fun getPhase(): Float {
        return phase
    }

    protected fun getWavelength(): Float {
        return wavelength
    }

    companion object {
        class AnimalInfo(delay: Float, zRange: Range, length: Int) {
            var lastTime: Long = 0L

            var delay: Float = delay
                private set
            var zRange: Range = zRange
                private set
            var length: Int = length
                private set

            init {
                // Fixed delay when the ocean life runs in debug mode
                if (OceanLife.isDebug()) {
                    this.delay = 2.0F
                }
            }

            /**
             * Float.compareTo treats NaN as equal to itself and 0.0 as different from −0.0;
             * lastTime is left out, as it is in hashCode.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is AnimalInfo) return false

                if (delay.compareTo(other.delay) != 0) return false
                if (zRange != other.zRange) return false
                if (length != other.length) return false

                return true
            }

            override fun hashCode(): Int {
                var result = delay.hashCode()
                result = 31 * result + zRange.hashCode()
                result = 31 * result + length
                return result
            }

            override fun toString(): String {
                return "AnimalInfo(delay=$delay, zRange=$zRange, length=$length)"
            }

        }
    }

}
