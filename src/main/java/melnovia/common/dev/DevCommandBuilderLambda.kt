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
        commandBase.execSender(UsageExecuteHandler(reloader))
        commandBase.literal("dev") {
            ListAndReloadLiteralsConfigurer(reloader, platformName)(this)
        }
        commandBase.literal("light") {
            literal("list") { ListContainersLiteralConfigurer(this) }
            literal("load") { LoadLiteralBuilder(this) }
            literal("reload") { ReloadLiteralBuilder(this) }
            literal("unload") {
                val id = arg(
                    name = "id",
                    configuration = UnloadIdArgBuilder,
                )
                val container = optionalArg(
                    name = "container",
                    configuration = UnloadContainerArgBuilder,
                )
                // The executor receives the argument handles declared above, where id is required
                // and container is optional.
                execSender(UnloadExec(id, container))
            }
        }
    }
}
