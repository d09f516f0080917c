/*
 * Holds a nationality string with a verified flag, using the same two merge rules as Name: the
 * hash merge keeps this value and adopts the other's flag, the raw merge takes both fields from
 * the other. A null argument returns this.
 */
package one.credify.sdk.core.model

import java.io.Serializable

data class Nationality(
    val nationality: String,
    val verified: Boolean
) : Mergeable<Nationality>, Serializable {

    /**
     * Copies the nationality but replaces the verified flag with the given one.
     */
    fun clone(verified: Boolean) = Nationality(
        nationality = nationality,
        verified = verified
    )

    fun clone() = Nationality(
        nationality = nationality,
        verified = verified
    )

    override fun mergeWithHash(model: Nationality?): Nationality {
        if (model == null) return this
        return Nationality(
            nationality = this.nationality,
            verified = model.verified
        )
    }

    override fun mergeWithRaw(model: Nationality?): Nationality {
        if (model == null) return this
        return Nationality(
            nationality = model.nationality,
            verified = model.verified
        )
    }

    override fun toString(): String {
        return "Nationality: $nationality, Verified: $verified"
    }
}
