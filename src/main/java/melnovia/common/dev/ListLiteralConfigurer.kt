/*
 * Binds the `list` literal to ListPluginsExecuteHandler, so running that subcommand hands the sender
 * directly to it.
 */
package melnovia.common.dev

import melnovia.common.platform.command.component.CommandComponentLiteral

/** Configures the `list` literal. */
internal object ListLiteralConfigurer : (CommandComponentLiteral) -> Unit {
    override fun invoke(literal: CommandComponentLiteral) {
        literal.execSender(ListPluginsExecuteHandler)
    }
}
