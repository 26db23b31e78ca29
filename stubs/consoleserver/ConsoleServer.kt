/*
 * Stand-in for the game server that hosts MelnoVia: a console that loads the JARs in plugins/,
 * attaches them to the runtime's kernel, opens the kernel-managed light plugin container over
 * light-plugins/ and runs the commands typed on standard input for the console sender.
 * A line ending in a Tab prints the completions of that line; `stop` stops the plugins and exits.
 */
package consoleserver

import java.io.File
import java.util.concurrent.ConcurrentHashMap
import melnovia.common.light.LightPluginContainer
import melnovia.common.platform.PlatformFactory
import melnovia.common.platform.ProxyCommandSender
import melnovia.common.platform.command.CommandRegistration
import melnovia.common.platform.service.PlatformCommand
import melnovia.common.runtime.platform.PlatformProvider

object ConsolePlatform : PlatformProvider {
    override fun platformId(): String = "console"
}

/** The console: an operator holding every permission, whose messages are printed without colour codes. */
object ConsoleSender : ProxyCommandSender {
    override val isOp = true

    override fun hasPermission(permission: String) = true

    override fun sendMessage(message: String) = println(message.replace(Regex("§."), ""))
}

/** The server's command service: runs and completes a typed line through the command it names. */
class ConsoleCommandService : PlatformCommand {

    val commands = ConcurrentHashMap<String, CommandRegistration>()

    override fun registerCommand(command: CommandRegistration) {
        commands[command.name.lowercase()] = command
    }

    override fun unregisterCommand(name: String) {
        commands.remove(name.lowercase())
    }

    /** False when the line names no registered command. */
    fun execute(sender: ProxyCommandSender, line: String): Boolean {
        val words = line.trim().removePrefix("/").split(' ').filter { it.isNotEmpty() }
        val command = words.firstOrNull()?.let { commands[it.lowercase()] } ?: return false
        command.execute(sender, words[0], words.drop(1).toTypedArray())
        return true
    }

    /** The candidates for the line's last word, which may be empty. */
    fun complete(sender: ProxyCommandSender, line: String): List<String> {
        val words = line.trimStart().removePrefix("/").split(' ')
        val command = commands[words[0].lowercase()] ?: return emptyList()
        return command.complete(sender, words[0], words.drop(1).toTypedArray())
    }
}

fun main(args: Array<String>) {
    val folder = File(args.firstOrNull() ?: ".")
    val commands = ConsoleCommandService()
    PlatformFactory.registerService(PlatformCommand::class.java.name, commands)
    PlatformFactory.registerService(PlatformProvider::class.java.name, ConsolePlatform)
    File(folder, "plugins").apply { mkdirs() }.listFiles { f -> f.name.endsWith(".jar") }.orEmpty().sortedBy { it.name }.forEach { jar ->
        val plugin = ConsolePlugins.load(jar) ?: return@forEach println("[server] ${jar.name} has no plugin.properties")
        if (ConsolePlugins.enable(plugin)) println("[server] Enabled ${plugin.name} v${plugin.version}")
    }
    val lightFolder = File(folder, "light-plugins").apply { mkdirs() }
    val container = LightPluginContainer.open("default", lightFolder, kernelManaged = true)
    println("[server] Ready. Type a command, a line ending in Tab to complete it, or 'stop'.")
    while (true) {
        val line = readLine() ?: "stop"
        when {
            line.trim().removePrefix("/") == "stop" -> break
            line.endsWith("\t") -> println(commands.complete(ConsoleSender, line.dropLast(1)).joinToString(" "))
            line.isBlank() -> {}
            !commands.execute(ConsoleSender, line) -> println("[server] Unknown command: ${line.trim()}")
        }
    }
    container.close()
    ConsolePlugins.plugins.reversed().forEach { ConsolePlugins.disable(it) }
    println("[server] Stopped.")
}
