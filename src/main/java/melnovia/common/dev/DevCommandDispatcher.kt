/*
 * Builds the `taboo` dev command tree on a CommandBase and carries out its actions. Those actions
 * list shared-runtime plugins, hot-reload platform plugins through a DevPluginReloader, and list,
 * load, reload or unload light plugins in the active LightPluginContainers. Every light subcommand
 * first passes through withContainers, then picks a target with resolveContainer or
 * resolveContainerForPlugin, and reports each LightPluginResult as a green or red line. execute
 * and complete build a fresh tree on every call. The wrong-command, wrong-sender and bare-root
 * handlers all print sendUsage.
 */
package melnovia.common.dev

import java.io.File
import melnovia.common.light.LightPluginContainer
import melnovia.common.light.LightPluginResult
import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.CommandBase
import melnovia.common.runtime.kernel.KernelHooks

/**
 * 跨平台 dev 子命令分发器。
 *
 * **请不要在生产环境下使用**。
 * Please do not use this command in production environment.
 *
 * 命令结构：`taboo dev <list|reload> ...`、`taboo light <list|load|reload|unload> ...`
 * 权限：`melnovia.dev`
 *
 * 平台侧需提供 [DevPluginReloader]，不支持插件热重载的平台传 null。
 */
object DevCommandDispatcher {

    /**
     * Label passed to dispatch and complete, and shown at the start of every usage line.
     */
    const val ROOT_COMMAND = "taboo"
    const val PERMISSION = "melnovia.dev"
    /**
     * Placed after the colour code on every message, so each line reads like "§a[MelnoVia] ...".
     */
    private const val PREFIX = "[MelnoVia] "

    /**
     * 构建 dev 命令链：
     * - `dev list` 列出 kernel 当前注册的 MelnoVia 子插件
     * - `dev reload <plugin>` 按插件名热重载（仅当 [reloader] 非 null 时注册）
     * - `light list|load|unload|reload` 管理 kernel 持有的 [LightPluginContainer]（多容器时需显式指定 [container]）
     *
     * @param reloader 平台实现的 [DevPluginReloader]。null 表示当前平台不支持插件热重载（降级为只注册 list）。
     * @param platformName 文案用，如 "Bukkit"、"Velocity"
     */
    @JvmStatic
    @JvmOverloads
    fun commandBuilder(reloader: DevPluginReloader? = null, platformName: String = "this platform"): CommandBase.() -> Unit {
        // Wraps the fixed reloader in a provider, so eager and lazy construction share one tree
        // definition.
        return DevCommandBuilderLambda({ reloader }, platformName)
    }

