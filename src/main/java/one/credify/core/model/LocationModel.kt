/*
 * An address as the profile holds it, with a verified flag that defaults to false.
 */
package one.credify.core.model

data class LocationModel(
    val country: String,
    val postalCode: String?,
    val province: String?,
    val city: String?,
    val address: String?,
    val verified: Boolean = false
)
