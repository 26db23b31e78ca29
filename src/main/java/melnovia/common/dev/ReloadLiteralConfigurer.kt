/*
 * Builds the body of the `reload` literal, choosing between a fallback reply and the full argument
 * chain depending on whether a reloader exists.
 */
package melnovia.common.dev

import melnovia.common.platform.command.component.CommandComponentLiteral

/**
 * `reload <plugin> [--force|-f]` — platform-specific runtime plugin hot-reload.
 *
 * When [reloader] is non-null, the literal takes `<plugin>` + optional `--force|-f` and dispatches
 * to [ReloadPluginExecutor]. When [reloader] is null, the literal exists but
 * the executor replies with a friendly "not supported" message.
 */
internal class ReloadLiteralConfigurer(
    private val reloader: DevPluginReloader?,
    private val platformName: String
) : (CommandComponentLiteral) -> Unit {
    override fun invoke(literal: CommandComponentLiteral) {
        // With no reloader, no arguments are registered, so a bare `reload` runs the fallback
        // executor.
        if (reloader == null) {
            literal.execSender(PlatformHotReloadUnsupportedExecutor(platformName))
        } else {
            // The plugin is registered before flags so the required name precedes the optional
            // flags.
            val plugin = literal.arg("plugin", configuration = PluginArgConfigurer(reloader))
            val flags = literal.optionalArg("flags", configuration = ForceFlagConfigurer)
            // The handles returned by arg and optionalArg are the keys the executor uses to read
            // parsed values at run time.
            literal.execSender(ReloadPluginExecutor(flags, reloader, plugin))
        }
    }
}
