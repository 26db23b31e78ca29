/*
 * What an executor and a suggester are handed: the sender and the values parsed so far.
 */
package melnovia.common.platform.command.component

import melnovia.common.platform.command.CommandContext

class ExecuteContext<T>(val sender: T, val ctx: CommandContext<T>)

/** [sender] is null when completion is asked for without one. */
class SuggestContext<T>(val sender: T?, val ctx: CommandContext<T>)
