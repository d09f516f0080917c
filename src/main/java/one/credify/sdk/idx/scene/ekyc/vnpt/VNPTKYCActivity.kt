/*
 * Runs an identity-document eKYC step in its own activity and hands the outcome back to the caller
 * as an activity result. A caller launches it through the companion's startActivityForResult with
 * token and document-type extras. onCreate checks those extras, then either starts the VNPT flow
 * or, in the develop environment, sends fixed JSON strings from the companion straight to the
 * presenter. When the flow reports back through onVNPTUserCompleted, three JSON results are read
 * from the returned intent and uploaded only if each one carries the success message code. The
 * view callbacks uploadKYCSuccess and uploadKYCError put the KYC status and claims, or the error,
 * into the result intent.
 */
package one.credify.sdk.idx.scene.ekyc.vnpt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import io.reactivex.rxkotlin.addTo
import one.credify.sdk.core.CredifyError
import one.credify.sdk.core.model.Claim
import one.credify.sdk.core.model.KYCStatus
import one.credify.sdk.core.model.Name
import one.credify.sdk.idx.Constant
import one.credify.sdk.idx.CredifyIdXSDK
import one.credify.sdk.idx.R
import one.credify.sdk.idx.SharedObject
import one.credify.sdk.idx.scene.ekyc.SupportKYCActivity
import one.credify.sdk.idx.scene.ekyc.model.DocumentType
import org.json.JSONObject

internal class VNPTKYCActivity : SupportKYCActivity<VNPTKYCContract.View, VNPTKYCContract.Presenter>(), VNPTKYCContract.View {

  /**
   * The presenter is built on first access, not at construction. It takes its four use cases from
   * the shared SDK instance, so that instance must be set up before the develop path or the flow
   * callback first touches mPresenter.
   */
  override val mPresenter: VNPTKYCContract.Presenter by lazy {
    val api = SharedObject.instance.sdk
    VNPTKYCPresenter(
      api.kycUseCase,
      api.kmUseCase,
      api.commitmentUseCase,
      api.accountUseCase
    )
  }

  override val container: Int = 0

