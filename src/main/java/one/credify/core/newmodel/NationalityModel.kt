/*
 * A nationality's country, with a verified flag that defaults to false.
 */
package one.credify.core.newmodel

data class NationalityModel(val country: String, val verified: Boolean = false)
