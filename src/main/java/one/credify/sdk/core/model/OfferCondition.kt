package one.credify.sdk.core.model

import java.io.Serializable

/**
 * A condition either names a claim of a scope or groups sub-conditions.
 */
data class OfferCondition(
    val claim: Claim?,
    val subConditions: List<OfferCondition>?
) : Serializable {

    data class Claim(val scope: OfferScope?) : Serializable
}
