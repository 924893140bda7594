/*
 * A landscape actor that carries a sprite across the water, bobbing and rolling it on a
 * wind-scaled sine wave and, after a touch, playing one of several animations that sink and tilt
 * it until the script finishes. The constructor builds the display object from the sprite tree,
 * init() sizes and speeds it from VesselInfo, and startMotion() hands a VesselMotion script to the
 * actor runner. Each tick, VesselMotion reads the vessel's tuning fields and writes the content
 * offset, the rotation and vx, and it feeds a wake point into the shared water ripple. Light and
 * colour follow the landscape context through a listener that is added on stage entry and removed
 * on exit.
 */
package app.ocean.vessel

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.random.Random
import app.core.model.landscape.context.state.ContextState
import app.core.model.landscape.context.state.LandscapeUtils
import core.gl.stage.actor.ActorMotion
import core.gl.stage.actor.Motion
import rs.lib.mp.FloatRange as Range
import rs.lib.mp.time.TimeUtil
import rs.lib.mp.event.DeltaEvent
import rs.lib.mp.math.MathUtil
import rs.lib.mp.util.RandomUtil
import rs.lib.mp.pixi.Container
import rs.lib.mp.pixi.DisplayObject
import rs.lib.mp.pixi.MotionEvent
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Rectangle
import yo.lib.gl.effects.water.real.InteractiveRipple
import yo.lib.gl.effects.water.real.WaterLayer
import yo.lib.gl.stage.landscape.LandscapeActor

