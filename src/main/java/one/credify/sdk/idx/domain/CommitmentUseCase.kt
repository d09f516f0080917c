package one.credify.sdk.idx.domain

import io.reactivex.Single
import one.credify.sdk.core.api.CoreAccountApi
import one.credify.sdk.core.api.CoreClaimApi
import one.credify.sdk.core.api.CoreCommitmentApi
import one.credify.sdk.core.api.CoreKeyManagementApi
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Identity
import one.credify.sdk.idx.domain.local.LocalCacheUseCase

/**
 * Commitment use case
 */
class CommitmentUseCase(
    private val mCoreKeyManagementApi: CoreKeyManagementApi,
    private val mCoreCommitmentApi: CoreCommitmentApi,
    private val mCoreClaimApi: CoreClaimApi,
    private val mCoreAccountApi: CoreAccountApi
) : LocalCacheUseCase(mCoreAccountApi, mCoreClaimApi), CommitmentUseCaseProtocol {
    /**
     * Generate commitment key
     */
    override fun generateCommitment(): String = mCoreKeyManagementApi.generateCommitment()

    /**
     * Get commitment hash by key
     */
    override fun getCommitment(claimList: List<Claim>, key: String?): String {
        // A claim whose name equals the key keeps its stored value as the commitment. A new one is
        // generated when the key is null or empty, the list is empty, no claim matches, or the
        // matching value is null or empty.
        return if (!key.isNullOrEmpty() && claimList.isNotEmpty()) {
            claimList.firstOrNull { claim -> claim.claimName == key }?.claimValue?.ifEmpty { generateCommitment() } ?: generateCommitment()
        } else generateCommitment()
    }

    /**
     * Pushes commitment data to server
     *
     * @param identity identity param
     * @param passiveClaims passive claim params
     * @param commitments a [Map](claim key and commitment hash values) to be pushed
     * @return a [Single] of type [Claim], if commitment pushed successful
     */
    override fun pushCommitments(
        identity: Identity?,
        passiveClaims: Map<String, Map<String, Any>>?,
        commitments: Map<String, Any>
    ): Single<List<Claim>> {
        // Returned claims are also written to the local cache, and that save's completion callback
        // does nothing.
        return mCoreCommitmentApi.pushCommitments(identity, passiveClaims, commitments).doOnSuccess { claims ->
            saveClaimList(claims) {}
        }
    }
}
