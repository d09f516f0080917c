package one.credify.core.newmodel

/**
 * mergeWithHash takes from a hashed model only what hashing leaves readable (flags, statuses);
 * mergeWithRaw takes the model's values.
 */
interface Mergeable<T> {
    fun mergeWithHash(model: T?): T
    fun mergeWithRaw(model: T?): T
}
