/*
 * Runs the VNPT eKYC screen end to end on the SDK test base. VNPTKYCFlow creates and signs in an
 * account, launches VNPTKYCActivity the way a host does with request code 9, and reads the
 * screen's result once it finishes. The develop test expects the screen to upload a mock by
 * itself. The sandbox subclass expects the screen to launch VnptEkycActivity and feeds it info,
 * compare and liveness results by hand.
 */
package one.credify.sdk.idx.scene.ekyc

import android.app.Activity
import android.content.Intent
import one.credify.sdk.SdkTestBase
import one.credify.sdk.core.CredifyError
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.KYCStatus
import one.credify.sdk.core.model.KYCStatusType
import one.credify.sdk.core.model.Name
import one.credify.sdk.core.model.SecuringStatus
import one.credify.sdk.core.request.AccountParam
import one.credify.sdk.idx.CredifyIdXSDK
import one.credify.sdk.idx.Constant
import one.credify.sdk.idx.scene.ekyc.model.DocumentType
import one.credify.sdk.idx.scene.ekyc.vnpt.VNPTKYCActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import vn.vnpt.ekyc.VnptEkycActivity

/** A host's account, created, logged in and loaded, then the KYC screen started as a host starts it. */
abstract class VNPTKYCFlow : SdkTestBase() {
    protected val name = Name("An", "Nguyen", null, null, false)

    protected fun signUp() {
        val entity = createAccount(AccountParam(name, null, null, null, null, null, null, null))
        signIn(entity)
        assertTrue(sdk.accountApi.getRequireData(entity.id).blockingGet())
    }

    protected fun startKYC(): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        sdk.kycApi.startKYCForResult(host, DocumentType.NATIONAL_IDENTITY_CARD, 9)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(9, started.requestCode)
        return Robolectric.buildActivity(VNPTKYCActivity::class.java, started.intent).setup().get()
    }

    protected fun finished(activity: Activity): Pair<Int, Intent?> {
        // The result is only final once the screen finishes, so this wait must come before
        // resultCode and resultIntent are read.
        awaitMain { activity.isFinishing }
        return shadowOf(activity).resultCode to shadowOf(activity).resultIntent
    }

    /** The server's status and the pushed claims come back; the card holds the account's name. */
    protected fun assertSucceeded(activity: Activity) {
        val (code, data) = finished(activity)
        assertEquals(Activity.RESULT_OK, code)
        val status = data!!.getSerializableExtra("KYC_RESULT") as KYCStatus
        assertEquals(KYCStatusType.SUCCEEDED, status.status)
        assertEquals(SecuringStatus.ATTACHING, status.credifyIdentity!!.securingStatus)
        assertTrue(status.credifyIdentity!!.profile.name!!.verified)
        val card = status.kycIdentity!!.profile
        assertEquals(name.firstName to name.lastName, card.name!!.firstName to card.name!!.lastName)
        // Only the name comes from the account; the card's id number is expected to be this
        // constant.
        assertEquals("000000000001", card.giid!!.value)
        @Suppress("UNCHECKED_CAST")
        val claims = data.getSerializableExtra("CLAIM_LIST_RESULT") as List<Claim>
        assertTrue(claims.map { it.scopeName }.containsAll(listOf("profile", "ekyc")))
        // The new card identity must also reach the SDK's cached entity, not only the returned
        // status.
        assertTrue(sdk.entityLiveData.value!!.identities.any { it.id == status.kycIdentity!!.id })
    }

    protected fun errorOf(activity: Activity): String? {
        val (code, data) = finished(activity)
        assertEquals(Activity.RESULT_CANCELED, code)
        return (data!!.getSerializableExtra(Constant.ERROR_RESULT) as CredifyError).exception!!.message
    }
}

class VNPTKYCTest : VNPTKYCFlow() {
    @Test
    fun developUploadsTheMockBuiltFromTheName() {
        signUp()
        assertSucceeded(startKYC())
    }

    @Test
    fun missingInputFinishesCanceled() {
        // Built without the launch intent, so the screen has no input and cancels during setup.
        val activity = Robolectric.buildActivity(VNPTKYCActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}

class VNPTKYCSandboxTest : VNPTKYCFlow() {
    /**
     * In this environment the KYC screen is expected to launch VnptEkycActivity instead of
     * uploading by itself.
     */
    override val environment = CredifyIdXSDK.Environment.SANDBOX

    private fun vnpt(info: String, compare: String, liveness: String?): Activity {
        val activity = startKYC()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(VnptEkycActivity::class.java.name, started.intent.component?.className)
        assertEquals(Constant.VNPT_REQUEST_CODE, started.requestCode)
        assertEquals("NATIONAL_IDENTITY_CARD", started.intent.getStringExtra(VnptEkycActivity.DOCUMENT_TYPE))
        // The KYC screen must still be waiting for the VNPT result.
        assertFalse(activity.isFinishing)
        val data = Intent().putExtra(VnptEkycActivity.INFO_RESULT, info).putExtra(VnptEkycActivity.COMPARE_RESULT, compare)
        // A null liveness leaves this extra out, which shows up as null in the error message
        // below.
        liveness?.let { data.putExtra(VnptEkycActivity.LIVENESS_CARD_FRONT_RESULT, it) }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data)
        return activity
    }

    private fun message(code: String) = JSONObject().put("message", code).toString()

    @Test
    fun vnptResultsAreUploadedOrRefusedByStep() {
        signUp()
        val ok = message("IDG-00000000")
        // The info result is the screen's own mock built from the name, the only input here that
        // carries a card.
        assertSucceeded(vnpt(VNPTKYCActivity.getVNPTInfoResultMock(name, null), ok, ok))

        // A compare message other than the success code is refused, and the error text lists each
        // step's message.
        assertEquals("Cannot extract eKYC data. Result: IDG-00000000, Compare: IDG-00000001, Liveness: null",
            errorOf(vnpt(ok, message("IDG-00000001"), null)))
        // Every step succeeded but the info result holds no card: the server answers a failed status.
        assertEquals("KYC failed", errorOf(vnpt(ok, ok, ok)))
    }

    @Test
    fun withoutAnAccountTheUploadFailsAndDismissesItsSpinner() {
        val ok = message("IDG-00000000")
        // With no signed-in account the upload fails, and the progress dialog must be dismissed on
        // this failure path as well.
        assertEquals("Not found credify identity", errorOf(vnpt(ok, ok, ok)))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
