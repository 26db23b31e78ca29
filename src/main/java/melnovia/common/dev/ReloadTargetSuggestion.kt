/*
 * Offers the literal --all first, followed by every id from
 * DevCommandDispatcher.loadedLightPluginIds(); with nothing loaded, the list holds only --all.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.SuggestContext

internal object ReloadTargetSuggestion : (SuggestContext<ProxyCommandSender>) -> List<String>? {

    override fun invoke(context: SuggestContext<ProxyCommandSender>): List<String>? {
        return listOf("--all") + DevCommandDispatcher.loadedLightPluginIds()
    }
}
