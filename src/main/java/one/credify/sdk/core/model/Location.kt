/*
 * An address where only the country is required, with a verified flag; a hash merge takes only
 * model's flag, a raw merge takes model whole.
 */
package one.credify.sdk.core.model

import java.io.Serializable

data class Location(
    val country: String,
    val postalCode: String?,
    val province: String?,
    val city: String?,
    val address: String?,
    val verified: Boolean
) : Mergeable<Location>, Serializable {

    override fun mergeWithHash(model: Location?) = if (model == null) this else copy(verified = model.verified)

    override fun mergeWithRaw(model: Location?) = model ?: this
}
