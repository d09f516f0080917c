/*
 * An email address with a verified flag that defaults to false.
 */
package one.credify.core.newmodel

data class EmailModel(val email: String, val verified: Boolean = false)
