package one.credify.sdk.core.api

import one.credify.core.data.OfferRepositoryProtocol

/**
 * The offer repository, as the SDK hands it on.
 */
interface CoreOfferApi : OfferRepositoryProtocol
