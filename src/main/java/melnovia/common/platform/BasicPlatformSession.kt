/*
 * Platform-independent look-ups about the running session.
 */
package melnovia.common.platform

import java.io.File

object BasicPlatformSession {

    /**
     * The file or folder of the code source that [target]'s class was loaded from, or null when
     * the class has none (as for the JDK's own classes) or it is not a local file.
     */
    fun resolveCodeSource(target: Any): File? = runCatching {
        File(target.javaClass.protectionDomain.codeSource.location.toURI())
    }.getOrNull()
}
