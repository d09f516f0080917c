// Stand-in for the Onfido capture SDK, which is not served here: a failed capture flow.
package com.onfido.android.sdk.capture.errors

class OnfidoException(message: String) : Exception(message)
