/*
 * Records errors to Crashlytics as non-fatal, and pulls a server message out of a failed Retrofit
 * response.
 */
package co.syvelix.util

import co.syvelix.data.model.service.instore.ErrorMessage
import co.syvelix.di.GenericJsonParser
import com.google.firebase.crashlytics.FirebaseCrashlytics
import retrofit2.HttpException

fun logNonFatalException(e: Throwable, tag: String = "ErrorHandler") {
    FirebaseCrashlytics.getInstance().recordException(e)
}

val HttpException.errorMessage: String?
    get() {
        val errorRawBody = response()?.errorBody()?.string()
        val errResp: ErrorMessage? = GenericJsonParser.fromJson(errorRawBody, ErrorMessage::class.java)
        // Null propagates here: an unparsed body or a missing ErrorMessage yields a null message.
        return errResp?.message
    }

/**
 * Without JvmName, both functions would compile to the same static signature taking a Throwable
 * and a String, and would clash.
 */
@JvmName("logThrowableAsNonFatal")
fun Throwable.logNonFatalException(tag: String = "ErrorHandler") = logNonFatalException(this, tag)
