/*
 * An email address with a verified flag: a hash merge keeps the address and takes model's flag, a
 * raw merge takes model unless it is null.
 */
package one.credify.sdk.core.model

import java.io.Serializable

data class Email(val email: String, val verified: Boolean) : Mergeable<Email>, Serializable {

    override fun mergeWithHash(model: Email?) = if (model == null) this else Email(email, model.verified)

    override fun mergeWithRaw(model: Email?) = model ?: this
}
