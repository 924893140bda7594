// Stand-in for the engine's float range.
package rs.lib.mp

data class FloatRange(val start: Float, val end: Float)
