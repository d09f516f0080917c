/*
 * An offer known only by its code, the key that the offer endpoints take in their paths.
 */
package one.credify.core.model

class OfferModel(val offerCode: String)
