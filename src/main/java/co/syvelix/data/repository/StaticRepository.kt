/*
 * Exposes one remote web-properties payload as several typed streams. apiMethod fetches the
 * payload from StaticApi and converts it with toWebProperties. Each public property maps the
 * inherited broadcast stream to a single field, wrapping it in ApiSuccess or passing the error
 * through as ApiError. The init block subscribes to the same stream at construction and copies two
 * remote flags into UserPreferences, writing the dark-mode pair in one bulk edit.
 */
package co.syvelix.data.repository

import android.app.Application
import co.syvelix.data.model.pojo.deals.DealsMessagingModel
import co.syvelix.data.model.pojo.tapandzip.TapAndZipContentExperimentModel
import co.syvelix.data.model.pojo.vcn.VCNMessagingErrorsModel
import co.syvelix.data.model.service.ApiError
import co.syvelix.data.model.service.ApiResult
import co.syvelix.data.model.service.ApiSuccess
import co.syvelix.data.model.service.RemotePreferences
import co.syvelix.data.model.service.withoutErrors
import co.syvelix.data.model.webview.WebProperties
import co.syvelix.data.model.webview.WebViewNavItem
import co.syvelix.data.preferences.UserPreferences
import co.syvelix.data.repository.base.BaseRepository
import co.syvelix.data.service.StaticApi
import io.reactivex.Observable

/**
 * application is used here only as the argument to toWebProperties during conversion.
 */
class StaticRepository(
   private val staticApi: StaticApi,
   private val application: Application
): BaseRepository<WebProperties>() {

   /**
    * Each field stream below has the same shape: an upstream ApiError keeps its throwable but gets
    * the new type parameter, and a success reads one field of the payload.
    */
   val webViewNavItems: Observable<ApiResult<List<WebViewNavItem>>> = broadcast.map{
      when(it) {
         is ApiSuccess -> try {
            // A throw while reading the field becomes an ApiError value instead of escaping map.
            // Escaping would end the RxJava stream with onError and stop later emissions for every
            // subscriber of this property.
            ApiSuccess(it.data.webViewNavItems)
         } catch (e: Exception) {
            ApiError<List<WebViewNavItem>>(e)
         }
         is ApiError -> ApiError<List<WebViewNavItem>>(it.throwable)
      }

   }

   val preferences: Observable<ApiResult<RemotePreferences>> = broadcast.map{
      when (it) {
         is ApiSuccess -> try {
            ApiSuccess(it.data.preferences)
         } catch (e: Exception) {
            ApiError<RemotePreferences>(e)
         }
         is ApiError -> ApiError<RemotePreferences>(it.throwable)
      }

   }

   val vcnMessages: Observable<ApiResult<VCNMessagingErrorsModel>> = broadcast.map{
      when (it) {
         is ApiSuccess -> try {
            ApiSuccess(it.data.vcnMessages)
         } catch (e: Exception) {
            ApiError<VCNMessagingErrorsModel>(e)
         }
         is ApiError -> ApiError<VCNMessagingErrorsModel>(it.throwable)
      }

   }

   /**
    * Emits the format string exactly as the payload holds it; nothing here checks or fills it in.
    */
   val googleSearchUrlFormat: Observable<ApiResult<String>> = broadcast.map{
      when (it) {
         is ApiSuccess -> try {
            ApiSuccess(it.data.googleSearchUrl)
         } catch (e: Exception) {
            ApiError<String>(e)
         }
         is ApiError -> ApiError<String>(it.throwable)
      }

   }

   val referralInviteInterval: Observable<ApiResult<List<Int>>> = broadcast.map{
      when (it) {
         is ApiSuccess -> try {
            ApiSuccess(it.data.referralInvitesInterval)
         } catch (e: Exception) {
            ApiError<List<Int>>(e)
         }
         is ApiError -> ApiError<List<Int>>(it.throwable)
      }

   }

   val dealsTitles: Observable<ApiResult<DealsMessagingModel>> = broadcast.map{
      when (it) {
         is ApiSuccess -> try {
            ApiSuccess(it.data.dealsMessagingModel)
         } catch (e: Exception) {
            ApiError<DealsMessagingModel>(e)
         }
         is ApiError -> ApiError<DealsMessagingModel>(it.throwable)
      }
   }

   val generatedCardsPersistTimer: Observable<ApiResult<Int>> = broadcast.map{
      when (it) {
         is ApiSuccess -> try {
            ApiSuccess(it.data.generatedCardPersistTimeMinutes)
         } catch (e: Exception) {
            ApiError<Int>(e)
         }
         is ApiError -> ApiError<Int>(it.throwable)
      }
   }

   val tapAndZipContent: Observable<ApiResult<TapAndZipContentExperimentModel>> = broadcast.map{
      when (it) {
         is ApiSuccess -> try {
            ApiSuccess(it.data.tapAndZipContent)
         } catch (e: Exception) {
            ApiError<TapAndZipContentExperimentModel>(e)
         }
         is ApiError -> ApiError<TapAndZipContentExperimentModel>(it.throwable)
      }
   }

   /**
    * Runs in the constructor, so these two subscriptions exist as soon as the repository is built,
    * whether or not any caller subscribes to the properties above.
    */
   init {
      // After withoutErrors, the maps below read payload fields directly, since each item they
      // receive is a WebProperties.
      broadcast
         .withoutErrors()
         .apply {
            // distinctUntilChanged passes the first value and then only changes, so a refresh
            // carrying the same flag rewrites nothing.
            map { it.preferences.creditLimitIncreaseEnabled }
               .distinctUntilChanged()
               .compositeSubscribe { enabled ->
                  UserPreferences.creditLimitIncreaseEnabled = enabled
               }
            // The dark-mode flag is filtered the same way; for example, payloads with true, true,
            // false deliver true and then false to the handler.
            map { it.preferences.darkModeEnabled }
               .distinctUntilChanged()
               .compositeSubscribe { enabled ->
                  // Only modify user's preference here when new night mode preference changes
                  if (UserPreferences.isNightModePreferenceVisible != enabled) {
                     // Setting and visibility are written in one bulk edit so they change
                     // together; on failure the edit is cancelled and the error rethrown, so
                     // nothing partial is committed.
                     // One bulk edit at a time: a second begin on another thread would replace this edit's editor.
                     synchronized(UserPreferences) {
                        // The bulk edit begins only after the lock is taken, so begin, both
                        // writes, and commit or cancel happen as one unit.
                        UserPreferences.beginBulkEdit()
                        try {
                           UserPreferences.nightModeSetting = if (enabled) -1 else 1
                           UserPreferences.isNightModePreferenceVisible = enabled
                        } catch (e: Exception) {
                           // Cancelling before the rethrow discards any setting already written in
                           // this edit; the exception then propagates out of the subscriber.
                           UserPreferences.cancelBulkEdit()
                           throw e
                        }
                        // The commit sits outside the try block, so it runs only when both writes
                        // succeeded.
                        UserPreferences.commitBulkEdit()
                     }
                  }
               }
         }
   }

   /**
    * Conversion happens inside map, so a failing toWebProperties becomes an ApiError instead of
    * terminating the fetch stream.
    */
   override fun apiMethod(): Observable<ApiResult<WebProperties>> =
            staticApi.getWebPropertiesResponse().map { result ->
               when (result) {
                  is ApiSuccess -> {
                     try {
                        ApiSuccess(result.data.toWebProperties(application))
                     } catch (e: Exception) {
                        ApiError<WebProperties>(e)
                     }
                  }
                  is ApiError -> ApiError<WebProperties>(result.throwable)
               }
            }
}
