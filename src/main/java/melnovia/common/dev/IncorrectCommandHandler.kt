/*
 * Adapts sendUsage to the four-argument incorrect-command callback, ignoring the context, index
 * and state it receives.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.CommandContext

internal class IncorrectCommandHandler(private val reloader: DevPluginReloader?) : (ProxyCommandSender, CommandContext<ProxyCommandSender>, Int, Int) -> Unit {

    override fun invoke(
            sender: ProxyCommandSender,
            context: CommandContext<ProxyCommandSender>,
            index: Int,
            state: Int
    ) {
        // Only whether a reloader exists matters here; it decides whether the reload line is
        // shown.
        DevCommandDispatcher.sendUsage(sender, reloader != null)
    }
}
