/*
 * Handles loading a light plugin from a command: after confirming some container is active, it
 * passes the active containers, the required jar argument, the optional container argument and the
 * sender to DevCommandDispatcher.loadLightPlugin.
 */
package melnovia.common.dev

import melnovia.common.light.LightPluginContainer
import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.CommandArg
import melnovia.common.platform.command.component.ExecuteContext

/**
 * Executor that loads the light plugin named by `<jar>`, optionally into `<container>`.
 * Captures both parsed args and hands off to [DevCommandDispatcher.loadLightPlugin].
 */
internal class LoadLightPluginExecutor(
    private val jar: CommandArg.Required<String>,
    private val container: CommandArg.Optional<String>
) :
    (ExecuteContext<ProxyCommandSender>) -> Unit {
    override fun invoke(exec: ExecuteContext<ProxyCommandSender>) {
        val containers = LightPluginContainer.activeContainers()
        // The empty check runs before any argument is read, so with no containers the sender only
        // gets a notice and nothing is loaded.
        if (containers.isEmpty()) {
            exec.sender.sendMessage("§e[MelnoVia] No active LightPluginContainer registered.")
            return
        }
        DevCommandDispatcher.loadLightPlugin(containers, exec.ctx[jar], exec.ctx[container], exec.sender)
    }
}
