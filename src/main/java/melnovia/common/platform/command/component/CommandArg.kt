/*
 * Handles of the positional arguments that arg() and optionalArg() declare; an executor reads the
 * parsed value through ctx[handle].
 */
package melnovia.common.platform.command.component

sealed class CommandArg<T>(val name: String) {

    class Required<T>(name: String) : CommandArg<T>(name)

    class Optional<T>(name: String) : CommandArg<T>(name)
}
