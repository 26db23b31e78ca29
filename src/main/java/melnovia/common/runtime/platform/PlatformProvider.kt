/*
 * Says which platform (bukkit, velocity, ...) a plugin runs on. The host registers its provider
 * with PlatformFactory under this interface's name.
 */
package melnovia.common.runtime.platform

import melnovia.common.platform.PlatformFactory
import melnovia.common.runtime.PluginContext

interface PlatformProvider {

    fun platformId(): String

    companion object {

        /** The provider of the platform [context] runs on, or null when the host registered none. */
        fun resolveFor(context: PluginContext): PlatformProvider? =
            PlatformFactory.getServiceOrNull(PlatformProvider::class.java.name, context) as PlatformProvider?
    }
}