  override val mView: VNPTKYCContract.View
    get() = this

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.credify_idx_sdk_activity_kyc)

    // The layout is set before the extras are processed. The develop path can upload and return a
    // result straight from here.
    processInputData(intent)
  }

  /**
   * Returns the KYC status and the claims to the caller under the Constant keys, so the caller
   * reads them with those same keys.
   */
  override fun uploadKYCSuccess(kycStatus: KYCStatus, claimList: List<Claim>) {
    returnResultOK(Intent().apply {
      putExtra(Constant.KYC_RESULT, kycStatus)
      // The claims are copied into an ArrayList, which is Serializable, because Intent has no
      // putExtra overload that takes a plain Kotlin List.
      putExtra(Constant.CLAIM_LIST_RESULT, ArrayList(claimList))
    })
  }

  /**
   * Returns the error to the caller under Constant.ERROR_RESULT.
   */
  override fun uploadKYCError(error: CredifyError) {
    returnResultError(Intent().apply {
      putExtra(Constant.ERROR_RESULT, error)
    })
  }

  /**
   * Checks the launch extras and chooses which path runs. Missing or bad extras end the activity,
   * develop uploads fixed results, and any other environment starts the VNPT flow.
   */
  private fun processInputData(intent: Intent) {
    val tokenId = intent.getStringExtra(TOKEN_ID)
    val tokenKey = intent.getStringExtra(TOKEN_KEY)
    val accessToken = intent.getStringExtra(ACCESS_TOKEN)
    val documentType = DocumentType.parseFrom(intent.getStringExtra(DOCUMENT_TYPE))

    // If any token is null or empty, or the document type string does not parse, the activity
    // finishes without setting a result here.
    if (tokenId.isNullOrEmpty() || tokenKey.isNullOrEmpty() || accessToken.isNullOrEmpty() || documentType == null) {
      finish()

    } else {
      val sdk = SharedObject.instance.sdk
      // In the develop environment mock results are uploaded instead of running the VNPT flow
      if (sdk.environment == CredifyIdXSDK.Environment.DEVELOP) {
        // Reads the current LiveData value only once and does not observe it. If the entity has
        // not loaded yet, the develop path fails with "identity not found".
        val identity = sdk.entityLiveData.value?.credifyIdentity

        if (identity != null) {
          // The name from the profile goes into the info result, and the compare and liveness
          // strings are sent as they are. This path skips the success-code check that
          // onVNPTUserCompleted applies. The subscription is added to disposables.
          mPresenter.uploadKYCResult(
            getVNPTInfoResultMock(identity.profile.name, identity.profile.localName),
            VNPT_COMPARE_RESULT_MOCK,
            VNPT_LIVENESS_CARD_RESULT_MOCK)
            .addTo(disposables)

        } else {
          returnResultError(CredifyError(null, Exception("identity not found")))
        }

      } else {
        startVNPTFlow(tokenId, tokenKey, accessToken, documentType)
      }
    }
  }
  /**
   * resultCode is not read here. A null data intent fails right away with a null error, and
   * otherwise the decision rests only on the three JSON message fields.
   */
  override fun onVNPTUserCompleted(resultCode: Int, data: Intent?) {
    if (data == null) {
      returnResultError(null as CredifyError?)
      return
    }

    // A missing extra becomes "". extractMessage then returns null for it, because an empty string
    // does not parse as JSON.
    val infoResult = getInfoResult(data) ?: ""
    val compareResult = getCompareResult(data) ?: ""
    val livenessCardFrontResult = getLivenessCardFrontResult(data) ?: ""

    val infoResultMessage = extractMessage(infoResult)
    val compareResultMessage = extractMessage(compareResult)
    val livenessCardFrontResultMessage = extractMessage(livenessCardFrontResult)

    // All three results must carry the success code. If even one is missing, holds malformed JSON
    // or has a different message, nothing is uploaded.
    if (infoResultMessage == VNPT_SUCCESS_MESSAGE
      && compareResultMessage == VNPT_SUCCESS_MESSAGE
      && livenessCardFrontResultMessage == VNPT_SUCCESS_MESSAGE) {

      mPresenter.uploadKYCResult(infoResult, compareResult, livenessCardFrontResult)
        .addTo(disposables)

    } else {
      // For example, if the compare result is missing, the error reads "Cannot extract eKYC data.
      // Result: IDG-00000000, Compare: null, Liveness: IDG-00000000".
      val erMessage = "Cannot extract eKYC data."
      val result = "Result: $infoResultMessage"
      val compare = "Compare: $compareResultMessage"
      val liveness = "Liveness: $livenessCardFrontResultMessage"
      returnResultError(CredifyError(null,Exception("$erMessage $result, $compare, $liveness")))
    }
  }

  /**
   * Each of these three getters checks hasExtra first, so an absent key gives null. A present key
   * also yields null if its value is not a String.
   */
  private fun getInfoResult(result: Intent): String? =
    if (result.hasExtra("INFO_RESULT")) { result.getStringExtra("INFO_RESULT") } else { null }

  private fun getCompareResult(result: Intent): String? =
    if (result.hasExtra("COMPARE_RESULT")) { result.getStringExtra("COMPARE_RESULT") } else { null }

  private fun getLivenessCardFrontResult(result: Intent): String? =
    if (result.hasExtra("LIVENESS_CARD_FRONT_RESULT")) { result.getStringExtra("LIVENESS_CARD_FRONT_RESULT") } else { null }

  /**
   * Returns the top-level "message" value, or null if the text is not a JSON object or has no such
   * key. Any parsing exception is swallowed, so callers only see the null.
   */
  private fun extractMessage(json: String): String? {
    return try {
      JSONObject(json).getString(VNPT_MESSAGE_KEY)
    } catch (ex: Exception) {
      null
    }
  }

  companion object {
    private const val TOKEN_ID = "TOKEN_ID"
    private const val ENTITY_ID = "ENTITY_ID"
    private const val IDENTITY = "IDENTITY"
    private const val PASSWORD = "PASSWORD"
    private const val TOKEN_KEY = "TOKEN_KEY"
    private const val ACCESS_TOKEN = "ACCESS_TOKEN"
    private const val DOCUMENT_TYPE = "DOCUMENT_TYPE"

    /**
     * Packs the launch extras that processInputData expects. The document type travels as its name
     * string and is turned back into a DocumentType by DocumentType.parseFrom.
     */
    fun startActivityForResult(
      activity: Activity,
      tokenId: String,
      tokenKey: String,
      accessToken: String,
      documentType: DocumentType,
      requestCode: Int
    ) {
      activity.startActivityForResult(Intent(activity, VNPTKYCActivity::class.java).apply {
        putExtra(TOKEN_ID, tokenId)
        putExtra(TOKEN_KEY, tokenKey)
        putExtra(ACCESS_TOKEN, accessToken)
        putExtra(DOCUMENT_TYPE, documentType.name)
      }, requestCode)
    }

    /**
     * This is the message code that every result must match in onVNPTUserCompleted for an upload
     * to happen.
     */
    private const val VNPT_SUCCESS_MESSAGE = "IDG-00000000"
    private const val VNPT_MESSAGE_KEY = "message"

    /**
     * These are placeholder tokens that getVNPTInfoResultMock replaces by plain string
     * substitution. _NAME_ sits in the name field of the template, and _DATA_SIGNING_ sits in the
     * dataBase64 field of VNPT_INFO_RESULT_MOCK.
     */
    private const val REPLACEMENT_DATA_SIGNING_KEY = "_DATA_SIGNING_"
    private const val REPLACEMENT_NAME_KEY = "_NAME_"

    private const val REPLACEMENT_DATA_SIGNING_VALUE = "{\"imgs\":{\"img_back\":\"20210324-2a32d53c-498e-11eb-80b8-e1562b90ebdf/IDG01_c854f647-8c77-11eb-918a-61113c6dccb3\",\"img_front\":\"20210324-2a32d53c-498e-11eb-80b8-e1562b90ebdf/IDG01_a8f7a217-8c77-11eb-adf6-893ba8b56c0c\"},\"message\":\"IDG-00000000\",\"server_version\":\"1.3.0\",\"object\":{\"name_prob\":0.999879383123838,\"origin_location\":\"Tỉnh Mẫu\",\"msg\":\"OK\",\"gender\":\"Nam\",\"expire_warning\":\"no\",\"issue_date_probs\":[0.9999637603759766,0.9999855756759644,0.9999998807907104,0.9999994039535522,0.998589813709259,0.9998676776885986,0.9997476935386658,0.9998542070388794,0.9951855540275574,0.9996781349182129],\"back_type_id\":5,\"valid_date_prob\":0.9999939560890198,\"nation_policy\":\"CỘNG HÒA XÃ HỘI CHỦ NGHĨA VIỆT NAM\",\"origin_location_prob\":0.9999926766833743,\"corner_warning\":\"no\",\"valid_date\":\"15/10/2030\",\"issue_date\":\"21/02/2021\",\"id_fake_prob\":0.9378104209899902,\"back_corner_warning\":\"no\",\"id\":\"000000000001\",\"back_expire_warning\":\"no\",\"id_probs\":\"[1.0, 1.0, 1.0, 1.0, 0.9999838, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0]\",\"citizen_id_prob\":0,\"msg_back\":\"OK\",\"birth_day_prob\":0.9988545000553131,\"issue_place\":\"CỤC TRƯỞNG CỤC CẢNH SÁT\\nQUẢN LÝ HÀNH CHÍNH VỀ TRẬT TỰ XÃ HỘI\",\"id_fake_warning\":\"no\",\"recent_location\":\"Xã Mẫu\\nHuyện Mẫu, Tỉnh Mẫu\",\"type_id\":5,\"card_type\":\"CĂN CƯỚC CÔNG DÂN\",\"birth_day\":\"15/10/1990\",\"issue_date_prob\":0.9992871701717376,\"citizen_id\":\"-\",\"issue_place_prob\":0.99999999,\"recent_location_prob\":0.9993016473515619,\"nationality\":\"Việt Nam\",\"name\":\"_NAME_\",\"tampering\":{\"is_legal\":\"yes\",\"warning\":[]}},\"statusCode\":200,\"challengeCode\":\"\"}"
    private const val VNPT_INFO_RESULT_MOCK = "{\"imgs\":{\"img_back\":\"20210324-2a32d53c-498e-11eb-80b8-e1562b90ebdf/IDG01_c854f647-8c77-11eb-918a-61113c6dccb3\",\"img_front\":\"20210324-2a32d53c-498e-11eb-80b8-e1562b90ebdf/IDG01_a8f7a217-8c77-11eb-adf6-893ba8b56c0c\"},\"dataSign\":\"T3qE0Gvfu+4HWPZ+/H1TvoiQ2QmSBggsBcKdC/VzwqxxctVbIoDbxZO1ab68WX0iyFUAw1mAJfDJ6MAgPXbSzw==\",\"dataBase64\":\"_DATA_SIGNING_\",\"logID\":\"c90d707b-8c77-11eb-ab52-57817802fed2-13c6fb00-Zuulserver\",\"message\":\"IDG-00000000\",\"server_version\":\"1.3.0\",\"object\":{\"name_prob\":0.999879383123838,\"origin_location\":\"Tỉnh Mẫu\",\"msg\":\"OK\",\"gender\":\"Nam\",\"expire_warning\":\"no\",\"issue_date_probs\":[0.9999637603759766,0.9999855756759644,0.9999998807907104,0.9999994039535522,0.998589813709259,0.9998676776885986,0.9997476935386658,0.9998542070388794,0.9951855540275574,0.9996781349182129],\"back_type_id\":5,\"valid_date_prob\":0.9999939560890198,\"nation_policy\":\"CỘNG HÒA XÃ HỘI CHỦ NGHĨA VIỆT NAM\",\"origin_location_prob\":0.9999926766833743,\"corner_warning\":\"no\",\"valid_date\":\"15/10/2030\",\"issue_date\":\"21/02/2021\",\"id_fake_prob\":0.9378104209899902,\"back_corner_warning\":\"no\",\"id\":\"000000000001\",\"back_expire_warning\":\"no\",\"id_probs\":\"[1.0, 1.0, 1.0, 1.0, 0.9999838, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0]\",\"citizen_id_prob\":0,\"msg_back\":\"OK\",\"birth_day_prob\":0.9988545000553131,\"issue_place\":\"CỤC TRƯỞNG CỤC CẢNH SÁT\\nQUẢN LÝ HÀNH CHÍNH VỀ TRẬT TỰ XÃ HỘI\",\"id_fake_warning\":\"no\",\"recent_location\":\"Xã Mẫu\\nHuyện Mẫu, Tỉnh Mẫu\",\"type_id\":5,\"card_type\":\"CĂN CƯỚC CÔNG DÂN\",\"birth_day\":\"15/10/1990\",\"issue_date_prob\":0.9992871701717376,\"citizen_id\":\"-\",\"issue_place_prob\":0.99999999,\"recent_location_prob\":0.9993016473515619,\"nationality\":\"Việt Nam\",\"name\":\"TRẦN VĂN MẪU\",\"tampering\":{\"is_legal\":\"yes\",\"warning\":[]}},\"statusCode\":200,\"challengeCode\":\"\"}"
    private const val VNPT_COMPARE_RESULT_MOCK = "{\"imgs\":{\"img_face\":\"20210324-2a32d53c-498e-11eb-80b8-e1562b90ebdf/IDG01_cd77f66b-8c77-11eb-ba2c-df10190aedc7\",\"img_front\":\"20210324-2a32d53c-498e-11eb-80b8-e1562b90ebdf/IDG01_a8f7a217-8c77-11eb-adf6-893ba8b56c0c\"},\"dataSign\":\"GFgSLXK0dtM3a2Pvu64c1cJF8droydblf+YRWTno0x8Y+2np15gY4qdn+K3of16fimfZwQr3dh4ncHV4HYqeGg==\",\"dataBase64\":\"eyJpbWdzIjp7ImltZ19mYWNlIjoiMjAyMTAzMjQtMmEzMmQ1M2MtNDk4ZS0xMWViLTgwYjgtZTE1NjJiOTBlYmRmL0lERzAxX2NkNzdmNjZiLThjNzctMTFlYi1iYTJjLWRmMTAxOTBhZWRjNyIsImltZ19mcm9udCI6IjIwMjEwMzI0LTJhMzJkNTNjLTQ5OGUtMTFlYi04MGI4LWUxNTYyYjkwZWJkZi9JREcwMV9hOGY3YTIxNy04Yzc3LTExZWItYWRmNi04OTNiYThiNTZjMGMifSwic2VydmVyX3ZlcnNpb24iOiIxLjMuMCIsIm1lc3NhZ2UiOiJJREctMDAwMDAwMDAiLCJzdGF0dXNDb2RlIjoyMDAsIm9iamVjdCI6eyJyZXN1bHQiOiJLaHXDtG4gbeG6t3Qga2jhu5twIDk4LjA3NDAwMDAwMDAwMDAxJSIsIm1zZyI6Ik1BVENIIiwicHJvYiI6OTguMDc0MDAwMDAwMDAwMDEsIm11bHRpcGxlX2ZhY2VzIjpmYWxzZX0sImNoYWxsZW5nZUNvZGUiOiIifQ==\",\"logID\":\"cdaf810b-8c77-11eb-87a9-cba1a6f04a9a-8e85c227-Zuulserver3\",\"server_version\":\"1.3.0\",\"message\":\"IDG-00000000\",\"statusCode\":200,\"object\":{\"result\":\"Khuôn mặt khớp 98.07400000000001%\",\"msg\":\"MATCH\",\"prob\":98.07400000000001,\"multiple_faces\":false},\"challengeCode\":\"\"}"
    private const val VNPT_LIVENESS_CARD_RESULT_MOCK = "{\"imgs\":{\"img\":\"20210324-2a32d53c-498e-11eb-80b8-e1562b90ebdf/IDG01_a8f7a217-8c77-11eb-adf6-893ba8b56c0c\"},\"dataSign\":\"G/BcUrU0bp5nrOP9EEbUKtePqzzDGueZF3Nwv12FscCahPzbp7Lg99pCl4y9o+5HUbQMzpL6DIrTqb/rX9jSfw==\",\"dataBase64\":\"eyJpbWdzIjp7ImltZyI6IjIwMjEwMzI0LTJhMzJkNTNjLTQ5OGUtMTFlYi04MGI4LWUxNTYyYjkwZWJkZi9JREcwMV9hOGY3YTIxNy04Yzc3LTExZWItYWRmNi04OTNiYThiNTZjMGMifSwic2VydmVyX3ZlcnNpb24iOiIxLjMuMCIsIm1lc3NhZ2UiOiJJREctMDAwMDAwMDAiLCJvYmplY3QiOnsiZmFjZV9zd2FwcGluZyI6ZmFsc2UsImZha2VfcHJpbnRfcGhvdG8iOnRydWUsImxpdmVuZXNzIjoic3VjY2VzcyIsImZha2VfbGl2ZW5lc3MiOmZhbHNlLCJsaXZlbmVzc19tc2ciOiJHaeG6pXkgdOG7nSB0aOG6rXQifSwic3RhdHVzQ29kZSI6MjAwLCJjaGFsbGVuZ2VDb2RlIjoiIn0=\",\"logID\":\"a941f1f9-8c77-11eb-87a9-eb2f8c63f3de-a5804236-Zuulserver3\",\"server_version\":\"1.3.0\",\"message\":\"IDG-00000000\",\"object\":{\"face_swapping\":false,\"fake_print_photo\":true,\"liveness\":\"success\",\"fake_liveness\":false,\"liveness_msg\":\"Giấy tờ thật\"},\"statusCode\":200,\"challengeCode\":\"\"}"

    /**
     * Builds the develop info result. The first non-null Name becomes "lastName firstName", so
     * lastName "L" and firstName "F" give "L F". The name is put into the template, the template
     * is Base64-encoded, and the encoded text replaces the dataBase64 placeholder. With both Names
     * null the name is "".
     */
    fun getVNPTInfoResultMock (name: Name?, localName: Name?): String {
      val fullName = when {
        name != null -> name.lastName + " " + name.firstName
        localName != null -> localName.lastName + " " + localName.firstName
        else -> ""
      }

      // Base64.DEFAULT breaks its output into lines, so the newlines are stripped to keep the
      // encoded text on one line inside the JSON string value it is put into.
      val encodeSigningJson = REPLACEMENT_DATA_SIGNING_VALUE
        .replace(REPLACEMENT_NAME_KEY, fullName)
        .toByteArray(Charsets.UTF_8).let { Base64.encodeToString(it, Base64.DEFAULT)  }
        .replace("\n", "")

      // Only the dataBase64 placeholder changes here. The name field in the outer JSON of
      // VNPT_INFO_RESULT_MOCK stays as written in the constant, not the profile name.
      return VNPT_INFO_RESULT_MOCK
        .replace(REPLACEMENT_DATA_SIGNING_KEY, encodeSigningJson)
    }
  }

}
