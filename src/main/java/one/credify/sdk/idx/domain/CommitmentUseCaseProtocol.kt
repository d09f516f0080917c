package one.credify.sdk.idx.domain

import io.reactivex.Single
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Identity

/**
 * Commitment use case protocol
 */
interface CommitmentUseCaseProtocol {
    /**
     * Generate commitment key
     *
     * @return random commitment key
     */
    fun generateCommitment(): String

    /**
     * Get commitment hash by key
     *
     * @param claimList is claim list
     * @param key is unique key
     * @return generate commitment hash by key and return
     */
    fun getCommitment(claimList: List<Claim>, key: String?): String

    /**
     * Pushes commitment data to platform
     *
     * @param identity identity param
     * @param passiveClaims passive claim params
     * @param commitments a map (claim key and commitment hash values) to be pushed
     * @return a [Single] of type [Claim], if commitment pushed successful
     */
    fun pushCommitments(
        identity: Identity? = null,
        passiveClaims: Map<String, Map<String, Any>>? = null,
        commitments: Map<String, Any>
    ): Single<List<Claim>>
}
