/*
 * Attaches UnloadContainerSuggestion through suggestUncheck to the unload command's optional
 * container argument, so completion lists the active container ids.
 */
package melnovia.common.dev

import melnovia.common.platform.command.suggestUncheck
import melnovia.common.platform.command.component.CommandComponentDynamic

internal object UnloadContainerArgBuilder : (CommandComponentDynamic) -> Unit {

    override fun invoke(arg: CommandComponentDynamic) {
        arg.suggestUncheck(UnloadContainerSuggestion)
    }
}
