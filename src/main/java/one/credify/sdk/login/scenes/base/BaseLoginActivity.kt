package one.credify.sdk.login.scenes.base

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

abstract class BaseLoginActivity : AppCompatActivity() {

    /**
     * Convenience method for set activity result with OK code and finish the activity
     */
    protected fun returnResultOK(intent: Intent){
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Convenience method for set activity result with Error code and finish the activity
     */
    protected fun returnResultError(intent: Intent){
        // Errors and cancels both use RESULT_CANCELED. The receiver tells them apart by whether an
        // ERROR_RESULT extra is present.
        setResult(RESULT_CANCELED, intent)
        finish()
    }
}
