/*
 * Wraps an offer and exposes derived views over its campaign, consumer and evaluation result.
 * Scope names come from the consumer's required list plus the evaluation's used scopes, and levels
 * are named through the campaign's 1-based level list. scopeList walks the condition tree
 * recursively.
 */
package one.credify.sdk.core.model

import java.io.Serializable

data class Offer(
    val id: String,
    val offerCode: String,
    val campaign: OfferCampaign,
    val evaluationResult: EvaluationResult,
    val conditionList: List<OfferCondition>,
    val providerId: String
) : Serializable {

    /**
     * Plain concatenation: a scope in both lists appears twice.
     */
    val scopeNameList: List<String>
        get() = consumerRequireScopeList + evaluationResult.usedScopes

    /**
     * Consumer info.
     */

    val consumerName: String
        get() = campaign.consumer.name

    val consumerId: String
        get() = campaign.consumer.id

    val consumerRequireScopeList: List<String>
        get() = campaign.consumer.scopeNameList

    val consumerWebsiteUrl: String
        get() = campaign.consumer.appUrl

    /**
     * Levels are 1-based: rank 1 maps to levelList[0], and rank 0 or a rank beyond the list size
     * gives null.
     */
    val maxLevelString: String?
        get() = getLevelString(evaluationResult.rank)

    /**
     * Others
     */

    val thumbnailUrl: String
        get() = campaign.thumbnailUrl

    val levelList: List<String>
        get() = campaign.levels

    val hasExtraStep: Boolean
        get() = campaign.extraSteps

    /**
     * Scopes come out in conditionList order, each condition expanded depth-first.
     */
    val scopeList: List<OfferScope>
        get() {
            val scopeList = mutableListOf<OfferScope>()
            conditionList.forEach {
                scopeList += getScopeListFromCondition(it)
            }
            return scopeList
        }

    val verifyScopeList: List<String>
        get() = campaign.verifiedScopes

    val useReferral: Boolean
        get() = campaign.useReferral

    /**
     * Functions
     */

    fun getLevelString(level: Int) = levelList.getOrNull(level - 1)

    /**
     * Gives the 1-based position in requestedScopes, or 0 when absent because indexOf returns -1.
     */
    fun getScopeLevel(scopeName: String) = evaluationResult.requestedScopes.indexOf(scopeName) + 1

    /**
     * A scope the consumer requires cannot be toggled, so only the others count as checkable.
     */
    fun isScopeCheckable(scopeName: String) = consumerRequireScopeList.contains(scopeName).not()

    private fun getScopeListFromCondition(condition: OfferCondition): List<OfferScope> {
        val claim = condition.claim
        val subConditions = condition.subConditions ?: listOf()
        return when {
            // A condition with neither a claim nor subconditions contributes nothing.
            claim == null && subConditions.isEmpty() -> listOf()
            // A claim takes priority: its subconditions are ignored, and a null claim scope yields
            // an empty list.
            claim != null -> listOf(claim.scope ?: return listOf())
            else -> {
                val scopeList = mutableListOf<OfferScope>()
                subConditions.forEach {
                    scopeList += getScopeListFromCondition(it)
                }
                scopeList
            }
        }
    }

}
