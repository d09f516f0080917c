/*
 * Declares commitment operations: generating one synchronously, deriving one from claims and an
 * optional key, and pushing commitments with an optional identity and passive claims.
 */
package one.credify.sdk.idx.api

import io.reactivex.Single

import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Identity

interface CommitmentApi {
    fun generateCommitment(): String
    fun getCommitment(claimList: List<Claim>, key: String?): String
    fun pushCommitments(identity: Identity? = null,
                        passiveClaims: Map<String, Map<String, Any>>? = null,
                        commitments: Map<String, Any>): Single<List<Claim>>
}
