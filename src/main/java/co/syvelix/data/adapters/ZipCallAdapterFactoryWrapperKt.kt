/*
 * Extension predicates report whether a Throwable is a Retrofit HttpException with given status
 * codes; non-HTTP throwables always yield false.
 */
@file:JvmName("ZipCallAdapterFactoryWrapperKt")

package co.syvelix.data.adapters

import retrofit2.HttpException

fun Throwable.isHttpUnauthorised(): Boolean {
    return this is HttpException && (code() == 403 || code() == 401)
}

fun Throwable.isCancelledRequest(): Boolean {
    return this is HttpException && code() == 600
}

fun Throwable.isFailedRequest(): Boolean {
    return this is HttpException && code() == 400
}
