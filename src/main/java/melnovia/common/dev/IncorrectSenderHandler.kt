/*
 * Adapts sendUsage to the two-argument incorrect-sender callback, ignoring the command context.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.CommandContext

internal class IncorrectSenderHandler(private val reloader: DevPluginReloader?) : (ProxyCommandSender, CommandContext<ProxyCommandSender>) -> Unit {

    override fun invoke(sender: ProxyCommandSender, context: CommandContext<ProxyCommandSender>) {
        // The reloader is checked only for null, to match the registered tree.
        DevCommandDispatcher.sendUsage(sender, reloader != null)
    }
}
