package melnovia.common.dev

/**
 * A platform-specific dev plugin reloader, discovered through [java.util.ServiceLoader].
 */
interface DevPluginReloader {

    /**
     * this reloader platform id.
     */
    fun platformId(): String

    /**
     * reloadable plugin names on this platform.
     */
    fun listPluginNames(): List<String>

    /**
     * reload one plugin.
     */
    fun reload(pluginName: String, force: Boolean): DevReloadOutcome
}
