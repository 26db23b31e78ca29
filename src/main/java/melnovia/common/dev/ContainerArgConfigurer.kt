/*
 * Attaches ListContainerIdSuggester to the `<container>` argument, so completion there draws on
 * the container ids active when completion is requested.
 */
package melnovia.common.dev

import melnovia.common.platform.command.component.CommandComponentDynamic
import melnovia.common.platform.command.suggestUncheck

/** Configures the `<container>` dynamic arg with autocomplete from [ListContainerIdSuggester]. */
internal object ContainerArgConfigurer : (CommandComponentDynamic) -> Unit {
    override fun invoke(arg: CommandComponentDynamic) {
        arg.suggestUncheck(ListContainerIdSuggester)
    }
}
