/*
 * Holds account-creation inputs; name, phone, email and password are non-null, while dob and
 * address may be null.
 */
package one.credify.sdk.core.request

import one.credify.sdk.core.model.Location
import one.credify.sdk.core.model.Name
import one.credify.sdk.core.model.Phone

class CreateAccountWithPasswordViaIDPassParam (
   val name: Name,
   val phone: Phone,
   val email: String,
   val dob: String?,
   val address: Location?,
   val password: String
)
