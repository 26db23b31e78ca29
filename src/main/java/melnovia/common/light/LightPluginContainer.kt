/*
 * Holds hot-swappable light plugins loaded from the JARs of one folder. Each JAR carries
 * light-plugin.properties at its root (id, version, main) and is loaded in a class loader of its
 * own, a child of the runtime's, registered with ClassLoaderRegistry until the plugin unloads.
 * A main that is AutoCloseable is closed on unload.
 */
package melnovia.common.light

import java.io.File
import java.net.URLClassLoader
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import java.util.jar.JarFile
import melnovia.boot.ClassLoaderRegistry
import melnovia.common.runtime.kernel.KernelHooks

class LightPluginContainer private constructor(
    val containerId: String,
    val directory: File,
    val isKernelManaged: Boolean,
) : AutoCloseable {

    class LightPlugin internal constructor(val id: String, val version: String, val jar: File, val main: Any)

    private val plugins = LinkedHashMap<String, LightPlugin>()

    /** The runtime's current host plugin, when the kernel manages this container. */
    val hostId: String? get() = if (isKernelManaged) KernelHooks.getCurrentHost()?.pluginId else null

    @Synchronized
    fun list(): List<LightPlugin> = plugins.values.toList()

    @Synchronized
    fun get(id: String): LightPlugin? = plugins[id]

    /** The `*.jar` files of the folder, by name. */
    fun discoverJars(): List<File> =
        directory.listFiles { file -> file.isFile && file.name.endsWith(".jar") }.orEmpty().sortedBy { it.name }

    /** Loads [jar] as typed, or, when no such file exists, a JAR of that name in the folder. */
    @Synchronized
    fun load(jar: File): LightPluginResult {
        val file = if (jar.isFile) jar else File(directory, jar.path)
        if (!file.isFile) return LightPluginResult(false, "Light plugin JAR not found: ${jar.path}")
        val descriptor = runCatching {
            JarFile(file).use { it.getJarEntry(DESCRIPTOR)?.let { entry -> Properties().apply { load(it.getInputStream(entry)) } } }
        }.getOrNull()
        val id = descriptor?.getProperty("id")
        val version = descriptor?.getProperty("version")
        val mainClass = descriptor?.getProperty("main")
        if (id == null || version == null || mainClass == null) {
            return LightPluginResult(false, "${file.name} has no valid $DESCRIPTOR (id, version, main).")
        }
        if (id in plugins) return LightPluginResult(false, "Light plugin '$id' is already loaded in $containerId.")
        val loader = URLClassLoader(arrayOf(file.toURI().toURL()), LightPluginContainer::class.java.classLoader)
        val main = try {
            loader.loadClass(mainClass).getDeclaredConstructor().newInstance()
        } catch (ex: Throwable) {
            loader.close()
            return LightPluginResult(false, "Cannot create main class $mainClass of light plugin '$id': $ex")
        }
        ClassLoaderRegistry.register(loaderName(id), loader)
        plugins[id] = LightPlugin(id, version, file, main)
        return LightPluginResult(true, "Loaded light plugin '$id' v$version from ${file.name} into $containerId.")
    }

    @Synchronized
    fun unload(id: String): LightPluginResult {
        val plugin = plugins.remove(id) ?: return LightPluginResult(false, "Light plugin '$id' is not loaded in $containerId.")
        try {
            (plugin.main as? AutoCloseable)?.close()
        } finally {
            ClassLoaderRegistry.release(loaderName(id))
        }
        return LightPluginResult(true, "Unloaded light plugin '$id' from $containerId.")
    }

    /** Unloads [id] and loads its JAR again, so a JAR replaced on disk comes back with its new version. */
    @Synchronized
    fun reload(id: String): LightPluginResult {
        val plugin = plugins[id] ?: return LightPluginResult(false, "Light plugin '$id' is not loaded in $containerId.")
        unload(id)
        return load(plugin.jar)
    }

    @Synchronized
    fun reloadAll(): List<LightPluginResult> = plugins.keys.toList().map { reload(it) }

    /** Unloads every plugin and takes the container out of [activeContainers]. */
    @Synchronized
    override fun close() {
        plugins.keys.toList().forEach { unload(it) }
        active.remove(this)
    }

    private fun loaderName(id: String) = "melnovia:light/$containerId/$id"

    companion object {
        const val DESCRIPTOR = "light-plugin.properties"

        private val active = CopyOnWriteArrayList<LightPluginContainer>()

        /** Opens a container over [directory]; it is active until closed. */
        fun open(containerId: String, directory: File, kernelManaged: Boolean = false): LightPluginContainer =
            LightPluginContainer(containerId, directory, kernelManaged).also { active += it }

        /** The open containers, in the order they opened. */
        fun activeContainers(): List<LightPluginContainer> = active.toList()

        fun find(containerId: String): LightPluginContainer? = active.firstOrNull { it.containerId == containerId }
    }
}
