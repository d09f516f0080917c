/*
 * Referral bodies: a page request, its answer, and starting a referral by offer code.
 */
package one.credify.core.entity

class GetReferralListRequest(val page: Int, val limit: Int)

class GetReferralListResponseData(val totalCount: Int, val referralIds: List<String>)

class StartReferralRequest(val offerCode: String)
