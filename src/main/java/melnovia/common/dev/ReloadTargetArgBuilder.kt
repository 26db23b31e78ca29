/*
 * Attaches ReloadTargetSuggestion through suggestUncheck to the reload target argument, so
 * completion lists --all plus the loaded plugin ids.
 */
package melnovia.common.dev

import melnovia.common.platform.command.suggestUncheck
import melnovia.common.platform.command.component.CommandComponentDynamic

internal object ReloadTargetArgBuilder : (CommandComponentDynamic) -> Unit {

    override fun invoke(arg: CommandComponentDynamic) {
        arg.suggestUncheck(ReloadTargetSuggestion)
    }
}
