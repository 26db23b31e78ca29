/*
 * Registers the `list` and `reload` subliterals under the given parent literal, passing the
 * reloader and platform name down to the reload configuration.
 */
package melnovia.common.dev

import melnovia.common.platform.command.component.CommandComponentLiteral

/**
 * Registers two literals:
 *  - `list`
 *  - `reload` — runtime plugin hot-reload via the platform-specific [DevPluginReloader].
 *
 * Where [reloader] is null, the `reload` literal is hidden and
 * shows a "not supported" msg instead of dispatching.
 */
internal class ListAndReloadLiteralsConfigurer(
    private val reloader: DevPluginReloader?,
    private val platformName: String
) : (CommandComponentLiteral) -> Unit {
    override fun invoke(literal: CommandComponentLiteral) {
        literal.literal("list", literal = ListLiteralConfigurer)
        literal.literal(
            "reload",
            hidden = reloader == null,
            literal = ReloadLiteralConfigurer(reloader, platformName)
        )
    }
}
