package one.credify.core.data

import io.reactivex.Single
import one.credify.core.model.NewClaimModel
import one.credify.core.model.PushCommitmentsModel

interface ClaimRepositoryProtocol {
    fun getClaimList(): Single<List<NewClaimModel>>

    /**
     * Each claim source with its claims as a base64 ciphertext of a JSON object.
     */
    fun getIndividualEncryptedClaim(): Single<Map<String, String>>

    /**
     * Answers the entity's claim list after the push.
     */
    fun pushCommitments(model: PushCommitmentsModel): Single<List<NewClaimModel>>

    fun saveClaimList(claimList: List<NewClaimModel>)
}
