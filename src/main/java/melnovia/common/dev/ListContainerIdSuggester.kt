/*
 * Completes the `<container>` argument of the list command with the ids DevCommandDispatcher
 * reports as active at the moment of the request.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.SuggestContext

/** Suggest a snapshot of currently-registered container ids. */
internal object ListContainerIdSuggester : (SuggestContext<ProxyCommandSender>) -> List<String>? {
    override fun invoke(context: SuggestContext<ProxyCommandSender>): List<String>? =
        DevCommandDispatcher.activeContainerIds()
}
