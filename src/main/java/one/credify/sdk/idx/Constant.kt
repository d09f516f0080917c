/*
 * Collects internal constants: activity request codes, and string keys for intent extras and
 * result data.
 */
package one.credify.sdk.idx

internal object Constant {
    /**
     * The three request codes run consecutively from 10000, so each one is a distinct value.
     */
    const val REDEEM_OFFER_SUCCESS_GO_TO_URL_REQUEST_CODE = 10000
    const val ONFIDO_REQUEST_CODE = 10001
    const val VNPT_REQUEST_CODE = 10002
    /**
     * Each key's string equals its constant name, so no two keys share a value.
     */
    const val USER_PROFILE_INTENT = "USER_PROFILE_INTENT"
    const val OFFER_INTENT = "OFFER_INTENT"
    const val CREDIFY_ID_INTENT = "CREDIFY_ID_INTENT"
    const val PASSWORD_INTENT = "PASSWORD_INTENT"
    const val CREATE_ACCOUNT_URL_INTENT = "CREATE_ACCOUNT_URL_INTENT"
    const val TYPE = "TYPE"
    const val PHONE = "PHONE"
    /**
     * NEW_PHONE and NEW_EMAIL are separate from PHONE and EMAIL, so an old and a new value can
     * travel side by side.
     */
    const val NEW_PHONE = "NEW_PHONE"
    const val EMAIL = "EMAIL"
    const val NEW_EMAIL = "NEW_EMAIL"
    const val IDENTITY = "IDENTITY"
    const val MARKET_NAME = "MARKET_NAME"
    const val DOCUMENT_TYPE = "DOCUMENT_TYPE"
    const val ONFIDO_ERROR_RESULT = "ONFIDO_ERROR_RESULT"
    const val ONFIDO_RESULT = "ONFIDO_RESULT"
    const val ONFIDO_EXIT_CODE_RESULT = "ONFIDO_EXIT_CODE_RESULT"
    const val VERIFIED_PHONE_NUMBER_RESULT = "VERIFIED_PHONE_NUMBER_RESULT"
    const val VERIFIED_EMAIL_RESULT = "VERIFIED_EMAIL_RESULT"
    const val KYC_RESULT = "KYC_RESULT"
    const val CLAIM_LIST_RESULT = "CLAIM_LIST_RESULT"
    const val ERROR_RESULT = "ERROR_RESULT"
    const val NEW_SECURING_STATUS_RESULT = "NEW_SECURING_STATUS_RESULT"
}
