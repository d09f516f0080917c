// Stand-in for the Onfido capture SDK, which is not served here: why the user left the flow.
package com.onfido.android.sdk.capture

enum class ExitCode {
    USER_LEFT_ACTIVITY,
    CAMERA_PERMISSION_DENIED
}
