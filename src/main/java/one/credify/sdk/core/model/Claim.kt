/*
 * Holds one claim as a string value tagged with a ValueType and its scope name. The scope name
 * sorts the claim into exactly one group: standard, passive, or custom when it is in neither fixed
 * list.
 */
package one.credify.sdk.core.model

import java.io.Serializable

class Claim(
    val claimName: String,
    val claimValue: String,
    val claimValueType: ValueType,
    val scopeName: String,
) : Serializable {

    val isCustom: Boolean
        get() = !isStandard && !isPassive

    /**
     * toInt and toFloat throw NumberFormatException on non-numeric text; toBoolean gives true only
     * for "true" in any letter case. Any other type returns the raw string.
     */
    fun getClaimValueAsAny(): Any = when (claimValueType) {
        ValueType.BOOLEAN -> claimValue.toBoolean()
        ValueType.TEXT -> claimValue
        ValueType.INTEGER -> claimValue.toInt()
        ValueType.FLOAT -> claimValue.toFloat()
        else -> claimValue
    }

    val isStandard: Boolean
        get() = listOf("openid", "profile", "phone", "email", "address").contains(scopeName)

    val isPassive: Boolean
        get() = listOf("finscore", "blockchain_id", "ekyc").contains(scopeName)

    override fun toString(): String {
        return "Scope name: $scopeName, Claim name: $claimName, Claim value: $claimValue, Value type: ${claimValueType.name}"
    }

    /**
     * Keeps the name and scope but swaps in a new value and type, e.g. after the user edits the
     * claim.
     */
    fun cloneWith(claimValue: String, claimValueType: ValueType) = Claim(
        claimName = claimName,
        claimValue = claimValue,
        claimValueType = claimValueType,
        scopeName = scopeName
    )

}
