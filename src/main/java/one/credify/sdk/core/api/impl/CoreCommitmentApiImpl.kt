/*
 * Wraps the arguments in one PushCommitmentsModel, converting the identity only when it is
 * present, and maps the returned claim models back to SDK Claims.
 */
package one.credify.sdk.core.api.impl

import one.credify.core.data.ClaimRepositoryProtocol
import one.credify.core.model.PushCommitmentsModel
import one.credify.sdk.core.api.CoreCommitmentApi
import one.credify.sdk.core.extension.toData
import one.credify.sdk.core.model.Identity

internal class CoreCommitmentApiImpl(private val mClaimRepository: ClaimRepositoryProtocol) : CoreCommitmentApi {

    /**
     * A null identity stays null in the model; passiveClaims and commitments pass through
     * unchanged.
     */
    override fun pushCommitments(identity: Identity?, passiveClaims: Map<String, Map<String, Any>>?, commitments: Map<String, Any>) =
        mClaimRepository.pushCommitments(PushCommitmentsModel(identity?.toData(), passiveClaims, commitments))
            .map { claims -> claims.map { it.toData() } }
}
