/*
 * Declares starting a KYC flow from an Activity for one document type.
 */
package one.credify.sdk.idx.api

import android.app.Activity

import one.credify.sdk.idx.scene.ekyc.model.DocumentType

interface KYCApi {
    fun startKYCForResult(activity: Activity, documentType: DocumentType, requestCode: Int)
}
