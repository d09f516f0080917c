/*
 * Changes, resends the code for and verifies the account phone number; verifyPhoneNumber emits the
 * updated Identity.
 */
package one.credify.sdk.core.api

import io.reactivex.Single
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.Phone

interface CorePhoneNumberApi {
    fun updatePhoneNumber(phone: Phone): Single<Boolean>
    fun resendPhoneNumberVerificationCode(phone: Phone): Single<Boolean>
    fun verifyPhoneNumber(phone: Phone, code: String): Single<Identity>
}
