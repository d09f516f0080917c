package one.credify.sdk.idx.domain

import io.reactivex.Single
import one.credify.sdk.core.model.Identity
import one.credify.sdk.core.model.Phone

/**
 * verifyPhone takes the code sent to the phone, and resendPhoneVerificationCode asks for a new
 * code.
 */
interface PhoneNumberUseCaseProtocol {
   /**
    * Update phone number
    * @return Boolean: True - successful, False - failure
    */
   fun updatePhone(phone: Phone): Single<Boolean>

   /**
    * Verify phone number
    * @return Identity object
    */
   fun verifyPhone(phone: Phone, code: String): Single<Identity>

   /**
    * Request SMS with new verification OTP
    * @return is update success
    */
   fun resendPhoneVerificationCode(phone: Phone): Single<Boolean>
}
