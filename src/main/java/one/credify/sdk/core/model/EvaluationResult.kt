package one.credify.sdk.core.model

import java.io.Serializable

/**
 * rank is the offer level reached, 1-based; 0 when none.
 */
data class EvaluationResult(
    val rank: Int,
    val usedScopes: List<String>,
    val requestedScopes: List<String>
) : Serializable
