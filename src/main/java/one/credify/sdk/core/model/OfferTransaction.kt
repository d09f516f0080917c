/*
 * Links a transaction id to an offer code and its onboarding status.
 */
package one.credify.sdk.core.model

import java.io.Serializable

data class OfferTransaction(
    val id: String,
    val offerCode: String,
    val status: OnboardingStatus
) : Serializable
