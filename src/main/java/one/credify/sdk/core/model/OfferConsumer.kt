package one.credify.sdk.core.model

import java.io.Serializable

/**
 * Not a data class, so equality is by reference; only description and category may be null.
 */
class OfferConsumer(
    /**
     * Consumer ID
     */
    val id: String,

    /**
     * Consumer name
     */
    val name: String,

    /**
     * Description
     */
    val description: String?,

    /**
     * Logo URL
     */
    val logoUrl: String,

    /**
     * Application URL
     */
    val appUrl: String,

    /**
     * Category List
     */
    val category: List<String>?,

    /**
     * Scope name list
     */
    val scopeNameList: List<String>
) : Serializable
