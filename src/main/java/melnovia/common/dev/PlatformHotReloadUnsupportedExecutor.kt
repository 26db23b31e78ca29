/*
 * Replies to the sender with a yellow notice that runtime hot-reload is unavailable on the named
 * platform, pointing to the light-plugin reload command instead.
 */
package melnovia.common.dev

import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.ExecuteContext

/**
 * Fallback executor used when no [DevPluginReloader] is available, i.e. the platform does not
 * support runtime plugin hot-reload.
 */
internal class PlatformHotReloadUnsupportedExecutor(private val platformName: String) :
    (ExecuteContext<ProxyCommandSender>) -> Unit {
    override fun invoke(exec: ExecuteContext<ProxyCommandSender>) {
        // No reload is attempted; the only effect is this message with the platformName given at
        // construction.
        exec.sender.sendMessage(
            "§e[MelnoVia] Runtime plugin hot-reload is not supported on $platformName " +
                    "(use '/taboo light reload <id>' for hot-swappable light plugins)."
        )
    }
}
