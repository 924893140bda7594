// Stand-in for the engine's events: a listener object for a signal.
package rs.lib.mp.event

interface EventListener<T> {
    fun onEvent(e: T?)
}
