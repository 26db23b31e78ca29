/*
 * Told by KernelHooks when the runtime's host plugin changes. Implementations are found through
 * ServiceLoader (META-INF/services/melnovia.common.runtime.kernel.KernelHostHandler).
 */
package melnovia.common.runtime.kernel

import melnovia.common.runtime.PluginContext

interface KernelHostHandler {

    fun id(): String

    /** The first plugin attached and became the host. */
    fun onKernelStart(hostContext: PluginContext)

    /** The host detached and [newHost], the next plugin in attach order, took over. */
    fun onHostHandoff(oldHost: PluginContext, newHost: PluginContext)

    /** The last plugin, the host, detached. */
    fun onKernelStop(lastHost: PluginContext)
}
