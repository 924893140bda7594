// Stand-in for the engine's events: the signal that every part uses (add, remove by equals, dispatch).
package rs.lib.mp.event

class Signal<T> {
    private val listeners = ArrayList<Any>()

    fun add(listener: (T) -> Unit) {
        listeners.add(listener)
    }

    fun add(listener: EventListener<T>) {
        listeners.add(listener)
    }

    fun remove(listener: (T) -> Unit) {
        listeners.remove(listener)
    }

    fun remove(listener: EventListener<T>) {
        listeners.remove(listener)
    }

    /** Listeners removed while the dispatch runs are not called any more. */
    @Suppress("UNCHECKED_CAST")
    fun dispatch(e: T) {
        for (listener in listeners.toTypedArray()) {
            if (!listeners.contains(listener)) continue
            if (listener is EventListener<*>) (listener as EventListener<T>).onEvent(e)
            else (listener as (T) -> Unit)(e)
        }
    }
}
