package one.credify.sdk.core.model

/**
 * Carries a possibly missing model through streams that cannot emit null.
 */
class Wrapper<T>(val model: T?)
