/*
 * Builds the load subcommand by declaring a required jar argument and an optional container
 * argument, then hands both argument handles to LoadLightPluginExecutor, which runs for the sender.
 */
package melnovia.common.dev

import melnovia.common.platform.command.component.CommandArg
import melnovia.common.platform.command.component.CommandComponentLiteral

internal object LoadLiteralBuilder : (CommandComponentLiteral) -> Unit {

    override fun invoke(literal: CommandComponentLiteral) {
        val jar: CommandArg.Required<String> = literal.arg("jar") { JarArgBuilder(this) }
        val container: CommandArg.Optional<String> = literal.optionalArg("container") { LoadContainerArgBuilder(this) }
        // The handles are created first because the executor keeps them to read the parsed values
        // later.
        literal.execSender(LoadLightPluginExecutor(jar, container))
    }
}
