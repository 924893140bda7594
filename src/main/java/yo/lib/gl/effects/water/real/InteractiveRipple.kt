/*
 * Simulates a ripple height field on the GPU for rain or touch input and produces a normal texture
 * for the water surface. init loads three shaders and three square textures and must run first.
 * Each update then advances the simulation by ping-ponging between two data textures and derives
 * normals into the third, which getNormalTexture returns. Touch input goes through registered
 * wakepoints: onTouch projects a screen point onto the water plane and stores it in texture
 * coordinates, and update passes up to two moved wakepoints per frame to the shader.
 */
package yo.lib.gl.effects.water.real

import kotlin.math.sqrt
import rs.lib.mp.math.Vector2
import rs.lib.mp.math.Vector3
import rs.lib.mp.math.Vector4
import rs.lib.mp.Platform
import rs.lib.mp.pixi.Point
import rs.lib.mp.pixi.Rectangle as Rect
import rs.lib.mp.math.MathUtil
import rs.lib.mp.gl.FrameBuffer
import rs.lib.mp.gl.Quad
import rs.lib.mp.gl.ShaderProgram
import rs.lib.mp.gl.renderer.Renderer
import rs.lib.mp.gl.Texture

class InteractiveRipple {
    enum class Type {
        RAIN,
        TOUCH
    }
    
    private lateinit var type: Type
    private lateinit var renderer: Renderer
	private val quad = Quad()
    private lateinit var interactiveShaders: Array<ShaderProgram>
    private lateinit var interactiveData: Array<Texture>
    private lateinit var fbo: FrameBuffer
	/**
	 * Edge length in texels of all three textures and of the framebuffer size set in update.
	 */
	private var size = 256
    private var clampedCoords = false
    /**
     * Frame counter; its parity picks which data texture is read and which is written, and zero
     * marks the first frame for the is_init uniform.
     */
    private var step = 0

    // touch settings
    private val wakePoints = LinkedHashMap<Int, Vector4>()
    /**
     * Position in map iteration order (not an ID) after which getNextWakepoint resumes its search;
     * it is -1 after a search finds nothing, so the next search starts at 0.
     */
    private var currentWakepoint = 0
    /**
     * IDs only increase and are never reused, even after unregisterWakepoint.
     */
    private var nextWakepointID = 0

    /**
     * Sent to the liquid shader as the fourth component of params0.
     */
    var rainIntensity: Float = -100.0f

    var scale = 1f
    var speed = 1.0f
    var damping = 0.98f

    var offset = Vector2(0f)
    
    /**
     * Casts a ray from the touch point to the water plane and returns the hit in [0,1] texture
     * space. Touch x and y in [0,1] map to [-1,1], so the center (0.5, 0.5) becomes (0, 0). The
     * direction is rotated by water.rot and normalized, and the origin sits at height params[0]
     * and z = -ORI_Z. The plane is met at o - P*t, so a positive t puts the hit behind the ray and
     * the default coordinates are returned.
     */
    private fun convertTouchToTexCoords(water: WaterLayer, touchPosition: Point): Vector2 {
        val coords = Vector2((2 * touchPosition.x - 1), (2 * touchPosition.y - 1))

        // aspect correction
        coords.x = coords.x * (water.resolution.get(2) * HORIZONTAL_STRETCH)

        // screen -> world coordinates
        val P = Vector3(coords.x, -coords.y, water.params2[0])
        P.assign(P.copy().times(water.rot))
        // world -> water surface local coordinates

        val o = Vector3(0f, water.params[0], -ORI_Z)
        P.normalize()

        val t = (o.y / P.y)
        if (t > 0)
            return Vector2(DEFAULT_COORDS)

        var R = o.xz.minus(P.xz.times(t))

        // to the center origin
        R = R.times(-scale)

        // to other sampling origin
        R.x = R.x - (offset.x - 1f)
        R.y = R.y + offset.y

        // wrapping
        if (clampedCoords) {
            // Clamping pins touches to the texture edge; otherwise mod wraps them, so 1.25 becomes
            // 0.25.
            R.x = MathUtil.clamp(R.x, 0f, 1f)
            R.y = MathUtil.clamp(R.y, 0f, 1f)
        } else {
            R.x = MathUtil.mod(R.x, 1.0f)
            R.y = MathUtil.mod(R.y, 1.0f)
        }

        return R
    }

