/*
 * Returns DevCommandDispatcher.loadedLightPluginIds() as unload candidates; unlike the reload
 * target, it offers no --all entry.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.SuggestContext

internal object UnloadIdSuggestion : (SuggestContext<ProxyCommandSender>) -> List<String>? {

    override fun invoke(context: SuggestContext<ProxyCommandSender>): List<String>? {
        return DevCommandDispatcher.loadedLightPluginIds()
    }
}
