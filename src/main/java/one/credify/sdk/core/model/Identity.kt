package one.credify.sdk.core.model

import java.io.Serializable

data class Identity(
    val id: String,
    val source: Source,
    val category: String?,
    var securingStatus: SecuringStatus,
    var obsoleted: Boolean,
    val hash: String,
    val profile: Profile
) : Serializable {

    /**
     * Keeps this identity's values and takes the statuses and what the profile's hash merge takes
     * from model.
     */
    fun mergeWithHash(model: Identity) = copy(
        securingStatus = model.securingStatus,
        obsoleted = model.obsoleted,
        profile = profile.mergeWithHash(model.profile)
    )

    /**
     * This identity with the parts its profile lacks filled from the old profile.
     */
    fun mergeWithOldProfile(oldProfile: Profile) = copy(profile = oldProfile.mergeWithRaw(profile))
}
