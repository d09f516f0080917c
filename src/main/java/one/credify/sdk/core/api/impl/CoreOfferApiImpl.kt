/*
 * Forwards every OfferRepositoryProtocol call to the given repository through Kotlin class
 * delegation.
 */
package one.credify.sdk.core.api.impl

import one.credify.core.data.OfferRepositoryProtocol
import one.credify.sdk.core.api.CoreOfferApi

internal class CoreOfferApiImpl(repository: OfferRepositoryProtocol) : CoreOfferApi, OfferRepositoryProtocol by repository
