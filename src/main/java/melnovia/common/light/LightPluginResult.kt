/*
 * The outcome of one light plugin action, with the message shown to whoever asked for it.
 */
package melnovia.common.light

data class LightPluginResult(val success: Boolean, val message: String)
