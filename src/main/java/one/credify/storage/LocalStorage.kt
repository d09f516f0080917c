/*
 * Keeps string and JSON values by name in shared preferences, sealing each with a key derived from
 * the bytes given to initDB. initDB must run first: without it write throws and read returns null.
 * The JSON helpers go through the same two calls using Moshi adapters. Each stored value is the
 * base64 of a 12-byte random IV followed by the GCM output.
 */
package one.credify.storage

import android.content.Context
import java.lang.reflect.Type
import java.security.GeneralSecurityException
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec
import one.credify.core.utilities.MoshiAdapters
import one.credify.crypto.KeyCodec

/**
 * The SDK's local store: named values in the app's private preferences, each sealed with AES-GCM
 * under the key given to [initDB]. A value sealed under another key reads as absent.
 */
class LocalStorage(context: Context) {
    /**
     * One preferences file holds every sealed value and the database key, so clear empties both.
     */
    private val mPreferences = context.getSharedPreferences("credify_sdk_store", Context.MODE_PRIVATE)
    /**
     * Null until initDB runs.
     */
    private var mKey: SecretKeySpec? = null

    fun initDB(key: ByteArray) {
        // SHA-256 turns key bytes of any length into 32 bytes, an AES-256 key; the same bytes
        // always give the same key, so values stay readable across runs.
        mKey = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key), "AES")
    }

    /**
     * The key that opens this store is kept unsealed, beside it.
     */
    var databaseKey: String?
        get() = mPreferences.getString(DATABASE_KEY, null)
        set(value) = mPreferences.edit().putString(DATABASE_KEY, value).apply()

    fun write(name: String, value: String?) {
        // Removing a value also needs the store opened, because the key check comes first.
        val key = checkNotNull(mKey) { "The local store is not opened" }
        if (value == null) {
            mPreferences.edit().remove(name).apply()
            return
        }
        // A fresh IV for each write means writing the same value twice stores different text.
        val iv = KeyCodec.randomBytes(12)
        val sealed = iv + KeyCodec.aesGcm(Cipher.ENCRYPT_MODE, key, iv, value.toByteArray(Charsets.UTF_8))
        mPreferences.edit().putString(name, KeyCodec.base64(sealed)).apply()
    }

    fun read(name: String): String? {
        val key = mKey ?: return null
        val sealed = KeyCodec.unbase64(mPreferences.getString(name, null) ?: return null)
        return try {
            // The first 12 bytes are the IV that write prepended; the rest is what aesGcm returned
            // when sealing.
            String(KeyCodec.aesGcm(Cipher.DECRYPT_MODE, key, sealed.copyOfRange(0, 12), sealed.copyOfRange(12, sealed.size)), Charsets.UTF_8)
        } catch (ex: GeneralSecurityException) {
            null
        }
    }

    /**
     * A null value removes the entry, as write does.
     */
    fun <T> writeJson(name: String, value: T?, type: Type) =
        write(name, value?.let { MoshiAdapters.moshi.adapter<T>(type).toJson(it) })

    /**
     * Null when the entry is absent or unreadable, or when the adapter parses it to null.
     */
    fun <T> readJson(name: String, type: Type): T? = read(name)?.let { MoshiAdapters.moshi.adapter<T>(type).fromJson(it) }

    /**
     * Removes every value; a hard clear also drops the database key.
     */
    fun clear(isHard: Boolean) {
        // Read before clearing, because clear also removes the database key's entry; a soft clear
        // writes it back, and since apply updates memory in order, that write lands after the
        // clear.
        val databaseKey = databaseKey
        mPreferences.edit().clear().apply()
        if (!isHard) this.databaseKey = databaseKey
    }

    companion object {
        private const val DATABASE_KEY = "database_key"
        const val API_KEY_TOKEN = "token.api_key"
        const val ACCESS_TOKEN = "token.access"
        const val MARKET_TOKEN = "token.market"
        const val ACCOUNT = "account"
        const val CURRENT_ENTITY_ID = "entity.current"
        const val ENTITY_PREFIX = "entity."
        const val CLAIMS = "claims"
        const val SIGNING_KEY = "key.signing"
        const val SIGNING_PUBLIC_KEY = "key.signing.public"
        const val ENCRYPTION_KEY = "key.encryption"
        const val COMMITMENT_PREFIX = "commitment."
        const val SETTING_PREFIX = "setting."
        const val IDENTITY_ERRORS = "identity_errors"
    }
}
