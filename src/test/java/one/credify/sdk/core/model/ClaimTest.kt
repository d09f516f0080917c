/*
 * Checks how a Claim turns its text value into a typed value, and how its scope name classes it as
 * standard, passive or custom. Also checks that toMapRequest groups claims by scope with typed
 * values.
 */
package one.credify.sdk.core.model

import one.credify.sdk.assertThrows
import one.credify.sdk.core.extension.toMapRequest
import org.junit.Assert.assertEquals
import org.junit.Test

class ClaimTest {
    private fun value(text: String, type: ValueType) = Claim("n", text, type, "s").getClaimValueAsAny()

    @Test
    fun claimValueIsTypedByItsValueType() {
        // BOOLEAN ignores case and yields false for any other text. INTEGER and FLOAT throw on
        // text that is not a number. OBJECT and TEXT stay strings.
        assertEquals(true, value("TrUe", ValueType.BOOLEAN))
        assertEquals(false, value("yes", ValueType.BOOLEAN))
        assertEquals(42, value("42", ValueType.INTEGER))
        assertEquals(1.5f, value("1.5", ValueType.FLOAT))
        assertEquals("{\"a\":1}", value("{\"a\":1}", ValueType.OBJECT))
        assertEquals("7", value("7", ValueType.TEXT))
        assertThrows<NumberFormatException> { value("x", ValueType.INTEGER) }
        assertThrows<NumberFormatException> { value("x", ValueType.FLOAT) }
    }

    @Test
    fun scopeIsStandardPassiveOrCustom() {
        // email counts as standard, ekyc as passive and loyalty as custom; each of these claims
        // has exactly one of the three flags set.
        val kinds = listOf("email", "ekyc", "loyalty").map {
            Claim("n", "v", ValueType.TEXT, it).run { listOf(isStandard, isPassive, isCustom) }
        }
        assertEquals(listOf(listOf(true, false, false), listOf(false, true, false), listOf(false, false, true)), kinds)
    }

    @Test
    fun toMapRequestGroupsTypedValuesByScope() {
        val claims = listOf(
            Claim("age", "30", ValueType.INTEGER, "loyalty"),
            Claim("vip", "true", ValueType.BOOLEAN, "loyalty"),
            Claim("score", "700", ValueType.TEXT, "finscore")
        )
        // TEXT keeps 700 as a string, while INTEGER and BOOLEAN become 30 and true.
        assertEquals(
            mapOf("loyalty" to mapOf("age" to 30, "vip" to true), "finscore" to mapOf("score" to "700")),
            claims.toMapRequest()
        )
    }
}
