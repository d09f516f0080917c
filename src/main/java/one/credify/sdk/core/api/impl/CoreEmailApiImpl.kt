/*
 * Calls the HTTP service inherited from BaseRepository with a body built as a map; update and
 * resend emit the response's success flag, and verify maps its response to an Identity.
 */
package one.credify.sdk.core.api.impl

import one.credify.core.data.BaseRepository
import one.credify.sdk.core.api.CoreEmailApi

internal class CoreEmailApiImpl : BaseRepository(), CoreEmailApi {

    override fun updateEmail(email: String) = mCredifyApiServices.updateEmail(mapOf("email" to email)).map { it.success }

    override fun resendEmailVerificationCode(email: String) =
        mCredifyApiServices.resendEmailVerificationCode(mapOf("email" to email)).map { it.success }

    override fun verifyEmail(email: String, code: String) =
        mCredifyApiServices.verifyEmail(mapOf("email" to email, "code" to code)).map { it.identityMapper() }
}
