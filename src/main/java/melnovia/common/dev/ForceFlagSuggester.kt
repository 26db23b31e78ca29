/*
 * Supplies a fixed completion list holding only `--force`, whatever the user has typed so far.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.SuggestContext

/** Suggest the literal `--force` flag. */
internal object ForceFlagSuggester : (SuggestContext<ProxyCommandSender>) -> List<String>? {
    override fun invoke(context: SuggestContext<ProxyCommandSender>): List<String>? = listOf("--force")
}