    /**
     * 构建 dev 命令链，reloader 在命令构建时通过 [reloaderProvider] 获取。
     */
    internal fun commandBuilderLazy(reloaderProvider: () -> DevPluginReloader?, platformName: String = "this platform"): CommandBase.() -> Unit = {
        val reloader = reloaderProvider()
        incorrectCommand(IncorrectCommandHandler(reloader))
        incorrectSender(IncorrectSenderHandler(reloader))
        exec<ProxyCommandSender>(UsageExecuteHandler(reloader))
        literal("dev") {
            // `dev list` routes to the shared ListPluginsExecuteHandler object, which prints every
            // plugin KernelHooks reports as active.
            literal("list") {
                exec<ProxyCommandSender>(ListPluginsExecuteHandler)
            }
            // The reloader is read once when the builder runs. With a null reloader the `dev
            // reload` branch is never registered, and the usage text omits it too.
            if (reloader != null) {
                literal("reload") {
                    dynamic("plugin") {
                        // Without the trailing literal the reloader gets force = false; `dev
                        // reload Foo --force` reaches the nested branch and passes true.
                        exec<ProxyCommandSender> { reloadPlatformPlugin(sender, reloader, ctx["plugin"], false) }
                        literal("--force") {
                            exec<ProxyCommandSender> { reloadPlatformPlugin(sender, reloader, ctx["plugin"], true) }
                        }
                    }
                }
            }
        }
        literal("light") {
            literal("list") {
                // With no container argument, every active container is listed in turn.
                exec<ProxyCommandSender> { withContainers(sender) { listLightPlugins(it, null, sender) } }
                dynamic("container") {
                    // The suggestions are the ids of the containers active when completion runs,
                    // not those present when the tree was built.
                    suggestion<ProxyCommandSender>(uncheck = true) { _, _ -> activeContainerIds() }
                    exec<ProxyCommandSender> { withContainers(sender) { listLightPlugins(it, ctx["container"], sender) } }
                }
            }
            literal("load") {
                dynamic("jar") {
                    // Jar suggestions merge the discovered jar file names of all active
                    // containers, deduplicated and sorted.
                    suggestion<ProxyCommandSender>(uncheck = true) { _, _ -> activeJarNames() }
                    // The jar argument is wrapped in a File exactly as typed. If several
                    // containers are active and no container argument is given, loadLightPlugin
                    // stops in resolveContainer with a message.
                    exec<ProxyCommandSender> { withContainers(sender) { loadLightPlugin(it, ctx["jar"], null, sender) } }
                    dynamic("container") {
                        suggestion<ProxyCommandSender>(uncheck = true) { _, _ -> activeContainerIds() }
                        exec<ProxyCommandSender> { withContainers(sender) { loadLightPlugin(it, ctx["jar"], ctx["container"], sender) } }
                    }
                }
            }
            literal("reload") {
                dynamic("id") {
                    // "--all" is appended after the sorted ids; reloadLightPlugin also accepts
                    // "all" in any case.
                    suggestion<ProxyCommandSender>(uncheck = true) { _, _ -> loadedLightPluginIds() + "--all" }
                    exec<ProxyCommandSender> { withContainers(sender) { reloadLightPlugin(it, ctx["id"], null, sender) } }
                    dynamic("container") {
                        suggestion<ProxyCommandSender>(uncheck = true) { _, _ -> activeContainerIds() }
                        exec<ProxyCommandSender> { withContainers(sender) { reloadLightPlugin(it, ctx["id"], ctx["container"], sender) } }
                    }
                }
            }
            literal("unload") {
                dynamic("id") {
                    suggestion<ProxyCommandSender>(uncheck = true) { _, _ -> loadedLightPluginIds() }
                    // Without a container argument, the container is chosen by which active
                    // containers hold this id.
                    exec<ProxyCommandSender> { withContainers(sender) { unloadLightPlugin(it, ctx["id"], null, sender) } }
                    dynamic("container") {
                        suggestion<ProxyCommandSender>(uncheck = true) { _, _ -> activeContainerIds() }
                        exec<ProxyCommandSender> { withContainers(sender) { unloadLightPlugin(it, ctx["id"], ctx["container"], sender) } }
                    }
                }
            }
        }
    }

    /**
     * 直接执行一次 dev 命令（绕过 CommandService 注册链）。
     *
     * @param args 命令参数
     * @param sender 命令发送者
     * @param reloader 平台实现的 [DevPluginReloader]
     * @param platformName 用于使用说明文案
     */
    @JvmStatic
    @JvmOverloads
    fun execute(args: List<String>, sender: ProxyCommandSender, reloader: DevPluginReloader? = null, platformName: String = "this platform") {
        // A new CommandBase is built and dispatched on each call, so nothing is kept between
        // invocations. The reloader passed here decides whether `dev reload` exists.
        val base = CommandBase().apply(commandBuilder(reloader, platformName))
        base.dispatch(sender, args.toTypedArray(), ROOT_COMMAND)
    }

    /**
     * 计算 Tab 补全候选（与 [execute] 同样绕过 CommandService）。
     */
    @JvmStatic
    @JvmOverloads
    fun complete(args: List<String>, reloader: DevPluginReloader? = null): List<String> {
        val base = CommandBase().apply(commandBuilder(reloader))
        // Completion uses a tree built with the default platform name; the reloader still decides
        // whether `reload` is offered under `dev`.
        return base.complete(args.toTypedArray(), label = ROOT_COMMAND)
    }

