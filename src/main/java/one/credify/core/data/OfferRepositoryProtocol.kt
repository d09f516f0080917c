/*
 * Declares the offer operations that OfferRepository fulfils: listing, fetching, evaluating and
 * redeeming offers, plus a claim provider's transaction list and transaction status updates. Offer
 * lookups, evaluation and redemption emit RxJava Observables, while the two transaction calls
 * return Singles.
 */
package one.credify.core.data

import io.reactivex.Observable
import io.reactivex.Single
import one.credify.core.entity.EvaluateOfferResponse
import one.credify.core.entity.GetOfferResponse
import one.credify.core.entity.GetOfferTransactionListResponseData
import one.credify.core.entity.OfferListResponse
import one.credify.core.entity.RedeemOfferResponse
import one.credify.core.model.GetMyOfferModel
import one.credify.core.model.OfferModel
import one.credify.core.model.ScopeModel

interface OfferRepositoryProtocol {
    fun getMyOfferList(params: GetMyOfferModel): Observable<OfferListResponse>

    /**
     * Only localId is required; credifyId, phoneNumber and countryCode may each be null.
     */
    fun getClaimProviderOfferList(
        localId: String,
        credifyId: String?,
        phoneNumber: String?,
        countryCode: String?
    ): Observable<OfferListResponse>

    fun evaluateOffer(
        offerModel: OfferModel,
        scopeList: List<ScopeModel>
    ): Observable<EvaluateOfferResponse>

    fun redeemOffer(
        offerModel: OfferModel,
        scopeList: List<ScopeModel>,
        persistedScopeList: List<ScopeModel>,
        approvalToken: String
    ): Observable<RedeemOfferResponse>

    fun getOffer(offerCode: String): Observable<GetOfferResponse>

    /**
     * The offerCode may be null, while page and limit are always given.
     */
    fun getClaimProviderTransactionList(
        page: Int,
        limit: Int,
        offerCode: String?
    ): Single<GetOfferTransactionListResponseData>

    fun updateOfferTransactionStatus(approvalId: String, onboardingStatus: String): Single<Boolean>
}
