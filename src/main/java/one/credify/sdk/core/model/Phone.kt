/*
 * Phone number with country code and a mutable verified flag, merged from another Phone in two
 * ways.
 */
package one.credify.sdk.core.model

import java.io.Serializable

data class Phone(
    /**
     * Phone Number
     */
    val phoneNumber: String,

    /**
     * Country Code
     */
    val countryCode: String,

    /**
     * Has been verified or not
     */
    var verified: Boolean
) : Mergeable<Phone>, Serializable {
    /**
     * No separator: code 84 and number 901 give 84901.
     */
    override fun toString(): String {
        return "$countryCode$phoneNumber"
    }

    /**
     * Keeps this number and code, takes only the other's verified flag; null returns this.
     */
    override fun mergeWithHash(model: Phone?): Phone {
        if (model == null) return this

        return Phone(phoneNumber, countryCode, model.verified)
    }

    /**
     * Takes every field from the other Phone.
     */
    override fun mergeWithRaw(model: Phone?): Phone {
        if (model == null) return this

        return Phone(model.phoneNumber, model.countryCode, model.verified)
    }

    fun clone(verified: Boolean): Phone {
        return Phone(phoneNumber, countryCode, verified)
    }

    fun clone(): Phone {
        return Phone(phoneNumber, countryCode, verified)
    }
}
