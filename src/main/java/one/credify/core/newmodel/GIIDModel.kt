/*
 * A government id. Unlike GIIDRequest's text type, its type is an IdentitySourceType, and verified
 * defaults to false.
 */
package one.credify.core.newmodel

import one.credify.storage.entity.model.IdentitySourceType

data class GIIDModel(
    val value: String,
    val country: String,
    val issueDate: String?,
    val expirationDate: String?,
    val giidType: IdentitySourceType,
    val verified: Boolean = false
)
