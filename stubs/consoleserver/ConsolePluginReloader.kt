/*
 * Stand-in server's DevPluginReloader: reloads the console server's own plugins from their JARs.
 */
package consoleserver

import java.io.File
import melnovia.common.dev.AbstractPluginReloader

class ConsolePluginReloader : AbstractPluginReloader<ConsolePlugin>() {

    override fun platformId(): String = ConsolePlatform.platformId()

    override fun listPluginNames(): List<String> = ConsolePlugins.plugins.map { it.name }

    override fun findPlugin(name: String): ConsolePlugin? = ConsolePlugins.find(name)

    override fun pluginNameOf(plugin: ConsolePlugin): String = plugin.name

    override fun pluginVersionOf(plugin: ConsolePlugin): String = plugin.version

    override fun resolveSourceJar(plugin: ConsolePlugin): File? = plugin.main?.let { resolveCodeSourceFile(it) }

    override fun findDependents(target: ConsolePlugin, resolvedName: String): Dependents {
        val others = ConsolePlugins.plugins.filter { it !== target }
        fun dependingBy(list: (ConsolePlugin) -> List<String>) =
            others.filter { other -> list(other).any { it.equals(resolvedName, ignoreCase = true) } }.map { it.name }
        return Dependents(hard = dependingBy { it.depend }, soft = dependingBy { it.softDepend })
    }

    override fun unloadPlugin(plugin: ConsolePlugin) = ConsolePlugins.disable(plugin)

    override fun loadPlugin(jarFile: File): ConsolePlugin? = ConsolePlugins.load(jarFile)

    override fun enablePlugin(plugin: ConsolePlugin): Boolean = ConsolePlugins.enable(plugin)
}
