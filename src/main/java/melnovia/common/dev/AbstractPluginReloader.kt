/*
 * Reloads a running plugin from its JAR on disk and reports the result as a DevReloadOutcome
 * instead of throwing. The reload method runs a fixed series of guards, each of which can stop it
 * early with a failure message. Once every guard passes, it runs unload, load and enable in that
 * order while the class-loader pin is held. The abstract hooks, typed by the platform's plugin
 * type T, are the only points where a subclass touches the platform; the guard hooks default to
 * allowing everything.
 */
package melnovia.common.dev

import java.io.File
import melnovia.boot.ClassLoaderRegistry
import melnovia.common.platform.BasicPlatformSession

/**
 * Shared plugin hot-reload template-method around the pin / resolve /
 * [ClassLoaderRegistry.pinAll] orchestration. Concrete subclasses supply
 * the platform-specific touchpoints; this base owns everything else:
 *
 *  1. Sub-project precondition ([checkPrecondition]).
 *  2. Plugin lookup + name / version resolution
 *     ([findPlugin] + [pluginNameOf] / [pluginVersionOf]).
 *  3. Per-platform deny-list guards ([checkTargetAllowed]).
 *  4. Source-JAR resolution + existence check ([resolveSourceJar]).
 *  5. Ambient hard-dependent guard + soft-dependent warning
 *     ([findDependents]).
 *  6. [ClassLoaderRegistry.pinAll] wrap with platform [getPinHolder].
 *  7. Unload -> load -> enable, timed through [System.nanoTime] start /
 *     end pairs.
 *  8. Stable error contract: every failure funnels into a
 *     [DevReloadOutcome] with `success = false` and a human-readable
 *     [DevReloadOutcome.message]. Exceptions raised by [unloadPlugin] /
 *     [loadPlugin] / [enablePlugin] are unwrapped via [unwrapCause] and
 *     converted to that contract instead of escaping [reload].
 *
 * [resolveCodeSourceFile] resolves the code source of an object to a file,
 * or `null` when it is not a regular file.
 *
 * The [getPinHolder] default is `melnovia:<platformId>-hot-reload`.
 */
public abstract class AbstractPluginReloader<T> : DevPluginReloader {

    /**
     * Hard dependents block the reload unless force is set and become a warning when it is; soft
     * dependents never block and only add a warning. Both lists default to empty, which means no
     * dependents.
     */
    protected data class Dependents(
        val hard: List<String> = emptyList(),
        val soft: List<String> = emptyList(),
    )

    /**
     * The holder string names the owner of the pins taken in reload; for a platformId() of
     * "bukkit" the default is "melnovia:bukkit-hot-reload".
     */
    protected open fun getPinHolder(): String = "melnovia:${platformId()}-hot-reload"

