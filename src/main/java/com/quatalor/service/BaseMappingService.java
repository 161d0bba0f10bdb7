/*
 * Android service base that reads mapping-request parameters from the Intent it is started with,
 * and passes each start request to a subclass through processMappingRequest. onCreate builds a
 * Repository around a ConsumerAPIClientImp whose listener is this service, so the repository
 * exists before any onStartCommand call reaches the subclass. The getters fall back to a default
 * when the intent is null or lacks the extra. The four API listener callbacks are empty in this
 * class.
 */
package com.quatalor.service;

import android.app.Service;
import android.content.Intent;

import com.quatalor.browsersdk.model.FillrMappedFields;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;

/**
 * Base Service class for mapping requests
 */
public abstract class BaseMappingService extends Service implements ConsumerAPIClientListener {

    //Keys for listener, parameters and values
    public static final String EXTRA_RECEIVER = "receiver";

    //Keys for finding parameters and values within intent
    public static final String EXTRA_KEY_DEV_KEY = "com.quatalor.devkey";
    public static final String EXTRA_KEY_SECRET_KEY = "com.quatalor.secretkey";
    public static final String EXTRA_KEY_VERSION = "com.quatalor.sdkversion";
    public static final String EXTRA_KEY_WHITELIST_DISABLED = "com.quatalor.whitelistdisabled";
    public static final String EXTRA_KEY_VIEW_ID = "com.quatalor.viewid";
    public static final String EXTRA_KEY_FIELDS = "com.quatalor.jsonfields";
    public static final String EXTRA_KEY_VALUES = "com.quatalor.jsonvalues";
    public static final String EXTRA_KEY_HEADLESS_MODE = "com.quatalor.headless.mode";
    public static final String EXTRA_KEY_INTEGRATOR_PACKAGE = "com.quatalor.integratorpackage";
    public static final String EXTRA_KEY_SDK_PACKAGE = "com.quatalor.sdkpackage";
    public static final String EXTRA_NEW_PAGE = "com.quatalor.isnewpage";

    public static final String TAG = "Mapping Request";

    /**
     * Set in onCreate and still null before it runs; the system calls onCreate before the first
     * onStartCommand.
     */
    protected Repository repository;


    /**
     * Process the mapping request. Implemented by subclasses.
     * @param intent Intent containing mapping request information.
     * @param startID ID of service start request.
     */
    protected abstract void processMappingRequest(Intent intent, int startID);

    /**
     * Receives the FillrMappedFields result for a mapping request.
     */
    public interface MappingRequestListener {
        public void onMappingsReceived(FillrMappedFields response);
    }

    /**
     * A null intent or a missing extra yields null instead of throwing. The other string getters
     * follow the same rule, except getViewId.
     */
    public String getDevKey(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_KEY_DEV_KEY)) {
            return intent.getStringExtra(EXTRA_KEY_DEV_KEY);
        }
        return null;
    }

    public String getFields(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_KEY_FIELDS)) {
            return intent.getStringExtra(EXTRA_KEY_FIELDS);
        }
        return null;
    }

    /**
     * Both the hasExtra check and the false default mean that a null intent, a missing key or a
     * stored false all read as headless mode off.
     */
    public boolean getHeadlessMode(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_KEY_HEADLESS_MODE)) {
            return intent.getBooleanExtra(EXTRA_KEY_HEADLESS_MODE, false);
        }
        return false;
    }

    public String getSDKVersion(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_KEY_VERSION)) {
            return intent.getStringExtra(EXTRA_KEY_VERSION);
        }
        return null;
    }

    public String getSecretKey(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_KEY_SECRET_KEY)) {
            return intent.getStringExtra(EXTRA_KEY_SECRET_KEY);
        }
        return null;
    }

    /**
     * A missing view id gives an empty string rather than null, so callers can use the result
     * without a null check.
     */
    public String getViewId(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_KEY_VIEW_ID)) {
            return intent.getStringExtra(EXTRA_KEY_VIEW_ID);
        }
        return "";
    }

    public boolean isWhitelistDisabled(Intent intent) {
        if (intent != null && intent.hasExtra(EXTRA_KEY_WHITELIST_DISABLED)) {
            return intent.getBooleanExtra(EXTRA_KEY_WHITELIST_DISABLED, false);
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The client is given this service as its ConsumerAPIClientListener, so the API events it
        // reports arrive at the callbacks below.
        repository = new Repository(new ConsumerAPIClientImp(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startID) {
        // The intent can be null when the system restarts a sticky service, which is why every
        // getter checks for null.
        processMappingRequest(intent, startID);
        // START_STICKY asks the system to recreate the service after it is killed, but not to
        // redeliver the last intent.
        return START_STICKY;
    }

    @Override
    public void onConsumerAPICallProgressEnd(int responseCode, ConsumerAPIResponse consumerAPIResponse) { }

    @Override
    public void onConsumerAPICallProgressStart(int callId, String url) {

    }

    @Override
    public void onConsumerAPIError(int callId, APIEndpoint endpoint, ConsumerClientException exception) {

    }

    @Override
    public void onConsumerAPILog(int callId, String message) {

    }
}