    /**
     * Casts the same ray as convertTouchToTexCoords for direction (0, -1), which is touch position
     * (0.5, 1), and keeps only the z of the hit. Unlike the touch path, a positive t is not
     * rejected here.
     */
    fun getBestTextureOffset(water: WaterLayer): Vector2 {
        val P = Vector3(0f, -1.0f, water.params2[0])
        P.assign(P.copy().times(water.rot))
        // world -> water surface local coordinates

        val o = Vector3(0f, water.params[0], -ORI_Z)
        P.normalize()

        val t = (o.y / P.y)
        val R = o.z - P.z * t
        
        // linear part
        val result = Vector2(0.5f, 1f + R * scale)
        return result
    }

    /**
     * Returns the next wakepoint that moved since it was last consumed, as current xy plus
     * previously consumed zw. It searches round-robin from the position after the last one
     * returned and wraps to the start. At least one wakepoint must be registered, because the
     * modulo divides by wakePoints.size; update checks this first.
     */
    fun getNextWakepoint(): Vector4 {
        var result = Vector4(DEFAULT_COORDS)
        var bestID = -1

        currentWakepoint = (currentWakepoint + 1) % wakePoints.size
        var i = 0

        // skip to currentWakepoint and search forward
        for (wakePoint in wakePoints) {
            val dragPoint = wakePoint.value

            // Only points whose xy differs from zw qualify.
            if (i >= currentWakepoint && dragPoint.xy != dragPoint.zw) {
                bestID = i
                result = dragPoint
                break
            }

            i++
        }

        // search backwards
        if (bestID == -1) {
            i = 0
            for (wakePoint in wakePoints) {
                val dragPoint = wakePoint.value

                if (i < currentWakepoint && dragPoint.xy != dragPoint.zw) {
                    bestID = i
                    result = dragPoint
                    break
                }

                i++
            }
        }

        // The copy keeps the state before result.zw changes the stored point, so the caller sees
        // the value as found.
        val copy = result.copy()
        currentWakepoint = bestID
        // When a point was found, result is the stored vector, so this marks it consumed until
        // onTouch moves xy again; for the default vector nothing stored changes.
        result.zw = result.xy

        return copy
    }

    fun getNormalTexture() = interactiveData[2]

    /**
     * Must run before update and dispose, which read the lateinit fields set here; the define
     * selects TOUCH or RAIN behaviour within the same three shader files.
     */
    fun init(renderer: Renderer, fbo: FrameBuffer, size: Int, clampedCoords: Boolean, type: Type) {
        this.renderer = renderer
        this.fbo = fbo
		this.size = size
		this.clampedCoords = clampedCoords
        this.type = type

        val defines = setOf(if (type == Type.TOUCH) "TOUCH" else "RAIN")
        this.interactiveShaders = arrayOf(
            renderer.shaders.load(Platform.getContext(), renderer, "water/shaders/interactive_spring.glsl", defines),
            renderer.shaders.load(Platform.getContext(), renderer, "water/shaders/interactive_liquid.glsl", defines),
            renderer.shaders.load(Platform.getContext(), renderer, "water/shaders/interactive_normals.glsl", defines))

        val tFlags = if (clampedCoords) 0 else 32
        val texFlags = tFlags or 2
        this.interactiveData = arrayOf(
            Texture(renderer.textures, size, size, 2, texFlags, 2),
            Texture(renderer.textures, size, size, 2, texFlags, 2),
            Texture(renderer.textures, size, size, 4, tFlags or 0x10, 0))
    }

    /**
     * For generating the surface ripples.
     */
    fun onTouch(water: WaterLayer, touchPosition: Point, wakePointID: Int) {
        // IDs not handed out by registerWakepoint, or already unregistered, are ignored, as are
        // touches before the water layer is initialized.
        if (!wakePoints.containsKey(wakePointID) || wakePointID < 0 || !water.isInitialized())
            return

        val onScreenCoords = convertTouchToTexCoords(water, touchPosition)

        val dragPoint = wakePoints[wakePointID]!!

        // A point still at its default gets both xy and zw set from the first touch. Later
        // touches update only xy.
        if (dragPoint == Vector4(DEFAULT_COORDS)) {
            dragPoint.xy = onScreenCoords
            dragPoint.zw = onScreenCoords
        } else {
            dragPoint.xy = onScreenCoords
        }
    }
    
