/*
 * Helpers shared by the dev command tests: a sender that records every message, a builder that
 * compiles a one-class JAR with resource entries, and a formatter for descriptor text.
 */
package melnovia.common.dev

import java.io.File
import java.util.jar.JarEntry
import java.util.jar.JarOutputStream
import javax.tools.ToolProvider
import melnovia.common.platform.ProxyCommandSender

/**
 * hasPermission answers false for every node, leaving isOp (true by default) as the sender's only
 * grant.
 */
class RecordingSender(override val isOp: Boolean = true) : ProxyCommandSender {
    val messages = mutableListOf<String>()

    override fun hasPermission(permission: String) = false

    override fun sendMessage(message: String) {
        messages += message
    }
}

/** Compiles a public class [className] (implementing AutoCloseable) into [jar] beside [resources]. */
fun buildJar(jar: File, className: String, resources: Map<String, String>): File {
    // The scratch folder is named after the JAR (for example a.jar-build). It is wiped before use
    // so files from an earlier build cannot end up in the JAR, and it is deleted at the end.
    val work = File(jar.parentFile, "${jar.name}-build").apply { deleteRecursively(); mkdirs() }
    val source = File(work, "$className.java")
    source.writeText("public class $className implements AutoCloseable { public $className() {} public void close() {} }")
    // getSystemJavaCompiler returns null on a runtime without a compiler, which would throw here;
    // check fails on any non-zero exit code.
    check(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", work.path, source.path) == 0)
    JarOutputStream(jar.outputStream()).use { out ->
        out.putNextEntry(JarEntry("$className.class"))
        out.write(File(work, "$className.class").readBytes())
        resources.forEach { (name, text) ->
            out.putNextEntry(JarEntry(name))
            out.write(text.toByteArray())
        }
    }
    work.deleteRecursively()
    return jar
}

/**
 * Joins pairs as key=value lines; for example ("id" to "a", "version" to "1") gives
 * "id=a\nversion=1", with no escaping of values.
 */
fun properties(vararg pairs: Pair<String, String>) = pairs.joinToString("\n") { "${it.first}=${it.second}" }
