/*
 * Date of birth with a verified flag: a hash merge takes only model's flag; a raw merge takes
 * model.
 */
package one.credify.sdk.core.model

import java.io.Serializable

data class DOB(val date: String, val verified: Boolean) : Mergeable<DOB>, Serializable {

    override fun mergeWithHash(model: DOB?) = if (model == null) this else DOB(date, model.verified)

    override fun mergeWithRaw(model: DOB?) = model ?: this
}
