/*
 * Wires plugin-name completion onto the `<plugin>` argument by creating a PluginNameSuggester that
 * shares the reloader passed in here.
 */
package melnovia.common.dev

import melnovia.common.platform.command.component.CommandComponentDynamic
import melnovia.common.platform.command.suggestUncheck

/** Configures the `<plugin>` dynamic arg with autocomplete from [PluginNameSuggester]. */
internal class PluginArgConfigurer(private val reloader: DevPluginReloader) : (CommandComponentDynamic) -> Unit {
    override fun invoke(arg: CommandComponentDynamic) {
        arg.suggestUncheck(PluginNameSuggester(reloader))
    }
}
