/*
 * Implements ClaimApi by forwarding both claim lists to the claim use case; each property read
 * calls the use case again instead of caching a Single.
 */
package one.credify.sdk.idx.api.impl

import io.reactivex.Single

import one.credify.sdk.core.model.Claim
import one.credify.sdk.idx.api.ClaimApi
import one.credify.sdk.idx.domain.ClaimUseCaseProtocol

internal class ClaimApiImpl(private val mClaimUseCase: ClaimUseCaseProtocol)
    : ClaimApi {

    override val claimList: Single<List<Claim>>
        get() = mClaimUseCase.getClaimList()

    override val encryptedClaimList: Single<List<Claim>>
        get() = mClaimUseCase.getEncryptedClaimList()
}
