/*
 * Implements the offer contract by forwarding each call to mCredifyApiServices, inherited from
 * BaseRepository. Most methods pass their arguments straight through. evaluateOffer and
 * redeemOffer first split the given scopes and build per-scope claim maps through scopeListToMap.
 * The transaction list and status calls map the response down to its data or success field.
 */
package one.credify.core.data

import io.reactivex.Observable
import io.reactivex.Single
import one.credify.core.entity.EvaluateOfferResponse
import one.credify.core.entity.EvaluateRequest
import one.credify.core.entity.GetOfferResponse
import one.credify.core.entity.GetOfferTransactionListResponseData
import one.credify.core.entity.OfferListResponse
import one.credify.core.entity.RedeemOfferRequest
import one.credify.core.entity.RedeemOfferResponse
import one.credify.core.entity.UpdateOfferTransactionStatusRequest
import one.credify.core.extensions.toRequest
import one.credify.core.model.GetMyOfferModel
import one.credify.core.model.OfferModel
import one.credify.core.model.ScopeModel

class OfferRepository : BaseRepository(), OfferRepositoryProtocol {
    override fun getMyOfferList(params: GetMyOfferModel): Observable<OfferListResponse> {
        return mCredifyApiServices.getMyOfferList(params.toRequest())
    }

    override fun getClaimProviderOfferList(
        localId: String,
        credifyId: String?,
        phoneNumber: String?,
        countryCode: String?
    ): Observable<OfferListResponse> {
        return mCredifyApiServices.getClaimProviderOfferList(
            localId,
            credifyId,
            phoneNumber,
            countryCode
        )
    }

    override fun evaluateOffer(
        offerModel: OfferModel,
        scopeList: List<ScopeModel>
    ): Observable<EvaluateOfferResponse> {
        // Custom scopes are sent by name only, and passive scopes are sent with their claim
        // values. For example, A (custom) and B (passive, claims x=1, y=null) give ["A"] and {B:
        // {x: 1}}. A scope flagged both custom and passive lands in both.
        val customScopeList = scopeList.filter { it.isCustom }.map { it.name }
        val passiveClaimMap = scopeListToMap(scopeList.filter { it.isPassive })
        val body = EvaluateRequest(offerModel.offerCode, customScopeList, passiveClaimMap)
        return mCredifyApiServices.evaluateOffer(body)
    }

    override fun redeemOffer(
        offerModel: OfferModel,
        scopeList: List<ScopeModel>,
        persistedScopeList: List<ScopeModel>,
        approvalToken: String
    ): Observable<RedeemOfferResponse> {
        val scopeNameList = scopeList.map { it.name }.toMutableList()
        // "openid" is always appended after the given names, and duplicates are not removed: if
        // scopeList already holds it, it appears twice.
        scopeNameList.add("openid")
        val persistedScopeNameList = persistedScopeList.map { it.name }
        // Unlike evaluateOffer, the claim map here covers every non-custom scope, not only the
        // passive ones.
        val passiveClaimMap = scopeListToMap(scopeList.filter { !it.isCustom })
        // An empty persisted list or an empty claim map is sent as null instead of an empty value.
        return mCredifyApiServices.redeemOffer(
            offerModel.offerCode,
            RedeemOfferRequest(
                scopeNameList,
                if (persistedScopeNameList.isEmpty()) null else persistedScopeNameList,
                if (passiveClaimMap.isEmpty()) null else passiveClaimMap,
                approvalToken
            )
        )
    }

    override fun getOffer(offerCode: String): Observable<GetOfferResponse> {
        return mCredifyApiServices.getOffer(offerCode)
    }

    // Maps each scope name to the claims of that scope that carry a value
    private fun scopeListToMap(scopeList: List<ScopeModel>): Map<String, Map<String, Any>> {
        // When two scopes share a name, the later one replaces the earlier entry. A scope whose
        // claims are all null still gets an empty map.
        val claimMap = mutableMapOf<String, Map<String, Any>>()
        scopeList.forEach { scope ->
            val name = scope.name
            val map = hashMapOf<String, Any>()
            // The filter runs before the !! read, so only non-null values reach it. When claim
            // names repeat, the last value wins.
            scope.claims.filter { it.value != null }.forEach { claim ->
                map[claim.name] = claim.value!!
            }
            claimMap[name] = map
        }
        return claimMap
    }

    override fun getClaimProviderTransactionList(
        page: Int,
        limit: Int,
        offerCode: String?
    ): Single<GetOfferTransactionListResponseData> {
        // Callers get only the response's data payload, not the wrapper.
        return mCredifyApiServices.getClaimProviderTransactionList(page, limit, offerCode)
            .map { it.data }
    }

    override fun updateOfferTransactionStatus(
        approvalId: String,
        onboardingStatus: String
    ): Single<Boolean> {
        // Only the success flag of the response is kept.
        return mCredifyApiServices.updateOfferTransactionStatus(
            approvalId,
            UpdateOfferTransactionStatusRequest(onboardingStatus)
        ).map { it.success }
    }
}
