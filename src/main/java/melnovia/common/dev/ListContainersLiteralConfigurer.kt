/*
 * Sets up the container listing subcommand by registering an optional container argument, then
 * binding an executor that holds that argument's handle.
 */
package melnovia.common.dev

import melnovia.common.platform.command.component.CommandComponentLiteral

/** Adds an optional `<container>` arg and dispatches to [ListContainersExecutor]. */
internal object ListContainersLiteralConfigurer : (CommandComponentLiteral) -> Unit {
    override fun invoke(literal: CommandComponentLiteral) {
        // The returned handle must reach the executor, since it is the key used to read the parsed
        // value.
        val container = literal.optionalArg("container", configuration = ContainerArgConfigurer)
        literal.execSender(ListContainersExecutor(container))
    }
}
