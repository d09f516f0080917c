/*
 * Declares phone update, code resend and verification by Phone value; only verification emits an
 * Identity, and the rest emit Booleans.
 */
package one.credify.sdk.idx.api

import io.reactivex.Single

import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.Phone

interface PhoneNumberApi {
    fun resendPhoneVerificationCode(phone: Phone): Single<Boolean>
    fun updatePhone(phone: Phone): Single<Boolean>
    fun verifyPhone(phone: Phone, code: String): Single<Identity>
}
