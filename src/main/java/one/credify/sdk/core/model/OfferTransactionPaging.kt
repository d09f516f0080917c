package one.credify.sdk.core.model

import java.io.Serializable

/**
 * Offer transaction list model
 */
data class OfferTransactionPaging(
    /**
     * Page number
     */
    val page: Int,

    /**
     * Limit
     */
    val limit: Int,

    /**
     * Total count
     */
    val totalCount: Int,

    /**
     * Offer transaction list
     */
    val offerTransactionList: List<OfferTransaction>
) : Serializable
