/*
 * Builds the dev command tree as a function over CommandBase. Each invocation fetches the reloader
 * once and passes it to the fallback handlers, the sender handler and the dev literal. The light
 * subtree's list, load, reload and unload branches are built without it.
 */
package melnovia.common.dev

import melnovia.common.platform.command.component.CommandBase

internal class DevCommandBuilderLambda(
    private val reloaderProvider: () -> DevPluginReloader?,
    private val platformName: String,
) : (CommandBase) -> Unit {

    override fun invoke(commandBase: CommandBase) {
        // The reloader may be null. Every branch below shares this single value.
        val reloader = reloaderProvider()
        commandBase.incorrectCommand(IncorrectCommandHandler(reloader))
        commandBase.incorrectSender(IncorrectSenderHandler(reloader))
        commandBase.execSender(ExecSenderHandler(reloader))
        commandBase.literal("dev") {
            DevLiteralHandler(reloader, platformName)(this)
        }
        commandBase.literal("light") {
            literal("list") { ListLiteralHandler(this) }
            literal("load") { LoadLiteralHandler(this) }
            literal("reload") { ReloadLiteralHandler(this) }
            literal("unload") {
                val id = arg(
                    name = "id",
                    onTab = IdArgumentHandler,
                )
                val container = optionalArg(
                    name = "container",
                    onTab = ContainerArgumentHandler,
                )
                // The executor receives the argument handles declared above, where id is required
                // and container is optional.
                execSender(UnloadExecutor(id, container))
            }
        }
    }
}
