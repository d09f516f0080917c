package one.credify.sdk.core.util

import one.credify.core.data.KeyManagementRepositoryProtocol
import one.credify.core.extensions.decryptBase64
import one.credify.core.extensions.getValueType
import one.credify.core.utilities.MoshiAdapters
import one.credify.crypto.Encryption
import one.credify.crypto.Signing
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.ValueType

object CryptoUtils {

    fun decryptClaim(
        claimMap: Map<String, String>,
        privateKey: Encryption
    ): List<Claim> {
        val listClaim = mutableListOf<Claim>()
        for ((source, cipherText) in claimMap) {
            val decrypted = cipherText.decryptBase64(privateKey)
            // Each map key is a claim source and each value is a base64 ciphertext of a JSON
            // object. Every field becomes its own Claim; for example, an entry "s1" decrypting to
            // {"a":"x","b":"y"} yields two claims with source "s1". A null parse adds nothing for
            // that source. valueOf throws if the value type's name has no ValueType match.
            MoshiAdapters.mapObject.fromJson(decrypted)?.forEach { entry ->
                // JSON numbers parse as Doubles; one with no fraction is the integer it was.
                val value = entry.value.let { if (it is Double && it % 1.0 == 0.0) it.toLong() else it }
                listClaim.add(
                    Claim(
                        claimName = entry.key,
                        claimValue = value.toString(),
                        claimValueType = ValueType.valueOf(value.getValueType().name),
                        scopeName = source
                    )
                )
            }
        }
        return listClaim
    }

    /**
     * Imports the signing and the encryption private key, both sealed under the password; a wrong
     * password throws. The repository's hash is not involved: the keys are sealed under the
     * password itself.
     */
    @Suppress("UNUSED_PARAMETER")
    fun decryptKey(
        kmRepository: KeyManagementRepositoryProtocol,
        password: String,
        encryptedKey: Pair<String, String>
    ): Pair<Signing, Encryption> =
        Signing.importPrivateKey(encryptedKey.first, password) to Encryption.importPrivateKey(encryptedKey.second, password)
}