    /**
     * Gate for every light subcommand: the action runs only when at least one container is active,
     * so the resolvers below never see an empty list.
     */
    private fun withContainers(sender: ProxyCommandSender, action: (List<LightPluginContainer>) -> Unit) {
        val containers = LightPluginContainer.activeContainers()
        if (containers.isEmpty()) {
            sender.sendMessage("§e${PREFIX}No active LightPluginContainer registered.")
            return
        }
        action(containers)
    }

    internal fun listActivePlugins(sender: ProxyCommandSender) {
        val active = KernelHooks.getActivePlugins()
        val host = KernelHooks.getCurrentHost()
        sender.sendMessage("§b${PREFIX}Active shared-runtime plugins (${active.size}):")
        for (ctx in active) {
            // The host is matched by reference identity, so only the exact context object returned
            // by getCurrentHost is tagged [HOST].
            val hostTag = if (ctx === host) " [HOST]" else ""
            sender.sendMessage("§7 - ${ctx.pluginId} v${ctx.pluginVersion}$hostTag")
        }
    }

    internal fun reloadPlatformPlugin(sender: ProxyCommandSender, reloader: DevPluginReloader, targetName: String, force: Boolean) {
        val outcome = reloader.reload(targetName, force)
        // Warnings are sent in yellow before the final outcome line, whether or not the reload
        // succeeded.
        for (warning in outcome.warnings) {
            sender.sendMessage("§e${PREFIX}Warning: $warning")
        }
        // Success or failure changes only the colour; the text is the reloader's own message.
        sender.sendMessage(if (outcome.success) "§a${PREFIX}${outcome.message}" else "§c${PREFIX}${outcome.message}")
    }

    internal fun listLightPlugins(containers: List<LightPluginContainer>, containerArg: String?, sender: ProxyCommandSender) {
        val targets = if (containerArg != null) {
            // If the named container is not found, resolveContainer has already told the sender,
            // and the whole listing is abandoned.
            listOf(resolveContainer(sender, containers, containerArg) ?: return)
        } else {
            containers
        }
        for (container in targets) {
            val plugins = container.list()
            // Only kernel-managed containers show their host id in the header, e.g. "LightPlugins
            // in c1 (host=h) (2):".
            val hostSuffix = if (container.isKernelManaged) " (host=${container.hostId})" else ""
            sender.sendMessage("§b${PREFIX}LightPlugins in ${container.containerId}$hostSuffix (${plugins.size}):")
            for (plugin in plugins) {
                sender.sendMessage("§7 - ${plugin.id} v${plugin.version}")
            }
        }
    }

    internal fun loadLightPlugin(containers: List<LightPluginContainer>, jarArg: String, containerArg: String?, sender: ProxyCommandSender) {
        val container = resolveContainer(sender, containers, containerArg) ?: return
        // The container's own result, success or failure, is relayed unchanged.
        reportLightResult(sender, container.load(File(jarArg)))
    }

    internal fun unloadLightPlugin(containers: List<LightPluginContainer>, idArg: String, containerArg: String?, sender: ProxyCommandSender) {
        // No container is touched when the resolver returns null, because it has already sent the
        // reason.
        val container = resolveContainerForPlugin(sender, containers, idArg, containerArg) ?: return
        reportLightResult(sender, container.unload(idArg))
    }

    internal fun reloadLightPlugin(containers: List<LightPluginContainer>, targetArg: String, containerArg: String?, sender: ProxyCommandSender) {
        when {
            // A plugin whose id is "all" or "--all" in any case cannot be reloaded on its own,
            // since this branch takes it as the keyword.
            targetArg.equals("--all", ignoreCase = true) || targetArg.equals("all", ignoreCase = true) -> {
                val container = resolveContainer(sender, containers, containerArg) ?: return
                val results = container.reloadAll()
                val ok = results.count { it.success }
                // For example, 3 results with 2 successes send "Reloaded 2/3 light plugin(s) in c1
                // (1 failed).", and the next line adds one red line for the failure.
                sender.sendMessage("§a${PREFIX}Reloaded $ok/${results.size} light plugin(s) in ${container.containerId} (${results.size - ok} failed).")
                results.filterNot { it.success }.forEach { reportLightResult(sender, it) }
            }
            else -> {
                val container = resolveContainerForPlugin(sender, containers, targetArg, containerArg) ?: return
                reportLightResult(sender, container.reload(targetArg))
            }
        }
    }

