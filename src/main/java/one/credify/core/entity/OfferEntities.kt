/*
 * Bodies of the offer endpoints. Offers come back in lists or one at a time, and they are
 * evaluated against the user's scopes and claims. Redeeming one creates a transaction, which is
 * later listed page by page and given a new status.
 */
package one.credify.core.entity

/**
 * A condition is met by a custom scope of its name, or by a claim of its scope (equal to value,
 * when it names a claim).
 */
class OfferConditionData(val scope: String, val claim: String? = null, val value: Any? = null)

class OfferData(
    val id: String,
    val offerCode: String,
    val providerId: String,
    val levels: List<String>,
    val conditions: List<OfferConditionData>
)

class OfferListResponse(val offers: List<OfferData>)

class GetOfferResponse(val offer: OfferData)

/**
 * Request form of GetMyOfferModel, with the same three fields.
 */
class GetMyOfferRequest(
    val customScopeNames: List<String>,
    val passiveClaimValues: Map<String, Map<String, Any>>,
    val standardClaimValues: Map<String, Map<String, Any>>
)

class EvaluateRequest(val offerCode: String, val customScopes: List<String>, val passiveClaims: Map<String, Map<String, Any>>)

/**
 * The rank, with the scopes the evaluation used and the ones it requests.
 */
class EvaluateOfferResponse(val rank: Int, val usedScopes: List<String>, val requestedScopes: List<String>)

/**
 * persistedScopes and claims may be null; approvalToken is required.
 */
class RedeemOfferRequest(
    val scopes: List<String>,
    val persistedScopes: List<String>?,
    val claims: Map<String, Map<String, Any>>?,
    val approvalToken: String
)

class OfferTransactionData(
    val id: String,
    val offerCode: String,
    val approvalToken: String,
    val scopes: List<String>,
    val status: String
)

class RedeemOfferResponse(val transaction: OfferTransactionData)

class GetOfferTransactionListResponseData(
    val page: Int,
    val limit: Int,
    val totalCount: Int,
    val transactions: List<OfferTransactionData>
)

class GetOfferTransactionListResponse(val data: GetOfferTransactionListResponseData)

class UpdateOfferTransactionStatusRequest(val status: String)
