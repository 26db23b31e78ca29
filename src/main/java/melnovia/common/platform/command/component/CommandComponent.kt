/*
 * A node of a command tree. Its children are literals (a fixed word) and dynamics (any word, or
 * one among their suggestions), and it may declare positional arguments in order; the executor
 * set on it runs when the typed words end at it.
 */
package melnovia.common.platform.command.component

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.CommandContext

abstract class CommandComponent {

    internal val literals = mutableListOf<CommandComponentLiteral>()
    internal val dynamics = mutableListOf<CommandComponentDynamic>()
    internal val args = mutableListOf<CommandComponentDynamic>()
    internal var executor: Executor<*>? = null

    /** Nothing is declared after this node, so as a dynamic it takes the rest of the words. */
    internal val isLeaf: Boolean get() = literals.isEmpty() && dynamics.isEmpty() && args.isEmpty()

    /** A child matched by [name], case ignored; a [hidden] one is left out of completion. */
    fun literal(name: String, hidden: Boolean = false, literal: CommandComponentLiteral.() -> Unit): CommandComponentLiteral =
        CommandComponentLiteral(name, hidden).also { literals += it }.apply(literal)

    /** A child that takes one word as the value [name]. */
    fun dynamic(name: String, dynamic: CommandComponentDynamic.() -> Unit): CommandComponentDynamic =
        CommandComponentDynamic(name).also { dynamics += it }.apply(dynamic)

    /** Declares the next positional argument; the executor runs only when it is typed. */
    fun arg(name: String, configuration: CommandComponentDynamic.() -> Unit): CommandArg.Required<String> {
        args += CommandComponentDynamic(name).apply(configuration)
        return CommandArg.Required(name)
    }

    /** Declares the next positional argument, which reads as null when it is not typed. */
    fun optionalArg(name: String, configuration: CommandComponentDynamic.() -> Unit): CommandArg.Optional<String> {
        args += CommandComponentDynamic(name, optional = true).apply(configuration)
        return CommandArg.Optional(name)
    }

    /** Sets the executor for senders of type [T]; any other sender reaches the incorrect-sender handler. */
    inline fun <reified T> exec(noinline executor: ExecuteContext<T>.() -> Unit) {
        setExecutor(T::class.java, executor)
    }

    fun execSender(executor: ExecuteContext<ProxyCommandSender>.() -> Unit) {
        exec(executor)
    }

    @PublishedApi
    internal fun <T> setExecutor(type: Class<T>, executor: ExecuteContext<T>.() -> Unit) {
        this.executor = Executor(type, executor)
    }

    internal class Executor<T>(private val type: Class<T>, private val executor: ExecuteContext<T>.() -> Unit) {

        /** False, without running, when [sender] is not a [T]. */
        @Suppress("UNCHECKED_CAST")
        fun run(sender: Any, ctx: CommandContext<*>): Boolean {
            if (!type.isInstance(sender)) return false
            ExecuteContext(type.cast(sender), ctx as CommandContext<T>).executor()
            return true
        }
    }
}

class CommandComponentLiteral internal constructor(val name: String, internal val hidden: Boolean) : CommandComponent()

class CommandComponentDynamic internal constructor(val name: String, internal val optional: Boolean = false) : CommandComponent() {

    internal var suggester: ((SuggestContext<ProxyCommandSender>) -> List<String>?)? = null
    internal var uncheck = true

    /**
     * Completion offers [suggest]'s words; unless [uncheck], only one of them is accepted when
     * the command runs.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> suggestion(uncheck: Boolean = false, suggest: (sender: T?, ctx: CommandContext<T>) -> List<String>?) {
        this.uncheck = uncheck
        suggester = { suggest(it.sender as T?, it.ctx as CommandContext<T>) }
    }

    internal fun suggestions(sender: ProxyCommandSender?, ctx: CommandContext<ProxyCommandSender>): List<String> =
        suggester?.invoke(SuggestContext(sender, ctx)).orEmpty()

    internal fun accepts(word: String, sender: ProxyCommandSender?, ctx: CommandContext<ProxyCommandSender>): Boolean =
        uncheck || suggester == null || word in suggestions(sender, ctx)
}
