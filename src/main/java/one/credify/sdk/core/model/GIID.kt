/*
 * A government id document with its country, optional dates, source type and verified flag, merged
 * the same way as the other profile parts.
 */
package one.credify.sdk.core.model

import java.io.Serializable
import one.credify.storage.entity.model.IdentitySourceType

/**
 * Government issued id.
 */
data class GIID(
    val value: String,
    val country: String,
    val issueDate: String?,
    val expirationDate: String?,
    val type: IdentitySourceType,
    val verified: Boolean
) : Mergeable<GIID>, Serializable {

    /**
     * Every field but verified stays as in this document; only the flag comes from model.
     */
    override fun mergeWithHash(model: GIID?) = if (model == null) this else copy(verified = model.verified)

    override fun mergeWithRaw(model: GIID?) = model ?: this
}
