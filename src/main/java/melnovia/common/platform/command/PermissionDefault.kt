/*
 * Who holds a command's permission when nothing grants it explicitly.
 */
package melnovia.common.platform.command

import melnovia.common.platform.ProxyCommandSender

enum class PermissionDefault(internal val grants: (ProxyCommandSender) -> Boolean) {
    /** Operators hold it. */
    OP({ it.isOp }),
}
