/*
 * The stages an identity moves through; a new account's identity starts PENDING.
 */
package one.credify.sdk.core.model

enum class SecuringStatus {
    PENDING,
    ATTACHING,
    ATTACHED
}
