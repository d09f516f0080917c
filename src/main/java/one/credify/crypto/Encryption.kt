/*
 * Encryption holds an RSA private key, rebuilds its public half and opens hybrid-sealed payloads;
 * the static encrypt builds them from a PEM public key. A payload is a random 32-byte AES key
 * wrapped with RSA-OAEP, then a 12-byte IV, then AES-GCM ciphertext, all as one base64 string.
 * decrypt splits the bytes at fixed offsets, and its 256-byte first slice matches the RSA output
 * of a 2048-bit key, which is the size generate makes. Keys travel through KeyCodec:
 * exportPrivateKey seals the PKCS#8 bytes and importPrivateKey opens them with the same password
 * or null.
 */
package one.credify.crypto

import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.RSAPublicKeySpec
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * An RSA (2048) encryption key. Payloads are sealed hybrid, as one base64 string: the RSA-OAEP
 * wrapped AES key (256 bytes) | iv (12) | AES-GCM ciphertext, so any length fits.
 */
class Encryption(private val privateKey: PrivateKey) {

    /**
     * The cast throws ClassCastException at construction for any key that is not an
     * RSAPrivateCrtKey; the public key is rebuilt from its modulus and public exponent.
     */
    private val publicKey: PublicKey = (privateKey as RSAPrivateCrtKey).let {
        KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(it.modulus, it.publicExponent))
    }

    val publicKeyAsPKSC8: String?
        get() = KeyCodec.toPem(publicKey)

    fun decrypt(cipherText: String): String {
        val bytes = KeyCodec.unbase64(cipherText)
        val aesKey = Cipher.getInstance(RSA).run {
            init(Cipher.DECRYPT_MODE, privateKey)
            // The wrapped AES key is exactly one RSA block, 256 bytes for a 2048-bit key.
            doFinal(bytes.copyOfRange(0, 256))
        }
        // Bytes 256 to 267 are the IV and the rest is ciphertext with its 16-byte GCM tag; a
        // changed byte fails the tag check and throws.
        val plain = KeyCodec.aesGcm(Cipher.DECRYPT_MODE, SecretKeySpec(aesKey, "AES"), bytes.copyOfRange(256, 268),
            bytes.copyOfRange(268, bytes.size))
        return String(plain, Charsets.UTF_8)
    }

    /**
     * The PKCS#8 private key sealed under the password; null leaves it unsealed.
     */
    fun exportPrivateKey(password: String?): String = KeyCodec.seal(privateKey.encoded, password)

    companion object {
        // encrypt and decrypt must share this transformation, or the wrapped key cannot be
        // unwrapped.
        private const val RSA = "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"

        fun generate() = Encryption(KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().private)

        fun importPrivateKey(exported: String, password: String?) =
            Encryption(KeyCodec.privateKey(KeyCodec.open(exported, password), "RSA"))

        fun encrypt(publicKeyPem: String, plainText: String): String {
            // A fresh AES-256 key and IV on each call make equal plaintexts seal to different
            // output.
            val aesKey = KeyCodec.randomBytes(32)
            val iv = KeyCodec.randomBytes(12)
            val wrapped = Cipher.getInstance(RSA).run {
                init(Cipher.ENCRYPT_MODE, KeyCodec.publicKeyFromPem(publicKeyPem, "RSA"))
                doFinal(aesKey)
            }
            val body = KeyCodec.aesGcm(Cipher.ENCRYPT_MODE, SecretKeySpec(aesKey, "AES"), iv, plainText.toByteArray(Charsets.UTF_8))
            // The order matches decrypt's offsets; a 5-byte plaintext gives 256 + 12 + 5 + 16 =
            // 289 bytes before base64.
            return KeyCodec.base64(wrapped + iv + body)
        }
    }
}
