/*
 * Helpers that unwrap Kotlin Result values and turn ApiResult into Result, passing on the error's
 * throwable.
 */
package co.syvelix.util

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess

/**
 * Throws NullPointerException when the Result failed or holds null.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <T> Result<T>.get(): T {
    return getOrNull()!!
}

/**
 * True only for a success with a non-null value.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <T> Result<T>.isSuccessAndNotNull(): Boolean {
    return getOrNull() != null && this.isSuccess
}

/**
 * A null success counts as failure too.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <T> Result<T>.isFailureOrNull(): Boolean {
    return getOrNull() == null || this.isFailure
}

@Suppress("NOTHING_TO_INLINE")
inline fun <T> mapApiResultToKotlinResult(apiResult: ApiResult<T>): Result<T> =
    when (apiResult) {
        is ApiSuccess -> Result.success(apiResult.data)
        is ApiError -> Result.failure(apiResult.throwable)
    }
