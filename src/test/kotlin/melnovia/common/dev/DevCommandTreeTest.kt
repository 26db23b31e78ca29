/*
 * Drives the dev command tree through DevCommandDispatcher and checks what a RecordingSender
 * receives. The tests cover four things: the usage text, reloading through a fake reloader,
 * completion, and refusing a sender who lacks the permission. Commands and completions go through
 * the dispatcher directly, except in the permission test, which registers the command on a
 * ConsoleCommandService placed in the shared PlatformFactory.
 */
package melnovia.common.dev

import consoleserver.ConsoleCommandService
import melnovia.common.platform.PlatformFactory
import melnovia.common.platform.service.PlatformCommand
import melnovia.common.runtime.PluginContext
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class DevCommandTreeTest {

    /**
     * Records each reload request as a (plugin name, force) pair and always answers with success
     * plus one warning, so tests can check both what was passed in and how the outcome is printed.
     */
    private class FakeReloader : DevPluginReloader {
        val calls = mutableListOf<Pair<String, Boolean>>()

        override fun platformId() = "fake"

        override fun listPluginNames() = listOf("Foo", "Bar")

        override fun reload(pluginName: String, force: Boolean): DevReloadOutcome {
            calls += pluginName to force
            return DevReloadOutcome(true, pluginName, "done", warnings = listOf("careful"))
        }
    }

    /**
     * Gives each call a fresh RecordingSender; the "Bukkit" platform name is what the
     * not-supported message is expected to contain.
     */
    private fun run(vararg words: String, reloader: DevPluginReloader? = null) =
        RecordingSender().also { DevCommandDispatcher.execute(words.toList(), it, reloader, "Bukkit") }.messages

    @Test
    fun `bare and wrong commands print the usage, with the reload line only when a reloader is given`() {
        val bare = run()
        assertEquals("§b[MelnoVia] Usage:", bare.first())
        assertTrue(bare.none { "dev reload" in it })
        assertEquals(bare, run("dev"))
        val wrong = run("light", "nope", reloader = FakeReloader())
        // Exactly one extra line appears when a reloader is given: the reload usage line.
        assertEquals(bare.size + 1, wrong.size)
        assertTrue(wrong.any { "dev reload <plugin> [--force]" in it })
        assertTrue(run("light", "unload", reloader = FakeReloader()).first().endsWith("Usage:"))
    }

    @Test
    fun `dev reload without a reloader says it is not supported`() {
        val messages = run("dev", "reload")
        assertEquals(1, messages.size)
        assertTrue("not supported on Bukkit" in messages[0])
    }

    @Test
    fun `dev reload hands the plugin and the force flag to the reloader`() {
        val reloader = FakeReloader()
        // The trailing "x" and "-F" still yield force = true for Foo, and the warning line is
        // printed before the result line.
        assertEquals(listOf("§e[MelnoVia] Warning: careful", "§a[MelnoVia] done"), run("dev", "reload", "Foo", "x", "-F", reloader = reloader))
        run("dev", "reload", "Bar", reloader = reloader)
        assertEquals(listOf("Foo" to true, "Bar" to false), reloader.calls)
    }

    @Test
    fun `completion covers the dev branch and hides reload without a reloader`() {
        assertEquals(listOf("dev", "light"), DevCommandDispatcher.complete(listOf()))
        assertEquals(listOf("list"), DevCommandDispatcher.complete(listOf("dev", "")))
        // Uppercase "DEV" still completes, because literals match with case ignored.
        assertEquals(listOf("list", "reload"), DevCommandDispatcher.complete(listOf("DEV", ""), FakeReloader()))
        // The reloader lists Foo before Bar, but completion is expected to return them as Bar,
        // Foo.
        assertEquals(listOf("Bar", "Foo"), DevCommandDispatcher.complete(listOf("dev", "reload", ""), FakeReloader()))
        assertEquals(listOf("--force"), DevCommandDispatcher.complete(listOf("dev", "reload", "Foo", "--"), FakeReloader()))
    }

    @Test
    fun `a sender without the permission is refused`() {
        val service = ConsoleCommandService()
        PlatformFactory.registerService(PlatformCommand::class.java.name, service)
        try {
            DevCommandKernelHook.registerOn(PluginContext("Host", "1"))
            val outsider = RecordingSender(isOp = false)
            // A refused sender still counts as handled (execute returns true), yet the only
            // message it gets is the denial.
            assertTrue(service.execute(outsider, "taboo dev list"))
            assertEquals(listOf("§c[MelnoVia] Permission denied (melnovia.dev)."), outsider.messages)
            assertEquals(emptyList<String>(), service.complete(outsider, "taboo d"))
            val op = RecordingSender()
            service.execute(op, "/taboo dev list")
            assertTrue(op.messages[0].startsWith("§b[MelnoVia] Active shared-runtime plugins"))
        } finally {
            // Removing the service in finally keeps this global registration from leaking into
            // other tests.
            PlatformFactory.unregisterService(PlatformCommand::class.java.name)
        }
    }
}
