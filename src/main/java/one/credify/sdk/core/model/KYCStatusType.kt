/*
 * The two outcomes a KYC check ends in: succeeded or failed.
 */
package one.credify.sdk.core.model

enum class KYCStatusType {
    SUCCEEDED,
    FAILED
}
