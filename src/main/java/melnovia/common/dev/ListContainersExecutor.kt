/*
 * Runs the container listing: it checks that at least one light-plugin container is active, then
 * forwards the containers, the optional container id and the sender to
 * DevCommandDispatcher.listLightPlugins.
 */
package melnovia.common.dev

import melnovia.common.light.LightPluginContainer
import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.CommandArg
import melnovia.common.platform.command.component.ExecuteContext

/** Executor that captures the parsed `<container>` arg and runs `listLightPlugins`. */
internal class ListContainersExecutor(private val container: CommandArg.Optional<String>) :
    (ExecuteContext<ProxyCommandSender>) -> Unit {
    override fun invoke(exec: ExecuteContext<ProxyCommandSender>) {
        val containers = LightPluginContainer.activeContainers()
        // With no active containers, the sender gets a notice and the dispatcher is never called.
        if (containers.isEmpty()) {
            exec.sender.sendMessage("§e[MelnoVia] No active LightPluginContainer registered.")
            return
        }
        DevCommandDispatcher.listLightPlugins(containers, exec.ctx[container], exec.sender)
    }
}