abstract class Vessel(
    val oceanLife: OceanLife,
    symbolName: String,
    private val info: VesselInfo
) : LandscapeActor(
    oceanLife.view,
    checkNotNull(oceanLife.spriteTree.buildDisplayObject(symbolName))
) {
    private var motion: Motion? = null
    var amplitude = 0f
    var rotationScale = 0f
    var yOffset = 0f
    var baseVelocity = 0f
        private set
    var startTime = 0L
        private set
    /**
     * Set once, by touch action 1; VesselMotion only layers the mode animation on top of the
     * bobbing after this is true.
     */
    private var started = false
    private var light: DisplayObject? = null
    var frequency = 5E-3f
    var wakeEnabled = true
    /**
     * Holds -1 when the touch landed left of the actor's global origin and 1 otherwise; it flips
     * the roll direction in every mode except 2.
     */
    private var startSide = -1
    /**
     * Modes 2, 3 and 4 have their own branches in doTick, and any other value uses the default
     * branch.
     */
    var mode = 1
    protected var soundName = "yolib/police_radio"
    /**
     * Cached so setScale can skip repeated values; the init block's setScale(2f) differs from 1f,
     * so the clip rect is built at construction.
     */
    private var scale = 1f
    private val body: DisplayObject

    // Direction 2 enters from the left edge, 1 from the right edge
    val relativeScreenX: Float
        get() {
        // Example: with a width of 1000 and screenX 250, direction 2 gives 0.25 and direction 1
        // gives 0.75.
        val rx = screenX / landscapeView.width
        return if (direction == 2) rx else 1 - rx
    }

    init {
        light = (content as Container).getChildByNameOrNull("light")
        // Without a child named body, the colour transform falls back to the whole content.
        body = (content as Container).getChildByNameOrNull("body") ?: content
        setScale(2f)
        isInteractive = true
        isZOrderUpdateEnabled = true
        worldY = 0f
        direction = if (Random.nextFloat() < 0.5f) 1 else 2
    }

    private fun onLandscapeContextChange(event: DeltaEvent?) {
        checkNotNull(event)
        // The cast assumes every context delta is a ContextState.
        val delta = event.delta as ContextState
        if (delta.light || delta.weather) {
            updateLight()
        }
        onContextDelta(event)
    }

    protected open fun onContextDelta(event: DeltaEvent?) {}

    private fun updateLight() {
        light?.setVisible(context.lightState.isOn())
        val ct = body.requestColorTransform()
        LandscapeUtils.updateColorTransform(context, ct, worldZ)
        body.applyColorTransform()
    }

    override fun doMotion(delta: MotionEvent) {
        super.doMotion(delta)
        delta.consumed = true
        // Action 0 plays the sound; action 1 starts the mode animation once,
        // the side of the touch sets the roll direction
        when (delta.action) {
            0 -> {
                val sound = checkNotNull(landscapeView.context.soundManager)
                // The pan maps screenX from 0..width to -1..1, so a vessel at the centre plays at
                // pan 0.
                sound.play(soundName, 0.2f, screenX / landscapeView.width * 2 - 1)
            }
            1 -> if (!started) {
                started = true
                val p = Point()
                localToGlobal(p, p)
                startSide = if (delta.x < p.x) -1 else 1
                startTime = TimeUtil.getTimer()
            }
        }
    }

    override fun doStageAdded() {
        super.doStageAdded()
        updateLight()
        context.onChange.add(::onLandscapeContextChange)
    }

    override fun doStageRemoved() {
        context.onChange.remove(::onLandscapeContextChange)
        super.doStageRemoved()
    }

    fun startMotion() {
        val motion = VesselMotion(this)
        motion.minX = 0f
        motion.maxX = landscapeView.width.toFloat()
        // exited() runs only on a natural finish, not on cancellation.
        motion.setOnFinishCallbackFun { if (!motion.isCancelled) this.exited() }
        runScript(motion)
        this.motion = motion
    }

    final override fun getScale(): Float = scale

    final override fun setScale(scale: Float) {
        if (this.scale == scale) return
        this.scale = scale
        super.setScale(scale)
        autoSizeAndHitArea()
        // Example: width 40 and height 20 give size 80 and the rect (-40, -80, 80, 80), centred
        // horizontally and extending above the origin.
        val size = Math.max(width * 2, height * 2)
        setClipRect(Rectangle(-size / 2, -size, size, size))
    }

    fun init() {
        // Example: a hitRect height of 20 and a length of 8 give 10 / 20 * 8 * 1.5 = 6.
        setScale(10f / hitRect.height * info.length * 1.5f)
        worldZ = RandomUtil.randomFloatInRange(info.zRange)
        // directionSign gives the velocity its sign, so a speed of 2 becomes 3 or -3.
        baseVelocity = info.speed * 1.5f * directionSign
        vx = baseVelocity
    }

    open fun placeOnEdge(left: Boolean) {
        if (left) {
            if (direction == 2) {
                screenX = 0.0f
                // The half-width shift starts the vessel just beyond the screen edge instead of
                // centred on it.
                worldX -= width / 2
            } else {
                screenX = landscapeView.width.toFloat()
                worldX += width / 2
            }
        } else {
            // When left is false, the vessel appears at a random x anywhere across the view.
            screenX = RandomUtil.randomFloat(0f, landscapeView.width.toFloat())
        }
    }

    class VesselMotion(private val vessel: Vessel) : ActorMotion(vessel) {
        private val ripple: InteractiveRipple = vessel.oceanLife.water.interactiveTouch
        private var wakepointId = -1
        private var startedAt = 0L
        private var baseY = 0f

        override fun doStart() {
            super.doStart()
            baseY = actor.content.y
            startedAt = TimeUtil.getTimer()
            // When the wake is disabled, wakepointId stays -1 and no wake point is registered.
            if (vessel.wakeEnabled) wakepointId = ripple.registerWakepoint()
        }

        override fun doTick(dt: Long) {
            val windStats = vessel.context.weather.wind
            val playerWind = windStats.source.value
            // An infinite or NaN wind counts as 0, so amp falls back to its 0.1 floor.
            val dynamicWindSpeed = if (!playerWind.isInfinite() && !playerWind.isNaN()) {
                WaterLayer.normalizeWindSpeed(windStats.source.value)
            } else {
                0f
            }
            val t = TimeUtil.getTimer()
            val elapsed = t - startedAt
            // dt is in milliseconds and vx is per second, so dividing by 1000 converts it.
            actor.worldX += dt * actor.vx / 1000
            // Leaving the bounds clamps the position and finishes the script without doing the
            // rest of the tick.
            if (actor.worldX > upperBound || actor.worldX < lowerBound) {
                actor.worldX = MathUtil.clamp(actor.worldX, lowerBound, upperBound)
                finish()
                return
            }
            // Example: a normalized wind of 0.6 gives an amp of 0.3, and calm wind gives 0.1.
            val amp = max(0.1f, dynamicWindSpeed * 0.5f)
            val playTime = elapsed.toFloat()
            val a = vessel.frequency * playTime
            // The pi/4 phase makes the roll lag the vertical bob; cos(a) * 0.2 skews both waves
            // away from a pure sine.
            val a2 = playTime * vessel.frequency + (PI / 4).toFloat()
            actor.content.y =
                baseY - (sin(a + cos(a) * 0.2f) - vessel.yOffset) * actor.height * amp * vessel.amplitude
            actor.content.rotation = -sin(a2 + cos(a2) * 0.2f) * PI.toFloat() * 0.1f * amp * vessel.rotationScale
            if (vessel.started) {
                // dt2 is the number of seconds since the touch.
                val dt2 = (t - vessel.startTime) * 1.0E-3f
                // The mode picks the shape of the animation started by a touch
                when (vessel.mode) {
                    2 -> {
                        actor.content.y += 0.5f * dt2 * actor.height
                        actor.content.rotation += dt2 * dt2 * PI.toFloat() * 0.05f
                        // Speed falls linearly to zero at 4 s; the script ends once the content
                        // has dropped more than one height.
                        actor.vx = vessel.baseVelocity * max(1 - dt2 * 0.25f, 0f)
                        if (actor.content.y > actor.height) finish()
                    }
                    3 -> {
                        // r reaches 1 at 3 s; at that point the content has dropped 1.8 heights,
                        // the vessel has stopped and it has rolled pi times startSide times
                        // directionSign.
                        val r = dt2 / 3
                        actor.content.y += (r.pow(4f) * 1.5f + 0.3f * r) * actor.height
                        actor.content.rotation += r.pow(3f) * PI.toFloat() * 1f * vessel.startSide * actor.directionSign
                        actor.vx = vessel.baseVelocity * (1 - r)
                        if (r > 1) finish()
                    }
                    4 -> {
                        // This is the same curve as mode 3 stretched over 8 s.
                        val r = dt2 / 8
                        actor.content.y += (r.pow(4f) * 1.5f + 0.3f * r) * actor.height
                        actor.content.rotation += r.pow(3f) * PI.toFloat() * 1f * vessel.startSide * actor.directionSign
                        actor.vx = vessel.baseVelocity * (1 - r)
                        if (r > 1) finish()
                    }
                    else -> {
                        // Over 8 s the drop ends at 1.15 heights with a roll of 1.75 pi.
                        val r = dt2 / 8
                        actor.content.y += (r.pow(4f) + 0.15f * r) * actor.height
                        actor.content.rotation += r.pow(3f) * PI.toFloat() * 1.75f * vessel.startSide * actor.directionSign
                        actor.vx = vessel.baseVelocity * (1 - r)
                        if (r > 1) finish()
                    }
                }
            }
            if (vessel.wakeEnabled) {
                val wakeRelPos = Point(actor.screenX, actor.screenY)
                // The wake point takes coordinates normalized to 0..1 of the view size.
                wakeRelPos.x /= vessel.oceanLife.water.landscapeView.width.toFloat()
                wakeRelPos.y /= vessel.oceanLife.water.landscapeView.height.toFloat()
                ripple.onTouch(vessel.oceanLife.water, wakeRelPos, wakepointId)
            }
        }

        override fun doFinish() {
            super.doFinish()
            // This releases the wake point registered in doStart.
            if (vessel.wakeEnabled) ripple.unregisterWakepoint(wakepointId)
        }
    }

    companion object VesselCompanion {
        /**
         * speed and length drive init(), zRange picks worldZ, and delay and timestamp are kept for
         * the callers.
         */
        data class VesselInfo(
            var delay: Float,
            val speed: Float,
            val zRange: Range,
            val length: Int,
            val displacement: Int = 0
        ) {
            var timestamp: Long = 0
            init {
                // In debug mode the delay shrinks tenfold, so 30 becomes 3.
                if (OceanLife.isDebug()) delay /= 10
            }
        }
    }
}
