/*
 * String helpers for Android code: whitespace stripping, phone and country-code normalization,
 * validation wrappers, renaming of camelCase keys in a JSON response to snake_case, and a
 * printable dump of claims. formatPhoneNumber and formatCountryCode both strip whitespace first,
 * so their prefix checks see the first non-space character.
 */
package one.credify.sdk.core.extension

import android.util.Patterns
import one.credify.core.utilities.StringUtils
import one.credify.sdk.core.model.Claim
import org.json.JSONObject

val Any.CLASS_NAME: String get() = javaClass.simpleName

/**
 * The regex matches every whitespace character, including tabs and newlines, so " 09 12\n" becomes
 * "0912".
 */
internal fun String.removingWhitespaces() = replace("\\s".toRegex(), "")

internal fun String.formatPhoneNumber(): String {
    val phone = removingWhitespaces()
    return when {
        // replaceFirst drops only the leading zero the check found: "0912" gives "912", and
        // "00912" gives "0912".
        phone.startsWith("0") -> phone.replaceFirst("0", "")
        else -> phone
    }
}

internal fun String.formatCountryCode(): String {
    val code = removingWhitespaces()
    return when {
        // "84" gives "+84", while "+84" is returned unchanged; an empty or all-space input gives
        // "+".
        code.startsWith("+") -> code
        else -> "+$code"
    }
}

val String.isValidPassword: Boolean
    get() = StringUtils.isValidPassword(this)

val String.isPhoneNumberValid: Boolean
    get() = Patterns.PHONE.matcher(this).matches()

fun String.vnptJsonStringToJSONObject(): JSONObject {
    // Blank input yields an empty object; any other text must be valid JSON or the JSONObject
    // constructor throws.
    if (this.trim().isEmpty()) return JSONObject()
    val obj = JSONObject(this)

    // Only top-level keys are renamed, each moving its value unchanged; if the snake_case key
    // already exists, put overwrites it.
    obj.apply {
        if (obj.has("dataSign")) {
            val dataSign = obj.remove("dataSign")
            obj.put("data_sign", dataSign)
        }

        if (obj.has("dataBase64")) {
            val dataBase64 = obj.remove("dataBase64")
            obj.put("data_base64", dataBase64)
        }

        if (obj.has("statusCode")) {
            val statusCode = obj.remove("statusCode")
            obj.put("status_code", statusCode)
        }

        if (obj.has("challengeCode")) {
            val challengeCode = obj.remove("challengeCode")
            obj.put("challenge_code", challengeCode)
        }

        if (obj.has("logID")) {
            val logID = obj.remove("logID")
            obj.put("log_id", logID)
        }
    }

    return obj
}

/**
 * Each claim's toString is followed by a newline, a separator line and another newline; an empty
 * list yields "".
 */
internal fun List<Claim>.toFormatString(): String {
    val stringBuilder = StringBuilder()
    this.forEach {
        stringBuilder.append(it.toString())
        stringBuilder.append("\n")
        stringBuilder.append("===========================")
        stringBuilder.append("\n")
    }
    return stringBuilder.toString()
}
