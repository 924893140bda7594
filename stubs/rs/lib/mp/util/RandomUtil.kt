// Stand-in for the engine's random helpers.
package rs.lib.mp.util

import kotlin.random.Random
import rs.lib.mp.FloatRange

class RandomUtil {
    companion object {
        fun randomFloat(min: Float, max: Float): Float = min + Random.nextFloat() * (max - min)

        fun randomFloatInRange(range: FloatRange): Float = randomFloat(range.start, range.end)
    }
}
