/*
 * A date of birth as text, with a verified flag that defaults to false.
 */
package one.credify.core.newmodel

data class DOBModel(val date: String, val verified: Boolean = false)
