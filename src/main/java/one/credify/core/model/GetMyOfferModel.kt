package one.credify.core.model

/**
 * Claim values are keyed by scope, then by claim name.
 */
class GetMyOfferModel(
    val customScopeNames: List<String>,
    val passiveClaimValues: Map<String, Map<String, Any>>,
    val standardClaimValues: Map<String, Map<String, Any>>
)
