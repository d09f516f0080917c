package one.credify.core.model

/**
 * One of phone, entityId, email and externalId names the account.
 */
class LoginWithPasswordModel(
    val phone: PhoneModel?,
    val entityId: String?,
    val email: String?,
    val externalId: String?,
    val password: String,
    val passwordHash: String
)
