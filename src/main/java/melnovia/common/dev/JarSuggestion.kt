/*
 * Supplies completion candidates for the jar argument by returning
 * DevCommandDispatcher.activeJarNames() on every request, without reading the suggestion context.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.SuggestContext

internal object JarSuggestion : (SuggestContext<ProxyCommandSender>) -> List<String>? {

    override fun invoke(context: SuggestContext<ProxyCommandSender>): List<String>? {
        return DevCommandDispatcher.activeJarNames()
    }
}
