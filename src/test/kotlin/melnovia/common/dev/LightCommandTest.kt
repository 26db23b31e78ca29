/*
 * Drives the `light` subcommands of DevCommandDispatcher (list, load, reload, unload and
 * completion) against real LightPluginContainer instances over temporary folders, using JARs
 * compiled by buildJar. LightPluginContainer.open registers containers process-wide, so
 * closeContainers closes every active container and detaches the host after each test. Replies are
 * captured by RecordingSender and compared with their colour prefixes: §a for success, §c for
 * errors, §e for notices and warnings, and §b for headers. The last test checks
 * ClassLoaderRegistry pinning on its own.
 */
package melnovia.common.dev

import java.io.Closeable
import java.io.File
import melnovia.boot.ClassLoaderRegistry
import melnovia.common.light.LightPluginContainer
import melnovia.common.runtime.PluginContext
import melnovia.common.runtime.kernel.KernelHooks
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class LightCommandTest {

    @TempDir
    lateinit var dir: File

    @AfterEach
    fun closeContainers() {
        // Containers left open would make the dispatcher in the next test see several containers
        // and refuse commands that name none.
        LightPluginContainer.activeContainers().forEach { it.close() }
        // The host is detached after every test because light list reports the kernel host in the
        // header of a kernel-managed container.
        KernelHooks.detach(host)
    }

    private val host = PluginContext("Host", "1")

    private fun folder(name: String) = File(dir, name).apply { mkdirs() }

    /**
     * Writes <id>.jar with a compiled class Main_<id> and a descriptor naming id, version and
     * main. Passing another main, such as NoSuchMain, gives a descriptor whose class is not in the
     * JAR. Calling it again with the same id overwrites the file, which is how version 2 is
     * swapped in.
     */
    private fun lightJar(folder: File, id: String, version: String = "1", main: String = "Main_$id") =
        buildJar(File(folder, "$id.jar"), "Main_$id", mapOf(LightPluginContainer.DESCRIPTOR to properties("id" to id, "version" to version, "main" to main)))

    /**
     * Runs the words through the dispatcher with no reloader and returns every message sent, in
     * order.
     */
    private fun run(vararg words: String) = RecordingSender().also { DevCommandDispatcher.execute(words.toList(), it) }.messages

    @Test
    fun `light list shows each container's plugins`() {
        // Only c1 is opened kernel-managed, and only its header names the host in the expected
        // output; c2's header shows no host.
        val c1 = LightPluginContainer.open("c1", folder("c1"), kernelManaged = true)
        c1.load(lightJar(folder("c1"), "a"))
        KernelHooks.attach(host)
        // The header count is the number of loaded plugins, followed by one line per plugin as id
        // and version.
        assertEquals(listOf("§b[MelnoVia] LightPlugins in c1 (host=Host) (1):", "§7 - a v1"), run("light", "list"))
        LightPluginContainer.open("c2", folder("c2"))
        assertEquals(listOf("§b[MelnoVia] LightPlugins in c1 (host=Host) (1):", "§7 - a v1", "§b[MelnoVia] LightPlugins in c2 (0):"), run("light", "list"))
        // Naming a container as the last word limits the listing to that container.
        assertEquals(listOf("§b[MelnoVia] LightPlugins in c2 (0):"), run("light", "list", "c2"))
    }

    @Test
    fun `light load, reload and unload`() {
        val c1 = LightPluginContainer.open("c1", folder("c1"))
        // The JAR is only written here. The load command finds it by file name in the single open
        // container, as the reply "from a.jar into c1" shows.
        lightJar(folder("c1"), "a")
        assertEquals(listOf("§a[MelnoVia] Loaded light plugin 'a' v1 from a.jar into c1."), run("light", "load", "a.jar"))
        // This overwrites a.jar with version 2 while version 1 is still loaded, so the reply can
        // only name v2 if reload reads the file again.
        lightJar(folder("c1"), "a", version = "2")
        assertTrue(run("light", "reload", "a").single().contains("'a' v2"))
        assertEquals("2", c1.get("a")?.version)
        assertEquals(listOf("§a[MelnoVia] Unloaded light plugin 'a' from c1."), run("light", "unload", "a"))
        assertNull(c1.get("a"))
    }

    @Test
    fun `light reload --all counts the failures`() {
        val c1 = LightPluginContainer.open("c1", folder("c1"))
        c1.load(lightJar(folder("c1"), "a"))
        // b is loaded and then its JAR is deleted, so reloading b has no source file. The summary
        // counts 1 of 2 reloaded with 1 failed, followed by one §c line naming b.jar.
        c1.load(lightJar(folder("c1"), "b")).also { File(folder("c1"), "b.jar").delete() }
        val messages = run("light", "reload", "--all")
        assertEquals("§a[MelnoVia] Reloaded 1/2 light plugin(s) in c1 (1 failed).", messages[0])
        assertTrue(messages[1].startsWith("§c") && "b.jar" in messages[1])
        assertEquals(2, messages.size)
    }

    @Test
    fun `the dispatcher refuses what it cannot resolve`() {
        // With no container open, the reply is an §e notice rather than a §c error.
        assertEquals(listOf("§e[MelnoVia] No active LightPluginContainer registered."), run("light", "unload", "a"))
        val c1 = LightPluginContainer.open("c1", folder("c1"))
        val c2 = LightPluginContainer.open("c2", folder("c2"))
        // With two containers open and none named, load cannot pick one, so the error lists both
        // ids.
        assertEquals(listOf("§c[MelnoVia] Multiple light plugin containers active (c1, c2); specify [container]."), run("light", "load", "a.jar"))
        c1.load(lightJar(folder("c1"), "a"))
        c2.load(lightJar(folder("c2"), "a"))
        // The same id exists in both containers, so a command without a container is refused. Once
        // c2's copy is unloaded, the bare unload at the end resolves to c1 alone.
        assertEquals(listOf("§c[MelnoVia] LightPlugin 'a' exists in multiple containers (c1, c2); specify [container]."), run("light", "reload", "a"))
        assertEquals(listOf("§c[MelnoVia] LightPlugin container 'nope' not found."), run("light", "unload", "a", "nope"))
        assertTrue(run("light", "unload", "a", "c2").single().startsWith("§a"))
        assertTrue(run("light", "unload", "a").single().startsWith("§a"))
    }

    @Test
    fun `a failed load or unload names its cause and leaves the container as it was`() {
        val home = folder("c1")
        val c1 = LightPluginContainer.open("c1", home)
        c1.load(lightJar(home, "a"))
        // Each pair holds a result and text its message must contain: a missing file, a JAR with
        // no descriptor, a descriptor whose main class is absent, a second load of a loaded id,
        // and an unload of an id never loaded.
        val failures = listOf(
            c1.load(File("missing.jar")) to "missing.jar",
            c1.load(buildJar(File(home, "plain.jar"), "Plain", emptyMap())) to "plain.jar",
            c1.load(lightJar(home, "broken", main = "NoSuchMain")) to "NoSuchMain",
            c1.load(File(home, "a.jar")) to "'a' is already loaded",
            c1.unload("b") to "'b' is not loaded",
        )
        failures.forEach { (result, named) -> assertFalse(result.success); assertTrue(named in result.message, result.message) }
        // After all five failures, only the plugin loaded first remains.
        assertEquals(listOf("a"), c1.list().map { it.id })
    }

    @Test
    fun `completion offers jar names, ids and container ids`() {
        val c1 = LightPluginContainer.open("c1", folder("c1"))
        LightPluginContainer.open("c2", folder("c2"))
        c1.load(lightJar(folder("c1"), "b"))
        lightJar(folder("c2"), "a")
        // Load candidates are the .jar files across both container folders, sorted, whether loaded
        // or not: b.jar is loaded in c1, while a.jar is only written into c2.
        assertEquals(listOf("a.jar", "b.jar"), DevCommandDispatcher.complete(listOf("light", "load", "")))
        // Reload offers --all ahead of the loaded ids; a, never loaded, is not offered.
        assertEquals(listOf("--all", "b"), DevCommandDispatcher.complete(listOf("light", "reload", "")))
        assertEquals(listOf("b"), DevCommandDispatcher.complete(listOf("light", "unload", "")))
        // The word after a plugin id completes to container ids.
        assertEquals(listOf("c1", "c2"), DevCommandDispatcher.complete(listOf("light", "unload", "b", "")))
        // The prefix C2 still matches c2, so container completion ignores case.
        assertEquals(listOf("c2"), DevCommandDispatcher.complete(listOf("light", "list", "C2")))
    }

    @Test
    fun `a released loader stays open until its last pin goes`() {
        // A parentless loader that records whether close was called, so the test can see when the
        // registry closes it.
        class Loader : ClassLoader(null), Closeable {
            var closed = false
            override fun close() { closed = true }
        }
        val pinned = Loader().also { ClassLoaderRegistry.register("melnovia:test/a", it) }
        val other = Loader().also { ClassLoaderRegistry.register("other:b", it) }
        // Both pins cover melnovia:test/a through the melnovia: prefix, while other:b falls
        // outside the prefix.
        val first = ClassLoaderRegistry.pinAll("melnovia:", "one")
        val second = ClassLoaderRegistry.pinAll("melnovia:", "two")
        ClassLoaderRegistry.release("melnovia:test/a")
        ClassLoaderRegistry.release("other:b")
        // other:b has no pin, so its release closes it at once.
        assertTrue(other.closed)
        first.close()
        // The released loader waits for every pin; closing only the first leaves it open until the
        // second closes.
        assertFalse(pinned.closed)
        second.close()
        assertTrue(pinned.closed)
    }
}
