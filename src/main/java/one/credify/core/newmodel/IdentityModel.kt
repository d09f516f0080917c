package one.credify.core.newmodel

import one.credify.core.entity.IdentityResponse

/**
 * An encrypted identity carries its profile only as encryptedProfile, until it is decrypted.
 */
data class IdentityModel(
    val id: String,
    val source: String,
    val category: String?,
    val securingStatus: String,
    val obsoleted: Boolean,
    val hash: String,
    val profile: ProfileModel?,
    val encryptedProfile: String? = null
) {
    fun toEntity() = IdentityResponse(id, source, category, securingStatus, obsoleted, hash, profile, encryptedProfile)
}
