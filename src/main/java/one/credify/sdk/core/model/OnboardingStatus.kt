/*
 * Onboarding states held by OfferApproval: pending, completed or failed.
 */
package one.credify.sdk.core.model

enum class OnboardingStatus {
    PENDING,
    COMPLETED,
    FAILED
}
