/*
 * Names the scope that an offer condition's claim refers to.
 */
package one.credify.sdk.core.model

import java.io.Serializable

data class OfferScope(val name: String) : Serializable
