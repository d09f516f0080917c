/*
 * Launches one of two external identity-capture flows for a result and routes what comes back, by
 * request code, to open callbacks that subclasses override. startOnfidoFlow keeps the document
 * type in a field because the Onfido completion reports only the captures, so that field bridges
 * the launch and the result. The VNPT flow instead sends the type in its launch intent, and its
 * result reaches the subclass unparsed.
 */
package one.credify.sdk.idx.scene.ekyc

import android.content.Intent
import com.onfido.android.sdk.capture.ExitCode
import com.onfido.android.sdk.capture.Onfido
import com.onfido.android.sdk.capture.errors.OnfidoException
import com.onfido.android.sdk.capture.upload.Captures
import one.credify.sdk.core.CredifyError
import one.credify.sdk.idx.Constant
import one.credify.sdk.idx.scene.base.SDKMVPBaseActivity
import one.credify.sdk.idx.scene.ekyc.model.DocumentType
import one.credify.sdk.login.scenes.base.BaseContract
import vn.vnpt.ekyc.VnptEkycActivity

/**
 * An eKYC screen: starts the Onfido or the VNPT capture flow for a result and hands the result to
 * the matching callback. A callback the screen does not override ends it with an error.
 */
abstract class SupportKYCActivity<V : BaseContract.View, P : BaseContract.Presenter<V>> : SDKMVPBaseActivity<V, P>() {

    /**
     * Set only by startOnfidoFlow and read when Onfido reports completion, so that result must
     * reach the same instance that started the flow.
     */
    private lateinit var mOnfidoDocumentType: DocumentType

    protected fun startOnfidoFlow(token: String, documentType: DocumentType) {
        mOnfidoDocumentType = documentType
        // The request code brings the result back through onActivityResult; the document type
        // travels as its enum constant name.
        Onfido.startActivityForResult(this, Constant.ONFIDO_REQUEST_CODE, token, documentType.name)
    }

    protected fun startVNPTFlow(tokenId: String, tokenKey: String, accessToken: String, documentType: DocumentType) {
        // The three tokens and the document type name go as extras under VnptEkycActivity's keys,
        // and VNPT_REQUEST_CODE marks the result.
        startActivityForResult(Intent(this, VnptEkycActivity::class.java).apply {
            putExtra(VnptEkycActivity.TOKEN_ID, tokenId)
            putExtra(VnptEkycActivity.TOKEN_KEY, tokenKey)
            putExtra(VnptEkycActivity.ACCESS_TOKEN, accessToken)
            putExtra(VnptEkycActivity.DOCUMENT_TYPE, documentType.name)
        }, Constant.VNPT_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The base class sees every result first; request codes other than these two flows' fall
        // through the when untouched.
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Onfido decodes the result and calls the listener's method for completion, exit or
            // error, each forwarded to the matching open callback.
            Constant.ONFIDO_REQUEST_CODE -> Onfido.handleActivityResult(resultCode, data, object : Onfido.ResultListener {
                override fun userCompleted(captures: Captures) = onOnfidoUserCompleted(mOnfidoDocumentType, captures)
                override fun userExited(exitCode: ExitCode) = onOnfidoUserExited(exitCode)
                override fun onError(exception: OnfidoException) = onOnfidoError(exception)
            })
            Constant.VNPT_REQUEST_CODE -> onVNPTUserCompleted(resultCode, data)
        }
    }

    /**
     * Each default ends the screen with an error, so a subclass must override the callback of
     * every flow it starts.
     */
    open fun onOnfidoUserCompleted(documentType: DocumentType, captures: Captures) = returnResultError(UNEXPECTED_RESULT)

    open fun onOnfidoUserExited(exitCode: ExitCode) = returnResultError(UNEXPECTED_RESULT)

    /**
     * An Onfido error is converted into the SDK's error type instead of the generic error.
     */
    open fun onOnfidoError(ex: OnfidoException) = returnResultError(CredifyError.from(ex))

    open fun onVNPTUserCompleted(resultCode: Int, data: Intent?) = returnResultError(UNEXPECTED_RESULT)

    /**
     * Ends the screen with RESULT_CANCELED and the error, if any, under ERROR_RESULT.
     */
    protected fun returnResultError(error: CredifyError?) = returnResultError(Intent().apply {
        // A null error leaves the intent without extras.
        error?.let { putExtra(Constant.ERROR_RESULT, it) }
    })

    private companion object {
        // Shared by the default callbacks for any flow result the screen does not handle.
        val UNEXPECTED_RESULT = CredifyError("This screen does not take that flow's result")
    }
}
