/*
 * Reads three credential strings from the calling activity's resources and passes them to
 * VNPTKYCActivity, along with the document type and request code, to start a KYC flow.
 */
package one.credify.sdk.idx.api.impl

import android.app.Activity
import one.credify.sdk.idx.R
import one.credify.sdk.idx.api.KYCApi
import one.credify.sdk.idx.scene.ekyc.model.DocumentType
import one.credify.sdk.idx.scene.ekyc.vnpt.VNPTKYCActivity

/**
 * KYC API implementation
 */
class KYCApiImpl: KYCApi {
    override fun startKYCForResult(activity: Activity, documentType: DocumentType, requestCode: Int) {
        // The values come from string resources, so each build can supply its own credentials
        // without code changes.
        val vnptTokenId = activity.getString(R.string.credify_idx_sdk_vnpt_token_id)
        val vnptTokenKey = activity.getString(R.string.credify_idx_sdk_vnpt_token_key)
        val vnptAccessToken = activity.getString(R.string.credify_idx_sdk_vnpt_access_token)
        VNPTKYCActivity.startActivityForResult(activity, vnptTokenId, vnptTokenKey, vnptAccessToken, documentType, requestCode)
    }
}
