// Stand-in for the Onfido capture SDK's capture screen. It has no camera, so it ends the flow at
// once as failed, the way the SDK reports a capture it cannot make.
package com.onfido.android.sdk.capture

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.onfido.android.sdk.capture.errors.OnfidoException

class OnfidoCaptureActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED, Intent().putExtra(Onfido.EXTRA_ERROR, OnfidoException("No camera to capture with")))
        finish()
    }
}
