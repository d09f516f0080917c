package one.credify.sdk.core.model

import java.io.Serializable

/**
 * Plain class, so equals compares references rather than field values.
 */
class OfferDetail(
    /**
     * Entity ID
     */
    val entityId: String,

    /**
     * Offer info
     */
    val offer: Offer,

    /**
     * Claim List
     */
    val claimList: List<Claim>,

    /**
     * User Profile
     */
    val userProfile: UserProfile
) : Serializable
