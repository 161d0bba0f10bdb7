/*
 * Turns a remote-preferences result into the product types to return. A success holding
 * RemotePreferences becomes a success of a list, and an error keeps its throwable under the new
 * type parameter.
 */
package co.syvelix.view.main

import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.ProductType
import co.syvelix.data.model.service.RemotePreferences

import io.reactivex.functions.Function

/**
 * Maps an [ApiResult] -> [ApiResult]<[List]<[ProductType]>>
 * [ApiError] -> [ApiError]
 * [ApiSuccess] -> [ApiSuccess] of [ProductType]s
 */
class SupportedProductTypesMapper<T: Any, R: Any> : Function<ApiResult<T>, ApiResult<R>> {
    override fun apply(it: ApiResult<T>): ApiResult<R> {
        return when (it) {
            is ApiSuccess -> {
                try {
                    ApiSuccess(
                        (it.data as RemotePreferences).run {
                            // If shouldLazyLoadWalletWebview is false, every
                            // ProductType.supportedValues() entry is returned. If it is true, the
                            // list is empty.
                            if (!shouldLazyLoadWalletWebview) {
                                ProductType.supportedValues().toList()
                            } else {
                                listOf()
                            }
                        }
                    ) as ApiResult<R>
                } catch (e: Exception) {
                    // This also catches a ClassCastException when the success data is not
                    // RemotePreferences, so the mapper returns an error rather than throwing.
                    ApiError<R>(e) as ApiResult<R>
                }
            }
            is ApiError -> ApiError<R>((it as ApiError).throwable) as ApiResult<R>
        }
    }
}
