/*
 * The runtime's registry of named class loaders. A loader released while something pins it stays
 * open until its last pin goes, so code running under a pin never sees its classes vanish.
 */
package melnovia.boot

import java.io.Closeable

object ClassLoaderRegistry {

    private class Entry(val loader: ClassLoader) {
        val pins = mutableListOf<String>()
        var released = false
    }

    private val entries = LinkedHashMap<String, Entry>()

    @Synchronized
    fun register(name: String, loader: ClassLoader) {
        entries[name] = Entry(loader)
    }

    /** Removes [name] and closes its loader, at once or when its last pin goes. */
    @Synchronized
    fun release(name: String) {
        val entry = entries.remove(name) ?: return
        entry.released = true
        closeIfFree(entry)
    }

    /**
     * Pins every loader registered under a name starting with [prefix] for [holder]; closing the
     * returned handle removes exactly those pins.
     */
    @Synchronized
    fun pinAll(prefix: String, holder: String): AutoCloseable {
        val pinned = entries.filterKeys { it.startsWith(prefix) }.values.toList()
        pinned.forEach { it.pins += holder }
        return AutoCloseable {
            synchronized(this) {
                pinned.forEach {
                    it.pins.remove(holder)
                    closeIfFree(it)
                }
            }
        }
    }

    private fun closeIfFree(entry: Entry) {
        if (entry.released && entry.pins.isEmpty()) (entry.loader as? Closeable)?.close()
    }
}
