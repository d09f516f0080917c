/*
 * Enumerates four confirmation states; ordinals follow declaration order.
 */
package one.credify.sdk.core.model

enum class ConfirmationStatus {
    NOT_CONFIRMED,
    CONFIRMED,
    COMPLETED,
    DETACHING
}
