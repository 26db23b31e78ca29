/*
 * Stateless handler for `dev list` that forwards the executing sender to listActivePlugins.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.ExecuteContext

/**
 * It holds no state, so one shared instance serves every tree that is built.
 */
internal object ListPluginsExecuteHandler : (ExecuteContext<ProxyCommandSender>) -> Unit {

    override fun invoke(exec: ExecuteContext<ProxyCommandSender>) {
        DevCommandDispatcher.listActivePlugins(exec.sender)
    }
}
