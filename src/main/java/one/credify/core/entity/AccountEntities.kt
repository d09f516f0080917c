/*
 * Request and response bodies of the account, identity and KYC endpoints. Moshi's Kotlin adapter
 * maps each constructor property to a JSON field of the same name. A nullable property may be
 * absent from the JSON, while a non-null one without a default must be present when a body is
 * parsed.
 */
package one.credify.core.entity

import one.credify.core.newmodel.ProfileModel

/**
 * The token sits one level down, in data, which may be missing.
 */
class AccessTokeResponse(val data: Data?) {
    class Data(val accessToken: String)
}

class CommonResponse(val success: Boolean)

/**
 * Each entry can be turned into an IdentityModel with the same fields by toModel.
 */
class EntityResponse(val id: String, val identities: List<IdentityResponse>)

/**
 * profile is null and encryptedProfile holds it when the identity comes encrypted.
 */
class IdentityResponse(
    val id: String,
    val source: String,
    val category: String?,
    val securingStatus: String,
    val obsoleted: Boolean,
    val hash: String,
    val profile: ProfileModel?,
    val encryptedProfile: String?
)

class CreateAccountRequest(val profile: ProfileRequest, val signingPublicKey: String)

class CreateAccountViaProviderRequest(val signingPublicKey: String, val source: String, val accessToken: String)

/**
 * An account with a password: from a profile, or from a provider's local id; the key pairs are
 * optional and their private halves are sealed under the password.
 */
class CreateAccountWithPasswordRequest(
    val profile: ProfileRequest?,
    val localId: String?,
    val password: String,
    val encryptionPublicKey: String? = null,
    val encryptionSecret: String? = null,
    val signingPublicKey: String? = null,
    val signingSecret: String? = null
)

class CreateAccountWithPasswordViaIDPassResponseData(val id: String)

class CreateAccountFromProviderResponseData(val id: String)

/**
 * hashPassword carries the hash, not the password. phone, documentId, email and credifyId identify
 * the account, and each of them may be null.
 */
class LoginWithPasswordRequest(
    val phone: PhoneNumberRequest?,
    val documentId: String?,
    val hashPassword: String,
    val email: String?,
    val credifyId: String?
)

class RegisterPasswordRequest(
    val signingSecret: String,
    val encryptionSecret: String,
    val encryptionPublic: String,
    val password: String,
    val identities: List<IdentityResponse>,
    val claims: Map<String, Map<String, Any>>
)

/**
 * oldPassword is the hash of the old password.
 */
class UpdatePasswordRequest(
    val signingSecret: String,
    val encryptionSecret: String,
    val encryptionPublic: String,
    val oldPassword: String,
    val newPassword: String,
    val identities: List<IdentityResponse>,
    val claims: Map<String, Map<String, Any>>
)

/**
 * Holds the same three fields that RegisterPasswordRequest and UpdatePasswordRequest send.
 */
class EncryptedKeyResponse(val signingSecret: String, val encryptionSecret: String, val encryptionPublic: String)

class DetachIdentityResponse(val tx: String)

/**
 * identity and passiveClaims may each be null; commitments is required.
 */
class PushCommitmentsRequest(
    val identity: IdentityResponse?,
    val passiveClaims: Map<String, Map<String, Any>>?,
    val commitments: Map<String, Any>
)

/**
 * Answer to the KYC upload: a status text, the Credify and KYC identities when present, and the
 * full identity list.
 */
class KYCStatusResponse(
    val status: String,
    val credifyIdentity: IdentityResponse?,
    val kycIdentity: IdentityResponse?,
    val identityList: List<IdentityResponse>
)
