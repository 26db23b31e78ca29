/*
 * Registers and removes the taboo command on whichever plugin context hosts the kernel.
 * Registration is skipped when the host offers no PlatformCommand service. Otherwise the platform
 * id becomes a display name and a key for finding a matching DevPluginReloader, which is looked up
 * lazily through the provider given to the builder. Both registration and removal discard
 * exceptions.
 */
package melnovia.common.dev

import java.util.ServiceLoader
import melnovia.common.platform.PlatformFactory
import melnovia.common.platform.command.PermissionDefault
import melnovia.common.platform.command.command
import melnovia.common.platform.service.PlatformCommand
import melnovia.common.runtime.PluginContext
import melnovia.common.runtime.kernel.KernelHostHandler
import melnovia.common.runtime.platform.PlatformProvider

/**
 * Kernel hook that owns the `/taboo` dev command. Registers it when the
 * [PlatformCommand] service is reachable on the host
 * ([onKernelStart] / [onHostHandoff]) and unregisters it ([onKernelStop]) or
 * rebinds it ([onHostHandoff]) when the host changes.
 */
class DevCommandKernelHook : KernelHostHandler {

    override fun id(): String = HANDLER_ID

    override fun onKernelStart(hostContext: PluginContext) {
        registerOn(hostContext)
    }

    override fun onHostHandoff(oldHost: PluginContext, newHost: PluginContext) {
        // The old host is cleared before the new one registers, so the command is not left on both
        // hosts.
        unregisterFrom(oldHost)
        registerOn(newHost)
    }

    override fun onKernelStop(lastHost: PluginContext) {
        unregisterFrom(lastHost)
    }

    companion object {
        private const val HANDLER_ID = "melnovia:dev-command"

        internal fun registerOn(hostContext: PluginContext) {
            PlatformFactory.getServiceOrNull(
                PlatformCommand::class.java.name,
                hostContext,
            ) ?: return
            // A missing provider yields an empty id, which formats as "this platform" and makes
            // resolveReloader return null.
            val platformId = PlatformProvider.resolveFor(hostContext)?.platformId().orEmpty()
            // Synchronized lazy, so the ServiceLoader scan runs at most once per registration, no
            // matter how often or from how many threads the provider is called.
            val reloaderLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                resolveReloader(platformId)
            }
            val platformName = formatPlatformName(platformId)
            // A failing registration is discarded here rather than thrown to the kernel callback.
            runCatching {
                command(
                    name = DevCommandDispatcher.ROOT_COMMAND,
                    description = "MelnoVia shared runtime developer commands",
                    permission = DevCommandDispatcher.PERMISSION,
                    permissionMessage = "§c[MelnoVia] Permission denied (melnovia.dev).",
                    permissionDefault = PermissionDefault.OP,
                    hostContext = hostContext,
                    builder = DevCommandBuilderLambda({ reloaderLazy.value }, platformName),
                )
            }
        }

        internal fun unregisterFrom(hostContext: PluginContext) {
            val platformCommand = PlatformFactory.getServiceOrNull(
                PlatformCommand::class.java.name,
                hostContext,
            ) as PlatformCommand? ?: return
            runCatching { platformCommand.unregisterCommand(DevCommandDispatcher.ROOT_COMMAND) }
        }

        fun resolveReloader(platformId: String): DevPluginReloader? {
            if (platformId.isEmpty()) return null
            val loader = DevPluginReloader::class.java.classLoader
            val iterator = ServiceLoader.load(DevPluginReloader::class.java, loader).iterator()
            while (iterator.hasNext()) {
                // A provider that fails to instantiate is skipped and the scan continues. The
                // first case-insensitive match wins, e.g. a reloader reporting "Bukkit" matches id
                // "bukkit".
                val reloader = runCatching { iterator.next() }.getOrNull() ?: continue
                if (reloader.platformId().equals(platformId, ignoreCase = true)) {
                    return reloader
                }
            }
            return null
        }

        /**
         * Known ids get fixed casing. Any other id only has its first char uppercased, e.g.
         * "custom" becomes "Custom".
         */
        private fun formatPlatformName(platformId: String): String = when (platformId.lowercase()) {
            "bukkit" -> "Bukkit"
            "velocity" -> "Velocity"
            "bungee" -> "BungeeCord"
            "afybroker" -> "AfyBroker"
            "application" -> "Application"
            "" -> "this platform"
            else -> platformId.replaceFirstChar { it.uppercaseChar() }
        }
    }
}
