/*
 * Returns the active container ids from DevCommandDispatcher as completion candidates for the
 * reload container argument, without reading the suggestion context.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.SuggestContext

internal object ReloadContainerSuggestion : (SuggestContext<ProxyCommandSender>) -> List<String>? {

    override fun invoke(context: SuggestContext<ProxyCommandSender>): List<String>? {
        return DevCommandDispatcher.activeContainerIds()
    }
}
