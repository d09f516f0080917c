/*
 * Holds a person's name parts and a verified flag, and merges it with another Name in two ways.
 * mergeWithHash keeps this object's name fields and takes only the verified flag from the other,
 * while mergeWithRaw takes every field from the other. Both return this unchanged when the other
 * is null and otherwise build a new instance.
 */
package one.credify.sdk.core.model

import java.io.Serializable

data class Name(
    val firstName: String,
    val lastName: String,
    val middleName: String?,
    val fullName: String?,
    val verified: Boolean
) : Mergeable<Name>, Serializable {

    /**
     * Builds a new instance with equal fields, the same result as the data-class copy().
     */
    fun clone() = Name(
        firstName = firstName,
        lastName = lastName,
        middleName = middleName,
        fullName = fullName,
        verified = verified
    )

    override fun mergeWithHash(model: Name?): Name {
        if (model == null) return this
        return Name(
            firstName = this.firstName,
            lastName = this.lastName,
            middleName = this.middleName,
            fullName = this.fullName,
            verified = model.verified
        )
    }

    override fun mergeWithRaw(model: Name?): Name {
        if (model == null) return this
        return Name(
            firstName = model.firstName,
            lastName = model.lastName,
            middleName = model.middleName,
            fullName = model.fullName,
            verified = model.verified
        )
    }

    /**
     * A null middle or full name prints as the text "null".
     */
    override fun toString(): String {
        return "First name: $firstName, Last name: $lastName, " +
                "Middle name: $middleName, Name: $fullName, Verified: $verified"
    }

}
