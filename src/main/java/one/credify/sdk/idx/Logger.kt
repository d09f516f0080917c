package one.credify.sdk.idx

import android.util.Log

/**
 * SDK logger utils which used for print debug log and error log
 * */
internal object Logger{
    /**
     * Every method checks this flag, so nothing is written to Logcat while it is false.
     */
    private var mWriteLog: Boolean = false

    fun d(tag: String?, message: String) {
        if (mWriteLog) Log.d(tag, message)
    }

    fun d(tag: String?, message: String?, throwable: Throwable?) {
        if (mWriteLog) Log.d(tag, message, throwable)
    }

    fun e(tag: String?, message: String) {
        if (mWriteLog) Log.e(tag, message)
    }

    fun e(tag: String?, message: String?, throwable: Throwable?) {
        if (mWriteLog) Log.e(tag, message, throwable)
    }
}
