/*
 * Attaches LoadContainerIdSuggester through suggestUncheck to the load command's optional container
 * argument, which supplies its completion candidates.
 */
package melnovia.common.dev

import melnovia.common.platform.command.suggestUncheck
import melnovia.common.platform.command.component.CommandComponentDynamic

internal object LoadContainerArgBuilder : (CommandComponentDynamic) -> Unit {

    override fun invoke(arg: CommandComponentDynamic) {
        arg.suggestUncheck(LoadContainerIdSuggester)
    }
}
