/*
 * Model form of RegisterPasswordRequest, with IdentityModel identities. The model overload of
 * registerPassword converts it with toRequest before the call.
 */
package one.credify.core.model

import one.credify.core.newmodel.IdentityModel

class RegisterPasswordModel(
    val signingSecret: String,
    val encryptionSecret: String,
    val encryptionPublic: String,
    val password: String,
    val identities: List<IdentityModel>,
    val claims: Map<String, Map<String, Any>>
)
