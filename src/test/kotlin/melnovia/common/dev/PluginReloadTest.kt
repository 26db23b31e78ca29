/*
 * Exercises `dev reload` through DevCommandDispatcher with the console server's reloader, and the
 * guard order of AbstractPluginReloader.reload through a fake. Plugins are JARs from buildJar with
 * a plugin.properties descriptor, loaded and enabled into the process-wide ConsolePlugins list.
 * stopPlugins disables them in reverse enable order after each test. GuardedReloader answers every
 * hook with fixed values, so each guard can be tripped on its own.
 */
package melnovia.common.dev

import consoleserver.ConsolePlugins
import java.io.File
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PluginReloadTest {

    @TempDir
    lateinit var dir: File

    @AfterEach
    fun stopPlugins() = ConsolePlugins.plugins.reversed().forEach { ConsolePlugins.disable(it) }

    /**
     * The `!!` makes constructing the test instance fail outright if no reloader is found for this
     * id.
     */
    private val reloader = DevCommandKernelHook.resolveReloader("Console")!!

    /**
     * The extra pairs add descriptor keys such as depend or softdepend; building the same name
     * again replaces the JAR on disk.
     */
    private fun jar(name: String, version: String = "1", vararg extra: Pair<String, String>) =
        buildJar(File(dir, "$name.jar"), "P_$name", mapOf("plugin.properties" to properties("name" to name, "version" to version, "main" to "P_$name", *extra)))

    /**
     * Loads and enables the plugin at version 1; the `!!` requires the JAR to carry a descriptor.
     */
    private fun plugin(name: String, vararg extra: Pair<String, String>) = ConsolePlugins.enable(ConsolePlugins.load(jar(name, "1", *extra))!!)

    private fun reload(vararg words: String) =
        RecordingSender().also { DevCommandDispatcher.execute(listOf("dev", "reload", *words), it, reloader) }.messages

    @Test
    fun `dev reload loads the new JAR and reports its version and timings`() {
        plugin("Alpha")
        // Only the file changes here, so the running Alpha stays at v1 until the reload.
        jar("Alpha", "2")
        val message = reload("alpha").single()
        // The total and the three phase timings vary from run to run, so the test only checks that
        // each is a whole number of milliseconds.
        assertTrue(Regex("§a\\[MelnoVia] Reloaded 'Alpha' v2 in \\d+ms \\(unload=\\d+ms, load=\\d+ms, enable=\\d+ms\\)\\.").matches(message), message)
        assertEquals("2", ConsolePlugins.find("Alpha")?.version)
    }

    @Test
    fun `active dependents refuse the reload unless forced, soft ones only warn`() {
        plugin("Alpha")
        plugin("Beta", "depend" to "Alpha")
        // The softdepend value is lower-case "alpha", and the console reloader compares dependency
        // names ignoring case, so Gamma still counts as a soft dependent.
        plugin("Gamma", "softdepend" to "alpha")
        // Beta's hard dependency alone refuses the reload; Gamma is not named in the refusal.
        assertEquals(
            listOf("§c[MelnoVia] Refusing to reload 'Alpha' because active plugins depend on it: Beta. Re-run with --force to override."),
            reload("Alpha"),
        )
        // A forced reload gives a warning for the hard dependents, then one for the soft
        // dependents, then the success line.
        val forced = reload("Alpha", "--force")
        assertEquals("§e[MelnoVia] Warning: Force-reloaded with active dependents (stale class references may remain): Beta", forced[0])
        assertEquals("§e[MelnoVia] Warning: Active soft dependents may hold stale references: Gamma", forced[1])
        assertTrue(forced[2].startsWith("§a[MelnoVia] Reloaded 'Alpha' v1"))
    }

    /**
     * Only "x" is a known plugin. loadPlugin always yields "x", enablePlugin returns the fixed
     * flag, and unloadPlugin throws unloadError when one is set.
     */
    private class GuardedReloader(
        val jar: File?,
        val enabled: Boolean = true,
        val unloadError: Throwable? = null,
    ) : AbstractPluginReloader<String>() {
        override fun platformId() = "test"
        override fun listPluginNames() = listOf("x")
        override fun findPlugin(name: String) = name.takeIf { it == "x" }
        override fun pluginNameOf(plugin: String) = plugin
        override fun pluginVersionOf(plugin: String) = "1"
        override fun resolveSourceJar(plugin: String) = jar
        override fun findDependents(target: String, resolvedName: String) = Dependents()
        override fun unloadPlugin(plugin: String) = unloadError?.let { throw it } ?: Unit
        override fun loadPlugin(jarFile: File) = "x"
        override fun enablePlugin(plugin: String) = enabled
    }

    @Test
    fun `the reload's guards stop it in order, each with its own message`() {
        val jar = File(dir, "x.jar").apply { writeText("") }
        // The cases trip, in order: an unknown name, no source JAR, a JAR path that does not
        // exist, an enable that fails, and an unload that throws. The last expects the message to
        // name the wrapped IllegalStateException and its text, not the RuntimeException around it.
        val cases = listOf(
            GuardedReloader(null).reload("y", false) to "Plugin 'y' is not loaded.",
            GuardedReloader(null).reload("x", false) to "Cannot locate source JAR on disk for plugin 'x'.",
            GuardedReloader(File(dir, "gone.jar"), enabled = false).reload("x", false) to "Source JAR does not exist on disk:",
            GuardedReloader(jar, enabled = false).reload("x", false) to "failed to enable",
            GuardedReloader(jar, unloadError = RuntimeException(IllegalStateException("stuck"))).reload("x", false)
                to "Failed to reload 'x' (IllegalStateException: stuck).",
        )
        cases.forEach { (outcome, expected) -> assertTrue(!outcome.success && expected in outcome.message, outcome.message) }
        // The failed enable still reports the JAR it was loaded from.
        assertEquals(jar, cases[3].first.sourceJar)
    }
}
