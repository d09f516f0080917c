/*
 * Implements CommitmentApi as a pass-through to the commitment use case. generateCommitment and
 * getCommitment return strings synchronously, while pushCommitments returns a Single of claims.
 */
package one.credify.sdk.idx.api.impl

import io.reactivex.Single

import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Identity
import one.credify.sdk.idx.api.CommitmentApi
import one.credify.sdk.idx.domain.CommitmentUseCaseProtocol

internal class CommitmentApiImpl(private val mCommitmentUseCase: CommitmentUseCaseProtocol)
    : CommitmentApi {

    override fun generateCommitment(): String {
        return mCommitmentUseCase.generateCommitment()
    }

    override fun getCommitment(claimList: List<Claim>, key: String?): String {
        return mCommitmentUseCase.getCommitment(claimList, key)
    }

    /**
     * The defaults for identity and passiveClaims come from the interface, so callers may omit
     * them; both are forwarded unchanged, nulls included.
     */
    override fun pushCommitments(identity: Identity?,
                                 passiveClaims: Map<String, Map<String, Any>>?,
                                 commitments: Map<String, Any>): Single<List<Claim>> {
        return mCommitmentUseCase.pushCommitments(identity, passiveClaims, commitments)
    }
}
