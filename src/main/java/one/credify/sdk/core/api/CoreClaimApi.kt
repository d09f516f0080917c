package one.credify.sdk.core.api

import io.reactivex.Single
import one.credify.sdk.core.model.Claim

interface CoreClaimApi {
    fun getClaimList(): Single<List<Claim>>

    /**
     * Each claim source with its claims encrypted for the account's encryption key.
     */
    fun getEncryptClaim(): Single<Map<String, String>>

    fun saveClaimList(claimList: List<Claim>, onResult: (List<Claim>) -> Unit)
}
