package one.credify.sdk.core.model

import java.io.Serializable

/**
 * Offer Approval Model
 */
data class OfferApproval(
    /**
     * Offer ID
     */
    val id: String,

    /**
     * Approval token
     */
    val approvalToken: String,

    /**
     * Level
     */
    val offerLevel: Int,

    /**
     * Onboarding status
     */
    val onboardingStatus: OnboardingStatus
): Serializable
