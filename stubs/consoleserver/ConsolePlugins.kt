/*
 * Stand-in for the game server's plugin manager: not a real server, just enough for the dev
 * command to run. Platform plugins are JARs with plugin.properties at their root (name, version,
 * main, optional comma-separated depend and softdepend), each in a class loader of its own, and
 * each running plugin is attached to the kernel as a PluginContext.
 */
package consoleserver

import java.io.File
import java.net.URLClassLoader
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import java.util.jar.JarFile
import melnovia.common.runtime.PluginContext
import melnovia.common.runtime.kernel.KernelHooks

class ConsolePlugin(val name: String, val version: String, val depend: List<String>, val softDepend: List<String>, val mainClass: String, val loader: URLClassLoader) {
    var main: Any? = null
    var context: PluginContext? = null
}

object ConsolePlugins {

    /** The running plugins, in the order they were enabled. */
    val plugins = CopyOnWriteArrayList<ConsolePlugin>()

    fun find(name: String): ConsolePlugin? = plugins.firstOrNull { it.name.equals(name, ignoreCase = true) }

    /** Reads the descriptor and opens the JAR's class loader; null when the JAR has no descriptor. */
    fun load(jar: File): ConsolePlugin? {
        val descriptor = JarFile(jar).use { file ->
            file.getJarEntry("plugin.properties")?.let { Properties().apply { load(file.getInputStream(it)) } }
        } ?: return null
        fun list(key: String) = descriptor.getProperty(key, "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        return ConsolePlugin(
            descriptor.getProperty("name"), descriptor.getProperty("version"), list("depend"), list("softdepend"),
            descriptor.getProperty("main"), URLClassLoader(arrayOf(jar.toURI().toURL()), ConsolePlugins::class.java.classLoader),
        )
    }

    /** Creates the main class and attaches the plugin; false, with the error printed, when that fails. */
    fun enable(plugin: ConsolePlugin): Boolean {
        plugin.main = try {
            plugin.loader.loadClass(plugin.mainClass).getDeclaredConstructor().newInstance()
        } catch (ex: Throwable) {
            System.err.println("[server] Could not enable ${plugin.name}: $ex")
            return false
        }
        plugins += plugin
        plugin.context = PluginContext(plugin.name, plugin.version).also { KernelHooks.attach(it) }
        return true
    }

    /** Closes a main that is AutoCloseable, detaches the plugin and closes its class loader. */
    fun disable(plugin: ConsolePlugin) {
        try {
            (plugin.main as? AutoCloseable)?.close()
        } finally {
            plugins -= plugin
            plugin.context?.let { KernelHooks.detach(it) }
            plugin.loader.close()
        }
    }
}
