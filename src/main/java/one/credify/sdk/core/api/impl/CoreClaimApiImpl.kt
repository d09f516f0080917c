/*
 * Adapts ClaimRepositoryProtocol to CoreClaimApi, converting claims between the SDK Claim and
 * NewClaimModel with toData in both directions.
 */
package one.credify.sdk.core.api.impl

import one.credify.core.data.ClaimRepositoryProtocol
import one.credify.sdk.core.api.CoreClaimApi
import one.credify.sdk.core.extension.toData
import one.credify.sdk.core.model.Claim

internal class CoreClaimApiImpl(private val mClaimRepository: ClaimRepositoryProtocol) : CoreClaimApi {

    override fun getClaimList() = mClaimRepository.getClaimList().map { claims -> claims.map { it.toData() } }

    override fun getEncryptClaim() = mClaimRepository.getIndividualEncryptedClaim()

    /**
     * onResult runs right after saveClaimList returns and receives the caller's own list, not
     * anything the repository produced.
     */
    override fun saveClaimList(claimList: List<Claim>, onResult: (List<Claim>) -> Unit) {
        mClaimRepository.saveClaimList(claimList.map { it.toData() })
        onResult(claimList)
    }
}
