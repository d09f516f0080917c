/*
 * Pins down string helpers and enum parsers by input and output: normalising phone numbers and
 * country codes, renaming JSON keys in vnptJsonStringToJSONObject, password and phone checks, and
 * parsing DocumentType and IdentitySourceType names.
 */
package one.credify.sdk.core.extension

import one.credify.sdk.assertThrows
import one.credify.sdk.idx.scene.ekyc.model.DocumentType
import one.credify.storage.entity.model.IdentitySourceType
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StringExtensionTest {
    @Test
    fun phoneNumberAndCountryCodeAreNormalised() {
        // Spaces are removed and one leading zero is dropped: 0912 345 gives 912345, and 00912
        // gives 0912.
        assertEquals(listOf("912345", "0912", "912"), listOf("0912 345", "00912", "912").map { it.formatPhoneNumber() })
        // Spaces are removed and a missing plus is added: " 8 4" gives +84.
        assertEquals(listOf("+84", "+84"), listOf(" 8 4", "+84").map { it.formatCountryCode() })
    }

    @Test
    fun vnptJsonKeysAreRenamedToSnakeCase() {
        // Blank input gives an empty object rather than an exception.
        assertEquals(0, "  ".vnptJsonStringToJSONObject().length())
        // The input holds both dataSign and data_sign. The result has s under data_sign, so the
        // renamed key's value wins over the key already in snake case.
        val obj = """{"dataSign":"s","dataBase64":"b","statusCode":200,"challengeCode":"c","logID":"l","data_sign":"old","message":"m"}"""
            .vnptJsonStringToJSONObject()
        assertEquals(listOf("challenge_code", "data_base64", "data_sign", "log_id", "message", "status_code"), obj.keys().asSequence().sorted().toList())
        assertEquals(listOf("s", "b", 200, "c", "l", "m"),
            listOf("data_sign", "data_base64", "status_code", "challenge_code", "log_id", "message").map { obj.get(it) })
        // Malformed JSON still throws.
        assertThrows<JSONException> { "{bad".vnptJsonStringToJSONObject() }
    }

    @Test
    fun passwordAndPhoneNumberChecks() {
        // abcdefg1 passes, while seven characters, all letters and all digits each fail.
        assertEquals(listOf(true, false, false, false),
            listOf("abcdefg1", "abcdef1", "abcdefgh", "12345678").map { it.isValidPassword })
        assertEquals(listOf(true, false), listOf("+84912345678", "call me").map { it.isPhoneNumberValid })
    }

    @Test
    fun enumNamesParse() {
        assertEquals(DocumentType.PASSPORT, DocumentType.parseFrom("PASSPORT"))
        // DocumentType.parseFrom is case-sensitive and gives null for null or for an unmatched
        // name. IdentitySourceType.fromString gives null only for null and throws for an unmatched
        // name.
        assertNull(DocumentType.parseFrom(null))
        assertNull(DocumentType.parseFrom("passport"))
        assertEquals(IdentitySourceType.LINKED_IN, IdentitySourceType.fromString("LINKED_IN"))
        assertNull(IdentitySourceType.fromString(null))
        assertThrows<IllegalArgumentException> { IdentitySourceType.fromString("linked_in") }
    }
}
