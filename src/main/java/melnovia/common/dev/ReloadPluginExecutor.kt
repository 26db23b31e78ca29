/*
 * Turns a parsed `reload` invocation into a call to DevCommandDispatcher.reloadPlatformPlugin,
 * deriving a force switch from the free-form flags argument.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.CommandArg
import melnovia.common.platform.command.component.ExecuteContext

/** Executor for `reload <plugin> [--force|-f]`. */
internal class ReloadPluginExecutor(
    private val flags: CommandArg.Optional<String>,
    private val reloader: DevPluginReloader,
    private val plugin: CommandArg.Required<String>
) :
    (ExecuteContext<ProxyCommandSender>) -> Unit {
    override fun invoke(exec: ExecuteContext<ProxyCommandSender>) {
        // A missing flags argument becomes an empty string, which splits into one empty token, so
        // force ends up false.
        val flagsRaw = exec.ctx[flags] ?: ""
        // Tokens are split on single spaces and compared case-insensitively; for example, "x -F"
        // gives force = true.
        val force = flagsRaw.split(' ').any { it.equals("--force", ignoreCase = true) || it.equals("-f", ignoreCase = true) }
        DevCommandDispatcher.reloadPlatformPlugin(exec.sender, reloader, exec.ctx[plugin], force)
    }
}
