/*
 * Checks how an Offer flattens its condition trees into scopes and maps its rank and scope names
 * onto the campaign's levels. The helpers build condition nodes, where a null claim marks a
 * grouping node, and one fixture offer whose rank and conditions change per test.
 */
package one.credify.sdk.core.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OfferTest {
    private fun cond(scope: String?, vararg sub: OfferCondition) =
        OfferCondition(OfferCondition.Claim(scope?.let { OfferScope(it) }), sub.toList())

    private fun group(vararg sub: OfferCondition) = OfferCondition(null, sub.toList())

    private fun offer(rank: Int = 0, conditions: List<OfferCondition> = listOf()) = Offer(
        "o", "code",
        OfferCampaign(OfferConsumer("c", "n", null, "logo", "url", null, listOf("phone")), listOf("silver", "gold"), "t", false, listOf(), false),
        EvaluationResult(rank, listOf("ekyc"), listOf("profile", "ekyc")), conditions, "p"
    )

    @Test
    fun scopeListWalksEachConditionTreeInOrder() {
        // The expected list is a depth-first walk through groups: a, then b and c from nested
        // groups. A node with neither claim nor sub-list adds nothing, and x and y, which sit
        // under claim nodes, are not expected.
        val offer = offer(conditions = listOf(
            cond("a"),
            group(cond("b"), group(cond("c")), OfferCondition(null, null)),
            // A claim goes before its sub-conditions; a claim with a null scope gives nothing.
            cond("d", cond("x")),
            cond(null, cond("y"))
        ))
        assertEquals(listOf("a", "b", "c", "d"), offer.scopeList.map { it.name })
    }

    @Test
    fun levelsAreOneBasedAndScopesRankByRequest() {
        // Ranks are one-based indexes into the two campaign levels: rank 1 gives silver and rank 2
        // gives gold, while rank 0 and rank 3 fall outside the levels and give null.
        assertEquals("silver", offer(1).maxLevelString)
        assertEquals("gold", offer(2).maxLevelString)
        assertNull(offer(0).maxLevelString)
        assertNull(offer(3).maxLevelString)
        val offer = offer()
        assertEquals("gold", offer.getLevelString(2))
        assertEquals(2, offer.getScopeLevel("ekyc"))
        assertEquals(0, offer.getScopeLevel("email"))
        assertFalse(offer.isScopeCheckable("phone"))
        assertTrue(offer.isScopeCheckable("ekyc"))
        assertEquals(listOf("phone", "ekyc"), offer.scopeNameList)
    }
}
