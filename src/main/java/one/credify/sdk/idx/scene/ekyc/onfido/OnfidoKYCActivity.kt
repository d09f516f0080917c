/*
 * Runs the Onfido capture step as a child screen and hands its outcome back to the caller. A
 * caller starts it through startActivityForResult, which puts an access token and the document
 * type's name into the intent. onCreate reads both back and passes them to startOnfidoFlow, or
 * finishes at once if either is missing or invalid. Each of the three Onfido callbacks sets a
 * result and finishes: OK with the captures, or CANCELED with the error or exit-code name. The
 * presenter is built lazily from the shared SDK's KYC use case.
 */
package one.credify.sdk.idx.scene.ekyc.onfido

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.onfido.android.sdk.capture.ExitCode
import com.onfido.android.sdk.capture.errors.OnfidoException
import com.onfido.android.sdk.capture.upload.Captures

import java.io.Serializable

import one.credify.sdk.idx.Constant
import one.credify.sdk.idx.R
import one.credify.sdk.idx.SharedObject
import one.credify.sdk.idx.scene.ekyc.SupportKYCActivity
import one.credify.sdk.idx.scene.ekyc.model.DocumentType

internal class OnfidoKYCActivity : SupportKYCActivity<OnfidoKYCContract.View, OnfidoKYCContract.Presenter>(), OnfidoKYCContract.View {

    override val container: Int = 0

    override val mView: OnfidoKYCContract.View
        get() = this

    override val mPresenter: OnfidoKYCContract.Presenter by lazy {
        OnfidoKYCPresenter(
            SharedObject.instance.sdk.kycUseCase
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.credify_idx_sdk_activity_kyc)

        processInputData(intent)
    }

    private fun processInputData(intent: Intent) {
        //Get access token from intent
        val accessToken = intent.getStringExtra(ACCESS_TOKEN)

        //Get document type from intent
        val documentType = DocumentType.parseFrom(intent.getStringExtra(DOCUMENT_TYPE))

        // An empty token or an unparseable type ends the screen without setResult, so the caller
        // gets RESULT_CANCELED with no data and none of the result extras.
        if (accessToken.isNullOrEmpty() || documentType == null) {
            finish()
            return
        }

        startOnfidoFlow(accessToken, documentType)
    }

    override fun onOnfidoError(ex: OnfidoException) {
        val intent = Intent()
        intent.putExtra(Constant.ONFIDO_ERROR_RESULT, ex)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    override fun onOnfidoUserCompleted(documentType: DocumentType, captures: Captures) {
        val intent = Intent()
        // Stored through the Serializable overload, so the runtime Captures object must implement
        // Serializable for this put to succeed.
        intent.putExtra(Constant.ONFIDO_RESULT, captures as Serializable)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onOnfidoUserExited(exitCode: ExitCode) {
        val intent = Intent()
        // Sent as the enum name string, so the caller reads it with getStringExtra rather than as
        // an ExitCode.
        intent.putExtra(Constant.ONFIDO_EXIT_CODE_RESULT, exitCode.name)
        setResult(Activity.RESULT_CANCELED, intent)
        finish()
    }

    companion object {

        private const val ACCESS_TOKEN = "ACCESS_TOKEN"
        private const val DOCUMENT_TYPE = "DOCUMENT_TYPE"

        fun startActivityForResult(activity: Activity,
                                   accessToken: String,
                                   documentType: DocumentType,
                                   requestCode: Int) {
            val intent = Intent(activity, OnfidoKYCActivity::class.java).apply {
                putExtra(ACCESS_TOKEN, accessToken)
                // Sent as the enum name so parseFrom can turn it back into the same constant in
                // processInputData.
                putExtra(DOCUMENT_TYPE, documentType.name)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