    /**
     * LinkedHashMap keeps registration order, which is the order getNextWakepoint scans.
     */
    fun registerWakepoint(): Int {
        val pair = Pair(nextWakepointID, Vector4(DEFAULT_COORDS))
        wakePoints[pair.first] = pair.second
        nextWakepointID++
        return pair.first
    }

    /**
     * Removing a point shifts the positions of later ones, so the saved currentWakepoint may then
     * refer to a different point.
     */
    fun unregisterWakepoint(wakePointID: Int) {
        wakePoints.remove(wakePointID)
    }

    /**
     * Data textures alternate: even steps read index 0 and write 1, odd steps the reverse, so
     * interactiveData[b] holds the newest state. s = min(dt*INTERACTIVE_TIME_SPEED*speed, 1); with
     * speed 1, dt = 0.005 gives 0.4 and dt = 0.016 gives 1.28, capped at 1.
     */
    fun update(dt: Float, time: Float) {
		val a = step % 2
		val b = (step + 1) % 2

		// utils
		val t = dt * INTERACTIVE_TIME_SPEED
		val s = Math.min(t * speed, 1.0f)

        fbo.setSize(size, size)

        /* solve physics */

        // incompressible fluid
        interactiveShaders[1].use()
        interactiveShaders[1].setUniform4fv("params0", floatArrayOf(size.toFloat(), size.toFloat(), time, rainIntensity), 1)
        if (type == Type.TOUCH) {
            if (wakePoints.isNotEmpty()) {
                // Coordinates are scaled to texel units. With a single registered point the second
                // call returns the default, since the first call just marked that point consumed.
                val t0 = getNextWakepoint().times(Vector4(size.toFloat()))
                val t1 = getNextWakepoint().times(Vector4(size.toFloat()))
                interactiveShaders[1].setUniform4fv("touch0", t0.toArray(), 1)
                interactiveShaders[1].setUniform4fv("touch1", t1.toArray(), 1)
            }
            else {
                // With no wakepoints both touch uniforms get the default coordinates, unscaled.
                val t = Vector4(DEFAULT_COORDS)
                interactiveShaders[1].setUniform4fv("touch0", t.toArray(), 1)
                interactiveShaders[1].setUniform4fv("touch1", t.toArray(), 1)
            }
        }
        val params0 = floatArrayOf(s, sqrt(s), damping, 0.0f)
        interactiveShaders[1].setUniform4fv("dt", params0, 1)
        interactiveShaders[1].setUniform1i("is_init", if (step == 0) 1 else 0)

        /* next texture might be prepared for updating now */
        val dataNext = interactiveData[b]

        /* bind data buffer */
        fbo.bind()
        // The new state goes into the other texture while interactiveData[a] is sampled, so reads
        // and writes never share a texture.
        fbo.attachTexture(0, dataNext, true)
        interactiveData[a].bind(0)
		quad.draw(Rect(-1f, -1f, 2f, 2f), Rect(0f, 0f, 1f, 1f))
        fbo.unbind()
        
        // get normals
        interactiveShaders[2].use()
        interactiveShaders[2].setUniform2fv("resolution", floatArrayOf(size.toFloat(), size.toFloat()), 1)
        fbo.bind()
        // The normal pass samples the state just written on texture unit 1 and renders into the
        // third texture.
        fbo.attachTexture(0, interactiveData[2], true)
        interactiveData[b].bind(1)
        quad.draw(Rect(-1f, -1f, 2f, 2f), Rect(0f, 0f, 1f, 1f))
        fbo.unbind()
      
        interactiveData[2].requestMipmapsGeneration()
      
        // Flips the parity for the next frame and clears is_init from then on.
        step++
    }
    
    /**
     * Needs init to have run; releases the three shaders and textures but not the framebuffer
     * passed to init.
     */
    fun dispose() {
        renderer.shaders.release(interactiveShaders[0])
        renderer.shaders.release(interactiveShaders[1])
        renderer.shaders.release(interactiveShaders[2])
        interactiveData[0].release()
        interactiveData[1].release()
        interactiveData[2].release()
    }
    
	companion object {

		private const val INTERACTIVE_TIME_SPEED = 80.0f
        private const val DEFAULT_COORDS = -100f
        private const val ORI_Z = 3f
        private const val HORIZONTAL_STRETCH = 0.5f
	}
}
