/*
 * Attaches ForceFlagSuggester to the optional flags argument via suggestUncheck, so completion
 * offers `--force` after the plugin name.
 */
package melnovia.common.dev

import melnovia.common.platform.command.component.CommandComponentDynamic
import melnovia.common.platform.command.suggestUncheck

/** Optional dynamic arg that completes the `--force` flag for `reload <plugin>`. */
internal object ForceFlagConfigurer : (CommandComponentDynamic) -> Unit {
    override fun invoke(arg: CommandComponentDynamic) {
        arg.suggestUncheck(ForceFlagSuggester)
    }
}
