/*
 * Sends each phone operation to the inherited HTTP service with a body of phoneNumber and
 * countryCode built by toBody. Update and resend emit the response's success flag; verify emits
 * the updated Identity.
 */
package one.credify.sdk.core.api.impl

import one.credify.core.data.BaseRepository
import one.credify.sdk.core.api.CorePhoneNumberApi
import one.credify.sdk.core.model.Phone

internal class CorePhoneNumberApiImpl : BaseRepository(), CorePhoneNumberApi {

    override fun updatePhoneNumber(phone: Phone) = mCredifyApiServices.updatePhoneNumber(phone.toBody()).map { it.success }

    override fun resendPhoneNumberVerificationCode(phone: Phone) =
        mCredifyApiServices.resendPhoneNumberVerificationCode(phone.toBody()).map { it.success }

    override fun verifyPhoneNumber(phone: Phone, code: String) =
        mCredifyApiServices.verifyPhoneNumber(phone.toBody() + ("code" to code)).map { it.identityMapper() }

    private fun Phone.toBody() = mapOf("phoneNumber" to phoneNumber, "countryCode" to countryCode)
}
