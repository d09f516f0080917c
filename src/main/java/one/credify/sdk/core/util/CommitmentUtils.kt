/*
 * Holds internal map keys; each claim key except ekyc is paired with a commitment key.
 */
package one.credify.sdk.core.util

internal object CommitmentUtils {
    const val PROFILE_KEY = "profile"
    const val PROFILE_COMMITMENT_KEY = "profile_commitment"
    const val EMAIL_KEY = "email"
    const val EMAIL_COMMITMENT_KEY = "email_commitment"
    const val PHONE_KEY = "phone"
    /**
     * The value uses phone_number as its prefix, not the phone key's value.
     */
    const val PHONE_COMMITMENT_KEY = "phone_number_commitment"
    const val ADDRESS_KEY = "address"
    const val ADDRESS_COMMITMENT_KEY = "address_commitment"
    const val EKYC_KEY = "ekyc"
}
