/*
 * Checks that attaching plugin contexts to the kernel registers a `taboo` command with the command
 * service, with the first attached context as its host. When the host detaches, the host passes to
 * the next attached context, and the command is removed once no context is attached. The command
 * service is registered under the PlatformCommand class name before any attach, and the finally
 * block puts global state back for the next test. A second test expects no reloader for an empty
 * or unknown platform id.
 */
package melnovia.common.dev

import consoleserver.ConsoleCommandService
import melnovia.common.platform.PlatformFactory
import melnovia.common.platform.service.PlatformCommand
import melnovia.common.runtime.PluginContext
import melnovia.common.runtime.kernel.KernelHooks
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Test

class KernelTest {

    @Test
    fun `the taboo command follows the kernel's host`() {
        val service = ConsoleCommandService()
        PlatformFactory.registerService(PlatformCommand::class.java.name, service)
        val alpha = PluginContext("Alpha", "1.0")
        val beta = PluginContext("Beta", "2.0")
        try {
            KernelHooks.attach(alpha)
            // Right after the first attach, the registered command's host context is alpha itself,
            // the same instance.
            assertSame(alpha, service.commands["taboo"]?.hostContext)
            KernelHooks.attach(beta)
            val sender = RecordingSender()
            service.execute(sender, "taboo dev list")
            // Alpha is tagged [HOST] because it attached first, and the count of 2 covers both
            // attached contexts.
            assertEquals(listOf("§b[MelnoVia] Active shared-runtime plugins (2):", "§7 - Alpha v1.0 [HOST]", "§7 - Beta v2.0"), sender.messages)
            KernelHooks.detach(alpha)
            assertSame(beta, service.commands["taboo"]?.hostContext)
            KernelHooks.detach(beta)
            // With the last context detached, the service is expected to hold no command at all.
            assertEquals(emptyMap<String, Any>(), service.commands)
        } finally {
            // These repeat the detaches above so that a context left attached by a failed
            // assertion is removed before the next test runs.
            KernelHooks.detach(alpha)
            KernelHooks.detach(beta)
            PlatformFactory.unregisterService(PlatformCommand::class.java.name)
        }
    }

    @Test
    fun `no reloader for an empty or unknown platform`() {
        assertNull(DevCommandKernelHook.resolveReloader(""))
        assertNull(DevCommandKernelHook.resolveReloader("nowhere"))
    }
}
