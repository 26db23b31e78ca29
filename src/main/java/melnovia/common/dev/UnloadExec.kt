/*
 * Runs the unload command by fetching the active light plugin containers, then either warns the
 * sender that none exist or passes them, with the parsed id and optional container, to
 * DevCommandDispatcher.unloadLightPlugin.
 */
package melnovia.common.dev

import melnovia.common.light.LightPluginContainer
import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.CommandArg
import melnovia.common.platform.command.component.ExecuteContext

internal class UnloadExec(
    val id: CommandArg.Required<String>,
    val container: CommandArg.Optional<String>
) : (ExecuteContext<ProxyCommandSender>) -> Unit {

    override fun invoke(exec: ExecuteContext<ProxyCommandSender>) {
        val containers = LightPluginContainer.activeContainers()
        // An empty container list stops here, so unloadLightPlugin only ever receives a non-empty
        // list.
        if (containers.isEmpty()) {
            exec.sender.sendMessage("§e[MelnoVia] No active LightPluginContainer registered.")
        } else {
            DevCommandDispatcher.unloadLightPlugin(
                containers,
                exec.ctx[id],
                exec.ctx[container],
                exec.sender
            )
        }
    }
}