    internal fun activeContainerIds(): List<String> = LightPluginContainer.activeContainers().map { it.containerId }

    internal fun activeJarNames(): List<String> = LightPluginContainer.activeContainers().flatMap { container ->
        container.discoverJars().map { jar -> jar.name }
    }.distinct().sorted()

    internal fun loadedLightPluginIds(): List<String> = LightPluginContainer.activeContainers().flatMap { container ->
        container.list().map { plugin -> plugin.id }
    }.distinct().sorted()

    /**
     * Picks one container. An explicit id is looked up through LightPluginContainer.find rather
     * than in the passed list. Without one, a single active container is used; with two or more,
     * e.g. a and b, the sender is told "(a, b); specify [container]" and null is returned.
     */
    private fun resolveContainer(sender: ProxyCommandSender, containers: List<LightPluginContainer>, containerArg: String?): LightPluginContainer? = when {
        containerArg != null -> LightPluginContainer.find(containerArg).also { container ->
            if (container == null) sender.sendMessage("§c${PREFIX}LightPlugin container '$containerArg' not found.")
        }
        containers.size == 1 -> containers[0]
        else -> {
            sender.sendMessage("§c${PREFIX}Multiple light plugin containers active (${containers.joinToString(", ") { it.containerId }}); specify [container].")
            null
        }
    }

    /**
     * Chooses the container for a plugin-specific action by which containers already hold
     * pluginId; an explicit container argument skips the search.
     */
    private fun resolveContainerForPlugin(sender: ProxyCommandSender, containers: List<LightPluginContainer>, pluginId: String, containerArg: String?): LightPluginContainer? {
        if (containerArg != null) return resolveContainer(sender, containers, containerArg)
        val matches = containers.filter { it.get(pluginId) != null }
        return when (matches.size) {
            1 -> matches[0]
            // When no container holds the id, this falls back to the single-container rule, so
            // that container's own unload or reload can report the missing plugin.
            0 -> resolveContainer(sender, containers, null)
            else -> {
                // Ambiguity is refused rather than guessed; for example, an id x held by
                // containers a and b lists both.
                sender.sendMessage("§c${PREFIX}LightPlugin '$pluginId' exists in multiple containers (${matches.joinToString(", ") { it.containerId }}); specify [container].")
                null
            }
        }
    }

    private fun reportLightResult(sender: ProxyCommandSender, result: LightPluginResult) {
        sender.sendMessage(if (result.success) "§a${PREFIX}${result.message}" else "§c${PREFIX}${result.message}")
    }

    /**
     * The hot-reload line appears only when hasPluginReloader is true, matching whether `dev
     * reload` was registered.
     */
    internal fun sendUsage(sender: ProxyCommandSender, hasPluginReloader: Boolean) {
        sender.sendMessage("§b${PREFIX}Usage:")
        sender.sendMessage("§7  /$ROOT_COMMAND dev list - List active MelnoVia plugins")
        if (hasPluginReloader) {
            sender.sendMessage("§7  /$ROOT_COMMAND dev reload <plugin> [--force] - Hot-reload a platform plugin")
        }
        sender.sendMessage("§7  /$ROOT_COMMAND light list [container] - List loaded light plugins")
        sender.sendMessage("§7  /$ROOT_COMMAND light load <jar> [container] - Load a light plugin JAR")
        sender.sendMessage("§7  /$ROOT_COMMAND light reload <id|--all> [container] - Hot-reload light plugin(s)")
        sender.sendMessage("§7  /$ROOT_COMMAND light unload <id> [container] - Unload a light plugin")
    }
}
