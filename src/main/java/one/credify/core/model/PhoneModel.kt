/*
 * A phone number with its country code and a verified flag that defaults to false.
 */
package one.credify.core.model

data class PhoneModel(val phoneNumber: String, val countryCode: String, val verified: Boolean = false)
