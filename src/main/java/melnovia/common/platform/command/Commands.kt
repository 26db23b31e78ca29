/*
 * Registers commands with the host's PlatformCommand service, and the suggestUncheck shorthand of
 * the command tree.
 */
package melnovia.common.platform.command

import melnovia.common.platform.PlatformFactory
import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.component.CommandBase
import melnovia.common.platform.command.component.CommandComponentDynamic
import melnovia.common.platform.command.component.SuggestContext
import melnovia.common.platform.service.PlatformCommand
import melnovia.common.runtime.PluginContext

/**
 * Registers [name] with the [PlatformCommand] service of [hostContext]. The tree is built with
 * [builder] each time the command runs or completes; a sender without [permission] gets
 * [permissionMessage] and nothing runs.
 */
fun command(
    name: String,
    description: String,
    permission: String,
    permissionMessage: String,
    permissionDefault: PermissionDefault,
    hostContext: PluginContext,
    builder: CommandBase.() -> Unit,
) {
    val service = PlatformFactory.getServiceOrNull(PlatformCommand::class.java.name, hostContext) as PlatformCommand?
        ?: error("No PlatformCommand service for ${hostContext.pluginId}")
    service.registerCommand(
        CommandRegistration(name, description, permission, permissionMessage, permissionDefault, hostContext, builder)
    )
}

/** Suggests [suggest]'s words and accepts any word typed. */
fun CommandComponentDynamic.suggestUncheck(suggest: (SuggestContext<ProxyCommandSender>) -> List<String>?) {
    suggestion<ProxyCommandSender>(uncheck = true) { sender, ctx -> suggest(SuggestContext(sender, ctx)) }
}

/** A command as [command] registered it; the platform's service runs it through [execute] and [complete]. */
class CommandRegistration(
    val name: String,
    val description: String,
    val permission: String,
    val permissionMessage: String,
    val permissionDefault: PermissionDefault,
    val hostContext: PluginContext,
    private val builder: CommandBase.() -> Unit,
) {

    private fun permitted(sender: ProxyCommandSender) =
        sender.hasPermission(permission) || permissionDefault.grants(sender)

    fun execute(sender: ProxyCommandSender, label: String, args: Array<String>) {
        if (!permitted(sender)) {
            sender.sendMessage(permissionMessage)
            return
        }
        CommandBase().apply(builder).dispatch(sender, args, label)
    }

    fun complete(sender: ProxyCommandSender, label: String, args: Array<String>): List<String> =
        if (permitted(sender)) CommandBase().apply(builder).complete(args, label, sender) else emptyList()
}
