/*
 * Records one plugin reload's result; the jar may be null, each timing defaults to zero, and
 * warnings default to empty.
 */
package melnovia.common.dev

import java.io.File

data class DevReloadOutcome(
    val success: Boolean,
    val pluginName: String,
    val message: String,
    val sourceJar: File? = null,
    val unloadMs: Long = 0L,
    val loadMs: Long = 0L,
    val enableMs: Long = 0L,
    val totalMs: Long = 0L,
    val warnings: List<String> = emptyList()
)
