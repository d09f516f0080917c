// Stand-in for the VNPT eKYC SDK's capture screen, which is not served here. The real screen
// captures the card and the face and answers its three results as JSON strings under INFO_RESULT,
// COMPARE_RESULT and LIVENESS_CARD_FRONT_RESULT. Camera capture and the remote checks are not
// rebuilt: this one ends at once, cancelled, with no results.
package vn.vnpt.ekyc

import android.app.Activity
import android.os.Bundle

class VnptEkycActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val TOKEN_ID = "TOKEN_ID"
        const val TOKEN_KEY = "TOKEN_KEY"
        const val ACCESS_TOKEN = "ACCESS_TOKEN"
        const val DOCUMENT_TYPE = "DOCUMENT_TYPE"
        const val INFO_RESULT = "INFO_RESULT"
        const val COMPARE_RESULT = "COMPARE_RESULT"
        const val LIVENESS_CARD_FRONT_RESULT = "LIVENESS_CARD_FRONT_RESULT"
    }
}
