/*
 * Pushes an optional identity, passive claims by scope and commitments, emitting the resulting
 * claims.
 */
package one.credify.sdk.core.api

import io.reactivex.Single
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.Identity

interface CoreCommitmentApi {
    fun pushCommitments(identity: Identity?, passiveClaims: Map<String, Map<String, Any>>?, commitments: Map<String, Any>): Single<List<Claim>>
}
