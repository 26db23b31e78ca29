/*
 * Returns DevCommandDispatcher.activeContainerIds() as completion candidates for the unload
 * container argument, the same list the reload command offers.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.SuggestContext

internal object UnloadContainerSuggestion : (SuggestContext<ProxyCommandSender>) -> List<String>? {

    override fun invoke(context: SuggestContext<ProxyCommandSender>): List<String>? {
        return DevCommandDispatcher.activeContainerIds()
    }
}
