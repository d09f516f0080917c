package one.credify.sdk.core.model

/**
 * The SDK models merge through the same contract as the core models.
 */
typealias Mergeable<T> = one.credify.core.newmodel.Mergeable<T>
