/*
 * The root of a command tree: walks the typed words from the root to an executor, or to the
 * incorrect-command or incorrect-sender handler, and completes the last word.
 */
package melnovia.common.platform.command.component

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.CommandContext

class CommandBase : CommandComponent() {

    private var incorrectCommand: (ProxyCommandSender, CommandContext<ProxyCommandSender>, Int, Int) -> Unit = { _, _, _, _ -> }
    private var incorrectSender: (ProxyCommandSender, CommandContext<ProxyCommandSender>) -> Unit = { _, _ -> }

    /**
     * Called when the words reach no executor, with the index of the word where it stopped and
     * the state: [STATE_MISSING] when words are missing there, [STATE_UNKNOWN] when it matches nothing.
     */
    fun incorrectCommand(handler: (sender: ProxyCommandSender, ctx: CommandContext<ProxyCommandSender>, index: Int, state: Int) -> Unit) {
        incorrectCommand = handler
    }

    /** Called when the executor reached does not take this kind of sender. */
    fun incorrectSender(handler: (sender: ProxyCommandSender, ctx: CommandContext<ProxyCommandSender>) -> Unit) {
        incorrectSender = handler
    }

    /**
     * A literal matches its name, case ignored; a dynamic or argument takes the word, and the last
     * of a chain, with nothing declared after it, takes the rest of the words joined by spaces.
     */
    @Suppress("UNUSED_PARAMETER")
    fun dispatch(sender: ProxyCommandSender, args: Array<String>, label: String) {
        val values = HashMap<String, String>()
        val ctx = CommandContext<ProxyCommandSender>(values)
        var node: CommandComponent = this
        var index = 0
        fun take(rest: Boolean) = if (rest) args.drop(index).joinToString(" ") else args[index]
        while (index < args.size) {
            val literal = node.literals.firstOrNull { it.name.equals(args[index], ignoreCase = true) }
            if (literal != null) {
                node = literal
                index++
                continue
            }
            if (node.args.isNotEmpty()) break
            val dynamic = node.dynamics.firstOrNull { it.accepts(take(it.isLeaf), sender, ctx) }
                ?: return incorrectCommand(sender, ctx, index, STATE_UNKNOWN)
            values[dynamic.name] = take(dynamic.isLeaf)
            index = if (dynamic.isLeaf) args.size else index + 1
            node = dynamic
        }
        for ((k, arg) in node.args.withIndex()) {
            if (index >= args.size) {
                if (arg.optional) continue
                return incorrectCommand(sender, ctx, index, STATE_MISSING)
            }
            val rest = k == node.args.lastIndex
            if (!arg.accepts(take(rest), sender, ctx)) return incorrectCommand(sender, ctx, index, STATE_UNKNOWN)
            values[arg.name] = take(rest)
            index = if (rest) args.size else index + 1
        }
        val executor = node.executor ?: return incorrectCommand(sender, ctx, index, STATE_MISSING)
        if (!executor.run(sender, ctx)) incorrectSender(sender, ctx)
    }

    /**
     * The candidates for the last word (which may be empty): the names of the literals there that
     * are not hidden and the suggestions of the dynamic or argument there, keeping those that start
     * with what is typed.
     */
    @Suppress("UNUSED_PARAMETER")
    fun complete(args: Array<String>, label: String = "", sender: ProxyCommandSender? = null): List<String> {
        val words = if (args.isEmpty()) arrayOf("") else args
        val values = HashMap<String, String>()
        val ctx = CommandContext<ProxyCommandSender>(values)
        var node: CommandComponent = this
        var index = 0
        while (index < words.lastIndex) {
            val literal = node.literals.firstOrNull { it.name.equals(words[index], ignoreCase = true) }
            if (literal == null && node.args.isNotEmpty()) break
            node = literal
                ?: node.dynamics.firstOrNull { it.accepts(words[index], sender, ctx) }
                    ?.also { values[it.name] = words[index] }
                ?: return emptyList()
            index++
        }
        val candidates = if (node.args.isNotEmpty()) {
            node.args.zip(words.drop(index).dropLast(1)).forEach { (arg, word) -> values[arg.name] = word }
            node.args.getOrNull(words.lastIndex - index)?.suggestions(sender, ctx).orEmpty()
        } else {
            node.literals.filterNot { it.hidden }.map { it.name } + node.dynamics.flatMap { it.suggestions(sender, ctx) }
        }
        return candidates.filter { it.startsWith(words.last(), ignoreCase = true) }
    }

    companion object {
        const val STATE_MISSING = 0
        const val STATE_UNKNOWN = 1
    }
}
