// Stand-in for the Onfido capture SDK, which is not served here: the ids of the uploaded captures.
package com.onfido.android.sdk.capture.upload

import java.io.Serializable

class Captures(val documentFrontId: String, val documentBackId: String?, val faceId: String?) : Serializable
