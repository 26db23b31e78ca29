/*
 * Offers the ids of active light-plugin containers as completions, queried from
 * DevCommandDispatcher on each request, the same source the list command's suggester uses.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.SuggestContext

/** Suggest currently-registered container ids. Snapshot at suggestion time. */
internal object LoadContainerIdSuggester : (SuggestContext<ProxyCommandSender>) -> List<String>? {
    override fun invoke(context: SuggestContext<ProxyCommandSender>): List<String>? =
        DevCommandDispatcher.activeContainerIds()
}
