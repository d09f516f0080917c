package one.credify.sdk.core.request

import one.credify.sdk.core.model.Identity

/***
 * Class to hold parameters used for update password to Credify account
 */
class UpdatePasswordParam(
   val signingSecret: String,
   val encryptionSecret: String,
   val encryptionPublic: String,
   val oldPassword: String,
   val newPassword: String,
   val identities: List<Identity>,
   val claims: Map<String, Map<String, Any>>
)
