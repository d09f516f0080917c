package one.credify.core.extensions

import one.credify.core.entity.IdentityResponse
import one.credify.core.newmodel.IdentityModel
import one.credify.crypto.Encryption
import one.credify.sdk.core.model.ValueType

/**
 * This base64 ciphertext decrypted with the private key.
 */
fun String.decryptBase64(encryption: Encryption): String = encryption.decrypt(this)

/**
 * The claim value type of a value parsed from JSON, where every number is a Double.
 */
fun Any.getValueType(): ValueType = when (this) {
    is String -> ValueType.TEXT
    is Boolean -> ValueType.BOOLEAN
    is Int, is Long -> ValueType.INTEGER
    is Number -> ValueType.FLOAT
    else -> ValueType.OBJECT
}

internal fun IdentityResponse.toModel() =
    IdentityModel(id, source, category, securingStatus, obsoleted, hash, profile, encryptedProfile)
