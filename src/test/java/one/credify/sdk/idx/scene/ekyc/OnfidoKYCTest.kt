/*
 * Drives OnfidoKYCActivity under Robolectric. A bare host activity launches it for request code 7,
 * and the launch intent is replayed into a real instance. That instance's own launch of the Onfido
 * capture screen is checked and answered with a faked result. Each test then reads what the KYC
 * screen hands back to its host: the captures, an exit code or an error, each under its own
 * Constant key, or an immediate cancel when the token is empty.
 */
package one.credify.sdk.idx.scene.ekyc

import android.app.Activity
import android.content.Intent
import com.onfido.android.sdk.capture.Onfido
import com.onfido.android.sdk.capture.OnfidoCaptureActivity
import com.onfido.android.sdk.capture.errors.OnfidoException
import com.onfido.android.sdk.capture.upload.Captures
import one.credify.sdk.SdkTestBase
import one.credify.sdk.idx.Constant
import one.credify.sdk.idx.scene.ekyc.model.DocumentType
import one.credify.sdk.idx.scene.ekyc.onfido.OnfidoKYCActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OnfidoKYCTest : SdkTestBase() {
    private fun start(token: String): OnfidoKYCActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        OnfidoKYCActivity.startActivityForResult(host, token, DocumentType.PASSPORT, 7)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        // Only the recorded launch intent is reused, so the new activity sees exactly the extras
        // that startActivityForResult put in it.
        return Robolectric.buildActivity(OnfidoKYCActivity::class.java, started.intent).setup().get()
    }

    /** Delivers the Onfido screen's result and gives back the screen's own result code and intent. */
    private fun finishOnfido(resultCode: Int, data: Intent): Pair<Int, Intent> {
        val activity = start("token")
        val onfido = shadowOf(activity).nextStartedActivityForResult
        assertEquals(OnfidoCaptureActivity::class.java.name, onfido.intent.component?.className)
        assertEquals(Constant.ONFIDO_REQUEST_CODE, onfido.requestCode)
        assertEquals("token", onfido.intent.getStringExtra(Onfido.EXTRA_TOKEN))
        assertEquals("PASSPORT", onfido.intent.getStringExtra(Onfido.EXTRA_DOCUMENT_TYPE))
        // The capture screen never runs; receiveResult hands this result straight to the KYC
        // activity's onActivityResult, which must then finish the activity.
        shadowOf(activity).receiveResult(onfido.intent, resultCode, data)
        assertTrue(activity.isFinishing)
        return shadowOf(activity).resultCode to shadowOf(activity).resultIntent
    }

    @Test
    fun onfidoOutcomesComeBackUnderTheirKeys() {
        val (okCode, ok) = finishOnfido(Activity.RESULT_OK, Intent().putExtra(Onfido.EXTRA_CAPTURES, Captures("front", null, "face")))
        assertEquals(Activity.RESULT_OK, okCode)
        assertEquals("face", (ok.getSerializableExtra(Constant.ONFIDO_RESULT) as Captures).faceId)

        val (exitCode, exited) = finishOnfido(Activity.RESULT_CANCELED, Intent().putExtra(Onfido.EXTRA_EXIT_CODE, "CAMERA_PERMISSION_DENIED"))
        assertEquals(Activity.RESULT_CANCELED, exitCode)
        assertEquals("CAMERA_PERMISSION_DENIED", exited.getStringExtra(Constant.ONFIDO_EXIT_CODE_RESULT))

        // An error extra sent with RESULT_CANCELED must come back as the OnfidoException object
        // itself, still readable by its message.
        val (errorCode, failed) = finishOnfido(Activity.RESULT_CANCELED, Intent().putExtra(Onfido.EXTRA_ERROR, OnfidoException("boom")))
        assertEquals(Activity.RESULT_CANCELED, errorCode)
        assertEquals("boom", (failed.getSerializableExtra(Constant.ONFIDO_ERROR_RESULT) as OnfidoException).message)
    }

    @Test
    fun missingTokenFinishesCanceled() {
        // With an empty token the screen cancels during setup and never launches the capture
        // screen.
        val activity = start("")
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
