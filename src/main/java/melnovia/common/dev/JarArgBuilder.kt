/*
 * Attaches JarSuggestion to a dynamic command argument through suggestUncheck, so tab completion
 * lists the active jar names.
 */
package melnovia.common.dev

import melnovia.common.platform.command.suggestUncheck
import melnovia.common.platform.command.component.CommandComponentDynamic

internal object JarArgBuilder : (CommandComponentDynamic) -> Unit {

    override fun invoke(arg: CommandComponentDynamic) {
        arg.suggestUncheck(JarSuggestion)
    }
}
