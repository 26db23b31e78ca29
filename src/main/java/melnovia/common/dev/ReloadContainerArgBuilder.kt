/*
 * Attaches ReloadContainerSuggestion through suggestUncheck to the reload command's optional
 * container argument, so completion lists the active container ids.
 */
package melnovia.common.dev

import melnovia.common.platform.command.suggestUncheck
import melnovia.common.platform.command.component.CommandComponentDynamic

internal object ReloadContainerArgBuilder : (CommandComponentDynamic) -> Unit {

    override fun invoke(arg: CommandComponentDynamic) {
        arg.suggestUncheck(ReloadContainerSuggestion)
    }
}
