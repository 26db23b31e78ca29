/*
 * The shared runtime's kernel: the plugins attached to it, in the order they attached, and the
 * host among them, with the KernelHostHandlers told of each change of host.
 */
package melnovia.common.runtime.kernel

import java.util.ServiceLoader
import melnovia.common.runtime.PluginContext

object KernelHooks {

    private val active = mutableListOf<PluginContext>()
    private var host: PluginContext? = null
    private val handlers: List<KernelHostHandler> by lazy {
        ServiceLoader.load(KernelHostHandler::class.java, KernelHostHandler::class.java.classLoader).toList()
    }

    @Synchronized
    fun getActivePlugins(): List<PluginContext> = active.toList()

    @Synchronized
    fun getCurrentHost(): PluginContext? = host

    /** A plugin started; the first one becomes the host and starts the kernel. */
    @Synchronized
    fun attach(context: PluginContext) {
        active += context
        if (host == null) {
            host = context
            handlers.forEach { it.onKernelStart(context) }
        }
    }

    /** A plugin stopped; when it was the host, the next one takes over, or the kernel stops. */
    @Synchronized
    fun detach(context: PluginContext) {
        if (!active.remove(context) || context !== host) return
        val next = active.firstOrNull()
        host = next
        if (next != null) {
            handlers.forEach { it.onHostHandoff(context, next) }
        } else {
            handlers.forEach { it.onKernelStop(context) }
        }
    }
}
