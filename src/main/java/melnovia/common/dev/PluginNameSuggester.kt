/*
 * Provides tab-completion for the plugin argument by asking the reloader for its plugin names on
 * every request.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.SuggestContext

/** Suggest a snapshot of plugin names registered with the platform-specific reloader. */
internal class PluginNameSuggester(private val reloader: DevPluginReloader) :
    (SuggestContext<ProxyCommandSender>) -> List<String> {
    override fun invoke(context: SuggestContext<ProxyCommandSender>): List<String> {
        // Sorted alphabetically so the completion order is stable, and a fresh list is built on
        // each call.
        return reloader.listPluginNames().sorted()
    }
}
