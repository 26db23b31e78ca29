/*
 * Runs the reload command by fetching the active light plugin containers, then either warns the
 * sender that none exist or hands them to DevCommandDispatcher with the parsed target and
 * container.
 */
package melnovia.common.dev

import melnovia.common.light.LightPluginContainer
import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.CommandArg
import melnovia.common.platform.command.component.ExecuteContext

internal class ReloadExec(
    val target: CommandArg.Required<String>,
    val container: CommandArg.Optional<String>
) : (ExecuteContext<ProxyCommandSender>) -> Unit {

    override fun invoke(exec: ExecuteContext<ProxyCommandSender>) {
        val containers = LightPluginContainer.activeContainers()
        // With no containers there is nothing to reload, so the dispatcher is never called in that
        // case.
        if (containers.isEmpty()) {
            exec.sender.sendMessage("§e[MelnoVia] No active LightPluginContainer registered.")
        } else {
            DevCommandDispatcher.reloadLightPlugin(
                containers,
                exec.ctx[target],
                exec.ctx[container],
                exec.sender
            )
        }
    }
}
