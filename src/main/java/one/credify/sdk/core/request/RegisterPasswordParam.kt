package one.credify.sdk.core.request

import one.credify.sdk.core.model.Identity

/***
 * Class to hold parameters used for register password to Credify account
 */
class RegisterPasswordParam(
    val signingSecret: String,
    val encryptionSecret: String,
    val encryptionPublic: String,
    val password: String,
    val identities: List<Identity>,
    val claims: Map<String, Map<String, Any>>
)
