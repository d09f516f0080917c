/*
 * Lists identity source kinds and turns a nullable name into one of them.
 */
package one.credify.storage.entity.model

enum class IdentitySourceType {
    ALL,

    CREDIFY_INDIVIDUAL,

    CREDIFY_ORGANIZATION,

    PASSPORT,

    DRIVING_LICENCE,

    NATIONAL_IDENTITY_CARD,

    BIOMETRIC_RESIDENCE_PERMIT,

    VOTER_ID,

    TAX_ID,

    FACEBOOK,

    LINKED_IN;

    companion object {
        fun fromString(str: String?): IdentitySourceType? {
            str ?: return null
            // Only null gives null; valueOf matches exact constant names and throws
            // IllegalArgumentException otherwise, so "passport" fails.
            return IdentitySourceType.valueOf(str)
        }
    }
}
