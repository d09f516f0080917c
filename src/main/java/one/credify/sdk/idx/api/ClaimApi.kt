/*
 * Declares read access to the claim list, plain or encrypted.
 */
package one.credify.sdk.idx.api

import io.reactivex.Single

import one.credify.sdk.core.model.Claim

interface ClaimApi {
    val claimList: Single<List<Claim>>
    val encryptedClaimList: Single<List<Claim>>
}
