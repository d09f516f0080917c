package one.credify.sdk.idx.domain

import io.reactivex.Single
import one.credify.sdk.core.model.Claim

/**
 * Claim use case protocol
 */
interface ClaimUseCaseProtocol {
    /**
     * Gets claim list of a valid entity
     *
     * @return list of claim type [Claim]
     */
    fun getClaimList(): Single<List<Claim>>

    /**
     * Gets encrypted claim data and decrypts it
     *
     * @return list of decrypted claim type [Claim]
     */
    fun getEncryptedClaimList(): Single<List<Claim>>
}
