// Stand-in for the Onfido capture SDK, which is not served here: starts the capture screen for a
// result and reads that result back. Camera capture and document checking are not rebuilt.
package com.onfido.android.sdk.capture

import android.app.Activity
import android.content.Intent
import com.onfido.android.sdk.capture.errors.OnfidoException
import com.onfido.android.sdk.capture.upload.Captures

object Onfido {
    const val EXTRA_TOKEN = "ONFIDO_TOKEN"
    const val EXTRA_DOCUMENT_TYPE = "ONFIDO_DOCUMENT_TYPE"
    const val EXTRA_CAPTURES = "ONFIDO_CAPTURES"
    const val EXTRA_EXIT_CODE = "ONFIDO_EXIT_CODE"
    const val EXTRA_ERROR = "ONFIDO_ERROR"

    interface ResultListener {
        fun userCompleted(captures: Captures)
        fun userExited(exitCode: ExitCode)
        fun onError(exception: OnfidoException)
    }

    fun startActivityForResult(activity: Activity, requestCode: Int, token: String, documentType: String) {
        activity.startActivityForResult(Intent(activity, OnfidoCaptureActivity::class.java).apply {
            putExtra(EXTRA_TOKEN, token)
            putExtra(EXTRA_DOCUMENT_TYPE, documentType)
        }, requestCode)
    }

    /**
     * Captures on RESULT_OK complete the flow; an error extra fails it; anything else is an exit.
     */
    fun handleActivityResult(resultCode: Int, data: Intent?, listener: ResultListener) {
        val captures = data?.getSerializableExtra(EXTRA_CAPTURES) as? Captures
        val error = data?.getSerializableExtra(EXTRA_ERROR) as? OnfidoException
        when {
            resultCode == Activity.RESULT_OK && captures != null -> listener.userCompleted(captures)
            error != null -> listener.onError(error)
            else -> listener.userExited(data?.getStringExtra(EXTRA_EXIT_CODE)?.let { ExitCode.valueOf(it) } ?: ExitCode.USER_LEFT_ACTIVITY)
        }
    }
}