    /**
     * Returns failure outcomes in guard order: precondition, lookup, target deny-list, JAR lookup,
     * JAR existence, JAR deny-list, hard dependents. Nothing is unloaded until all of them pass,
     * so an early refusal leaves the plugin running.
     */
    override fun reload(pluginName: String, force: Boolean): DevReloadOutcome {
        checkPrecondition()?.let { reason ->
            return DevReloadOutcome(success = false, pluginName = pluginName, message = reason)
        }

        val target = findPlugin(pluginName)
            ?: return DevReloadOutcome(success = false, pluginName = pluginName, message = "Plugin '$pluginName' is not loaded.")

        // Falls back to the name the caller asked for when the platform reports no name.
        val resolvedName = pluginNameOf(target) ?: pluginName

        checkTargetAllowed(target, resolvedName)?.let { reason ->
            return DevReloadOutcome(success = false, pluginName = resolvedName, message = reason)
        }

        val sourceJar = resolveSourceJar(target)
            ?: return DevReloadOutcome(
                success = false,
                pluginName = resolvedName,
                message = "Cannot locate source JAR on disk for plugin '$resolvedName'."
            )

        // A path that is missing or is a directory fails here, before the loader is ever given it.
        if (!sourceJar.isFile) {
            return DevReloadOutcome(
                success = false,
                pluginName = resolvedName,
                message = "Source JAR does not exist on disk: ${sourceJar.absolutePath}"
            )
        }

        checkJarAllowed(sourceJar, resolvedName)?.let { reason ->
            return DevReloadOutcome(success = false, pluginName = resolvedName, message = reason)
        }

        val warnings = mutableListOf<String>()
        // Dependents are computed from the still-loaded target, because after unload they could no
        // longer be found.
        val (hard, soft) = findDependents(target, resolvedName)
        if (hard.isNotEmpty()) {
            if (!force) {
                return DevReloadOutcome(
                    success = false,
                    pluginName = resolvedName,
                    message = "Refusing to reload '$resolvedName' because active plugins depend on it: ${hard.joinToString(", ")}. " +
                        "Re-run with --force to override."
                )
            }
            warnings += "Force-reloaded with active dependents (stale class references may remain): ${hard.joinToString(", ")}"
        }
        if (soft.isNotEmpty()) {
            warnings += "Active soft dependents may hold stale references: ${soft.joinToString(", ")}"
        }

        // The total time starts before the pin is taken, so totalMs also covers the time spent
        // acquiring it.
        val totalStart = System.nanoTime()
        // use releases the pins on every exit path, including the return@use branches and the
        // caught exception.
        return ClassLoaderRegistry.pinAll("melnovia:", getPinHolder()).use {
            try {
                val unloadStart = System.nanoTime()
                unloadPlugin(target)
                val unloadMs = elapsedMs(unloadStart)

                val loadStart = System.nanoTime()
                // A null load result means the old plugin is already unloaded and nothing has
                // replaced it; only unload and total timings are reported.
                val reloaded = loadPlugin(sourceJar)
                    ?: return@use DevReloadOutcome(
                        success = false,
                        pluginName = resolvedName,
                        message = "Failed to load plugin JAR '${sourceJar.name}' (loader returned null).",
                        sourceJar = sourceJar,
                        unloadMs = unloadMs,
                        totalMs = elapsedMs(totalStart),
                        warnings = warnings
                    )
                // The millisecond values are truncated, so a phase that took 2.9 ms reports as 2.
                val loadMs = elapsedMs(loadStart)

                val enableStart = System.nanoTime()
                val enabled = enablePlugin(reloaded)
                val enableMs = elapsedMs(enableStart)
                val totalMs = elapsedMs(totalStart)

                // Name and version come from the newly loaded plugin, so the reported name can
                // differ from resolvedName if the JAR declares another.
                val newName = pluginNameOf(reloaded) ?: resolvedName
                val newVer = pluginVersionOf(reloaded) ?: "unknown"

                if (!enabled) {
                    return@use DevReloadOutcome(
                        success = false,
                        pluginName = newName,
                        message = "Plugin '$newName' was loaded from ${sourceJar.name} but failed to enable (see console log).",
                        sourceJar = sourceJar,
                        unloadMs = unloadMs,
                        loadMs = loadMs,
                        enableMs = enableMs,
                        totalMs = totalMs,
                        warnings = warnings
                    )
                }
                DevReloadOutcome(
                    success = true,
                    pluginName = newName,
                    message = "Reloaded '$newName' v$newVer in ${totalMs}ms " +
                        "(unload=${unloadMs}ms, load=${loadMs}ms, enable=${enableMs}ms).",
                    sourceJar = sourceJar,
                    unloadMs = unloadMs,
                    loadMs = loadMs,
                    enableMs = enableMs,
                    totalMs = totalMs,
                    warnings = warnings
                )
            } catch (ex: Throwable) {
                // Reports the innermost cause, so a wrapped error such as an invocation wrapper
                // around a missing class is shown by the missing-class type and message. The name
                // stays resolvedName because the failure may have happened before a new instance
                // existed.
                val root = unwrapCause(ex)
                DevReloadOutcome(
                    success = false,
                    pluginName = resolvedName,
                    message = "Failed to reload '$resolvedName' (${root.javaClass.simpleName}: ${root.message ?: "unknown"}).",
                    sourceJar = sourceJar,
                    totalMs = elapsedMs(totalStart),
                    warnings = warnings
                )
            }
        }
    }

    /**
     * Each check hook returns null to allow the reload, or a non-null string that becomes the
     * failure message.
     */
    protected open fun checkPrecondition(): String? = null

    protected open fun checkTargetAllowed(plugin: T, resolvedName: String): String? = null

    protected open fun checkJarAllowed(jarFile: File, resolvedName: String): String? = null

    /**
     * Returning null produces the "is not loaded" failure.
     */
    protected abstract fun findPlugin(name: String): T?

    protected abstract fun pluginNameOf(plugin: T): String?

    protected abstract fun pluginVersionOf(plugin: T): String?

    protected abstract fun resolveSourceJar(plugin: T): File?

    protected abstract fun findDependents(target: T, resolvedName: String): Dependents

    /**
     * An exception thrown here is caught in reload, after the pins are taken and before anything
     * is loaded.
     */
    protected abstract fun unloadPlugin(plugin: T)

    /**
     * Return null when the JAR cannot be loaded; this produces a failure outcome instead of an
     * exception.
     */
    protected abstract fun loadPlugin(jarFile: File): T?

    protected abstract fun enablePlugin(plugin: T): Boolean

    public companion object {

        /**
         * Gives null both when no code source is found and when it is not a regular file, such as
         * a classes directory.
         */
        @JvmStatic
        public fun resolveCodeSourceFile(target: Any): File? =
            BasicPlatformSession.resolveCodeSource(target)
                ?.takeIf { it.isFile }

        /**
         * Converts nanoseconds to milliseconds by integer division; for example, 2,999,999 ns
         * gives 2.
         */
        private fun elapsedMs(startNanos: Long): Long = (System.nanoTime() - startNanos) / 1_000_000L

        /**
         * Follows the cause chain to its last element and stops when the cause is null or is the
         * throwable itself; a throwable with no cause is returned as is.
         */
        private fun unwrapCause(throwable: Throwable): Throwable {
            var current = throwable
            while (current.cause != null && current.cause !== current) {
                current = current.cause!!
            }
            return current
        }
    }
}
