/*
 * A plugin running on the shared runtime, as the host attaches it to the kernel.
 */
package melnovia.common.runtime

class PluginContext(val pluginId: String, val pluginVersion: String)
