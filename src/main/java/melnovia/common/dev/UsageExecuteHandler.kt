/*
 * Runs when the root command is executed with no subcommand, printing usage to the executing
 * sender.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.ExecuteContext

internal class UsageExecuteHandler(private val reloader: DevPluginReloader?) : (ExecuteContext<ProxyCommandSender>) -> Unit {

    override fun invoke(exec: ExecuteContext<ProxyCommandSender>) {
        DevCommandDispatcher.sendUsage(exec.sender, reloader != null)
    }
}
