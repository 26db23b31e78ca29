/*
 * Holds the services the host platform registers under their interface names, such as
 * PlatformCommand and PlatformProvider, and hands them to the plugins running on it.
 */
package melnovia.common.platform

import java.util.concurrent.ConcurrentHashMap
import melnovia.common.runtime.PluginContext

object PlatformFactory {

    private val services = ConcurrentHashMap<String, Any>()

    fun registerService(name: String, service: Any) {
        services[name] = service
    }

    fun unregisterService(name: String) {
        services.remove(name)
    }

    /**
     * The service registered under [name], or null when the host offers none. Every plugin on the
     * one host sees the same services, so [context] only names who asks.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getServiceOrNull(name: String, context: PluginContext): Any? = services[name]
}
