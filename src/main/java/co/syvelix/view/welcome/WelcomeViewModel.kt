/*
 * Holds the welcome screen's navigation relay, sets up A/B experiments and builds the sign-up URL.
 * When the device is offline, the experiment calls skip waiting for initialization and use default
 * variations. The sign-up URL is produced asynchronously from the advertising id.
 */
package co.syvelix.view.welcome

import android.net.Uri
import android.provider.Settings

import androidx.lifecycle.ViewModel

import co.syvelix.R
import co.syvelix.ZipApp
import co.syvelix.util.advertisingIdObservable
import co.syvelix.util.isNetworkDisconnected
import co.syvelix.util.experiments.ABCVariation
import co.syvelix.util.experiments.ExperimentType
import co.syvelix.util.experiments.ExperimentsManager

import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.Single

import org.koin.standalone.KoinComponent
import org.koin.standalone.inject

class WelcomeViewModel : ViewModel(), KoinComponent {

    /**
     * The relay has no replay, so only subscribers that are present when an action is pushed
     * receive it.
     */
    val welcomeNav: PublishRelay<WelcomeNavAction> = PublishRelay.create()
    private val experimentsManager: ExperimentsManager by inject()
    var signupBaseUrl: String = ZipApp.context.getString(R.string.sign_up_url)
        private set

    fun initializeExperimentsAsync():Observable<Boolean>{

        // When offline, this emits true at once, so callers do not wait on an initialization event
        // that may not arrive.
        return if (isNetworkDisconnected()){
            Observable.just(true)
        } else{
            experimentsManager.initializationEvent.map {
                    true
                }

        }

    }

    fun activateExperiment(experimentType: ExperimentType){

        // When offline, the default variation is read instead of activating the experiment through
        // the manager.
        val variation = if (isNetworkDisconnected()) {
            experimentsManager.getDefaultVariation<ABCVariation>(experimentType)
        } else {
            experimentsManager.activateExperiment<ABCVariation>(experimentType)
        }

        activateVariation(variation, experimentType)

    }

    private fun activateVariation(abcVariation: ABCVariation, experimentType: ExperimentType) {
    }

    fun trackExperiment(experimentType: ExperimentType){
    }


    /**
     * If the advertising id fails, the result falls back to the plain resource URL with no query
     * parameters at all.
     */
    fun getSignUpUrlObservable(): Single<String> {
        return advertisingIdObservable.map {
            generateSignUpUrl(it)
        }.onErrorReturnItem(ZipApp.context.getString(R.string.sign_up_url))
    }

    private fun generateSignUpUrl(advertisingId: String): String {

        var signupUriBuild = Uri.parse(signupBaseUrl).buildUpon()

        val androidId: String = Settings.Secure.getString(ZipApp.context.contentResolver, Settings.Secure.ANDROID_ID)

        signupUriBuild =
            signupUriBuild.appendQueryParameter("device_id", androidId).appendQueryParameter("OS", "android")

        if (advertisingId.isNotBlank()) {
            signupUriBuild = signupUriBuild.appendQueryParameter("advertiser_id", advertisingId)
        }

        return signupUriBuild.build().toString()
    }
}
