/*
 * Whoever runs a command on the host platform: a player, the console, a proxy user. The platform
 * wraps its own sender in this and the dev command talks to it only through these members.
 */
package melnovia.common.platform

interface ProxyCommandSender {

    /** Operators hold every permission whose default is [melnovia.common.platform.command.PermissionDefault.OP]. */
    val isOp: Boolean

    fun hasPermission(permission: String): Boolean

    fun sendMessage(message: String)
}
