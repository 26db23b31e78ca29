/*
 * The values a dispatch or a completion has parsed so far, read by argument name or by the handle
 * that arg() or optionalArg() returned.
 */
package melnovia.common.platform.command

import melnovia.common.platform.command.component.CommandArg

class CommandContext<T>(internal val values: Map<String, String>) {

    /** The word typed for the dynamic or argument [name]; it must have been parsed. */
    operator fun get(name: String): String = values[name] ?: error("Argument '$name' was not parsed")

    operator fun get(arg: CommandArg.Required<String>): String = get(arg.name)

    /** Null when the optional argument was not typed. */
    operator fun get(arg: CommandArg.Optional<String>): String? = values[arg.name]
}
