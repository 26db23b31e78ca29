/*
 * The host platform's command service: the commands that command() registers live here until
 * they are unregistered by name.
 */
package melnovia.common.platform.service

import melnovia.common.platform.command.CommandRegistration

interface PlatformCommand {

    /** Registers [command], replacing one of the same name. */
    fun registerCommand(command: CommandRegistration)

    fun unregisterCommand(name: String)
}
