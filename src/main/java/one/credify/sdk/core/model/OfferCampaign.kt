/*
 * An offer campaign: its consumer, level names, thumbnail, verified scopes, and flags for extra
 * steps and referral.
 */
package one.credify.sdk.core.model

import java.io.Serializable

data class OfferCampaign(
    val consumer: OfferConsumer,
    val levels: List<String>,
    val thumbnailUrl: String,
    val extraSteps: Boolean,
    val verifiedScopes: List<String>,
    val useReferral: Boolean
) : Serializable
