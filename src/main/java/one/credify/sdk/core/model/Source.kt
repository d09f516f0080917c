package one.credify.sdk.core.model

/**
 * Where an identity comes from; sent to the platform by constant name.
 */
enum class Source {
    CREDIFY_INDIVIDUAL,
    FACEBOOK,
    LINKEDIN,
    PASSPORT,
    DRIVING_LICENCE,
    NATIONAL_IDENTITY_CARD
}
