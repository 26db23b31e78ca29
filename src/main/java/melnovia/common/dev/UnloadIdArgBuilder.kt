/*
 * Attaches UnloadIdSuggestion through suggestUncheck to the unload id argument, so completion
 * lists the ids of the loaded light plugins.
 */
package melnovia.common.dev

import melnovia.common.platform.command.suggestUncheck
import melnovia.common.platform.command.component.CommandComponentDynamic

internal object UnloadIdArgBuilder : (CommandComponentDynamic) -> Unit {

    override fun invoke(arg: CommandComponentDynamic) {
        arg.suggestUncheck(UnloadIdSuggestion)
    }
}
