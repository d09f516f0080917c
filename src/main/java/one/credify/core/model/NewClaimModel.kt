package one.credify.core.model

/**
 * A claim as the platform sends it; claimValueType is a ValueType name.
 */
class NewClaimModel(
    val claimName: String,
    val claimValue: String,
    val claimValueType: String,
    val scopeName: String
)
