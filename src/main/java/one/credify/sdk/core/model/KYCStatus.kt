/*
 * A KYC outcome with two optional identities and the full identity list.
 */
package one.credify.sdk.core.model

import java.io.Serializable

class KYCStatus(
    val status: KYCStatusType,
    val credifyIdentity: Identity?,
    val kycIdentity: Identity?,
    val identityList: List<Identity>
) : Serializable
