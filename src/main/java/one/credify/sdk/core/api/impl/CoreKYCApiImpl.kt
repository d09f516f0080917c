/*
 * Turns each eKYC result string into a map and uploads the three maps in one request.
 * Single.fromCallable defers the parsing to subscription, so a malformed string arrives as an
 * onError rather than being thrown from the call. The service's KYCStatusResponse is converted to
 * a KYCStatus by toData.
 */
package one.credify.sdk.core.api.impl

import io.reactivex.Single
import one.credify.core.data.BaseRepository
import one.credify.core.utilities.MoshiAdapters
import one.credify.sdk.core.api.CoreKYCApi
import one.credify.sdk.core.extension.toData
import one.credify.sdk.core.extension.vnptJsonStringToJSONObject
import one.credify.sdk.core.model.KYCStatus

internal class CoreKYCApiImpl : BaseRepository(), CoreKYCApi {

    /**
     * Each result is sent as a JSON object with its keys in snake case.
     */
    override fun uploadVNPTKYCResult(infoResultJson: String, compareResultJson: String, livenessCardFrontResultJson: String): Single<KYCStatus> =
        Single.fromCallable {
            // These three keys name the fields of the upload body.
            mapOf(
                "infoResult" to infoResultJson.toJsonMap(),
                "compareResult" to compareResultJson.toJsonMap(),
                "livenessCardFrontResult" to livenessCardFrontResultJson.toJsonMap()
            )
        }.flatMap { mCredifyApiServices.uploadVNPTKYCResult(it) }.map { it.toData() }

    /**
     * The string goes through vnptJsonStringToJSONObject, then back to JSON text for Moshi; a null
     * parse result becomes an empty map.
     */
    private fun String.toJsonMap(): Map<String, Any> = MoshiAdapters.mapObject.fromJson(vnptJsonStringToJSONObject().toString()).orEmpty()
}
