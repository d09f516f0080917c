/*
 * KeyCodec holds the byte-level helpers that Encryption and Signing share: base64, hex, one
 * SecureRandom, PEM encoding of public keys, AES-GCM with a 128-bit tag, and password sealing.
 * seal and open work as a pair and need the same password, or null on both sides: null keeps the
 * bytes as plain base64, while a password derives an AES key with PBKDF2 over a random salt. The
 * salt and IV travel inside the sealed string, so open rebuilds the key from the password alone.
 */
package one.credify.crypto

import android.util.Base64
import java.security.Key
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encodings shared by [Signing] and [Encryption]: PEM public keys, and private keys sealed under a
 * password (PBKDF2 -> AES-GCM) as one base64 string: salt | iv | ciphertext.
 */
internal object KeyCodec {
    private const val ITERATIONS = 10000
    private val random = SecureRandom()

    /**
     * NO_WRAP gives one line; unbase64 decodes with DEFAULT, so it reads both this form and the
     * wrapped PEM body.
     */
    fun base64(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)

    fun unbase64(text: String): ByteArray = Base64.decode(text, Base64.DEFAULT)

    /**
     * %02x gives two lowercase digits per byte, so bytes 0x0A and 0xFF give "0aff" and 32 bytes
     * give 64 characters.
     */
    fun hex(bytes: ByteArray) = bytes.joinToString("") { String.format("%02x", it) }

    fun randomBytes(size: Int) = ByteArray(size).also { random.nextBytes(it) }

    /**
     * DEFAULT wraps lines and ends with a newline, so the END marker starts its own line.
     */
    fun toPem(key: PublicKey): String =
        "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(key.encoded, Base64.DEFAULT) + "-----END PUBLIC KEY-----\n"

    fun publicKeyFromPem(pem: String, algorithm: String): PublicKey {
        // Only the two markers are stripped; the newlines left behind go to the base64 decoder.
        val body = pem.replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "")
        return KeyFactory.getInstance(algorithm).generatePublic(X509EncodedKeySpec(unbase64(body)))
    }

    fun privateKey(encoded: ByteArray, algorithm: String): PrivateKey =
        KeyFactory.getInstance(algorithm).generatePrivate(PKCS8EncodedKeySpec(encoded))

    fun aesGcm(mode: Int, key: Key, iv: ByteArray, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/GCM/NoPadding").run {
            // On encrypt the output is the data plus a 16-byte tag; on decrypt a tag mismatch
            // throws.
            init(mode, key, GCMParameterSpec(128, iv))
            doFinal(data)
        }

    /**
     * A wrong password fails the GCM tag check and throws.
     */
    fun seal(data: ByteArray, password: String?): String {
        // With no password the sealed string is the plain base64 of the data, and open(…, null)
        // returns those bytes unchanged.
        if (password == null) return base64(data)
        val salt = randomBytes(16)
        val iv = randomBytes(12)
        // The layout is 16 bytes of salt, 12 of IV, then ciphertext with its tag, the offsets that
        // open reads.
        return base64(salt + iv + aesGcm(Cipher.ENCRYPT_MODE, passwordKey(password, salt), iv, data))
    }

    fun open(sealed: String, password: String?): ByteArray {
        val bytes = unbase64(sealed)
        if (password == null) return bytes
        // The slices mirror seal's layout; an input shorter than 28 bytes throws before any
        // decryption.
        val key = passwordKey(password, bytes.copyOfRange(0, 16))
        return aesGcm(Cipher.DECRYPT_MODE, key, bytes.copyOfRange(16, 28), bytes.copyOfRange(28, bytes.size))
    }

    private fun passwordKey(password: String, salt: ByteArray): Key {
        // 10000 iterations give a 256-bit key for AES-256, and the same password and salt always
        // give the same key.
        val spec = PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256)
        val secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
        return SecretKeySpec(secret, "AES")
    }
}
