/*
 * Builds the reload subcommand from a required target argument and an optional container argument,
 * each completed by its own builder, and runs ReloadExec for the sender.
 */
package melnovia.common.dev

import melnovia.common.platform.command.component.CommandArg
import melnovia.common.platform.command.component.CommandComponentLiteral

internal object ReloadLiteralBuilder : (CommandComponentLiteral) -> Unit {

    override fun invoke(literal: CommandComponentLiteral) {
        val target: CommandArg.Required<String> = literal.arg("target") { ReloadTargetArgBuilder(this) }
        val container: CommandArg.Optional<String> = literal.optionalArg("container") { ReloadContainerArgBuilder(this) }
        // ReloadExec keeps both handles so it can look up the parsed values when the command runs.
        literal.execSender(ReloadExec(target, container))
    }
}
