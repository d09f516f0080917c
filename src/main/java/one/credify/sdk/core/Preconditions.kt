package one.credify.sdk.core

/**
 * Throws IllegalArgumentException with the message when the value is null or empty.
 */
fun requireStringNotEmpty(value: String?, lazyMessage: () -> Any) {
    if (value.isNullOrEmpty()) throw IllegalArgumentException(lazyMessage().toString())
}
