/*
 * Holds the SDK as a lazily created process-wide singleton that callers use in order: init passes
 * credentials and an environment to the shared SDK context and reports the outcome, checkout
 * launches the checkout activity for a result, and the caller passes that activity result to
 * handleInternalCheckoutResult, which routes it to one of three handler methods. Every call goes
 * through the same static context companion, and every public instance method synchronizes on the
 * singleton, so none of them run concurrently.
 */
package co.syvelix.sdk.intra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import co.syvelix.sdk.core.internal.ZipSDKContext;
import co.syvelix.sdk.core.internal.data.Constants;
import co.syvelix.sdk.core.internal.data.model.AuthState;
import co.syvelix.sdk.core.internal.data.model.api.tracking.ZipSDKAnalyticEvent;
import co.syvelix.sdk.core.internal.error.ZipSDKExceptionKt;
import co.syvelix.sdk.core.internal.helper.ext.ErrorExtKt;
import co.syvelix.sdk.core.internal.helper.ext.LogExtKt;
import co.syvelix.sdk.core.internal.module.AuthManager;
import co.syvelix.sdk.core.internal.module.TrackingModule;
import co.syvelix.sdk.data.model.ZipSDKClientCredential;
import co.syvelix.sdk.intra.data.model.ZipSDKError;
import co.syvelix.sdk.intra.data.model.ZipSDKInternalResult;
import co.syvelix.sdk.intra.data.model.checkout.ZipShoppingCart;
import co.syvelix.sdk.intra.internal.ui.checkout.CheckoutActivity;

import java.lang.ref.WeakReference;

/**
 * Used to host SDK configuration and to handle Checkout action.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class Zip {

    // Volatile is required for double-checked locking, so a thread reading a non-null value also
    // sees the fully constructed object.
    private static volatile Zip instance;
    // Shared static handle used for initialisation, config validation, the modal-in-progress check
    // and the application context.
    private static ZipSDKContext.Companion context = ZipSDKContext.Companion;
    // A weak reference, so the SDK does not keep the caller's listener alive after init returns.
    private WeakReference<ZipSDKInitListener> initListenerRef;

    // Receives null when initialisation succeeds and an error object when it fails.
    public interface ZipSDKInitListener {
        void onInitFinished(ZipSDKError error);
    }

    /**
     * A set of methods for handling results from each checkout() form.
     *
     * @see Zip.ZipSDKResultHandler#onSuccess(Object)
     * @see Zip.ZipSDKResultHandler#onCancel()
     * @see Zip.ZipSDKResultHandler#onError(ZipSDKError)
     */
    public interface ZipSDKResultHandler<T> {
        void onSuccess(T result);

        void onCancel();

        void onError(ZipSDKError error);
    }

    /**
     * Singleton access for Zip using the double check locking pattern.
     *
     * @return Zip instance
     */
    public static Zip getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (Zip.class) {
                if (instance == null) {
                    instance = new Zip();
                }
            }
        }
        return instance;
    }

    // Private, so getInstance is the only way to obtain an instance.
    private Zip() {
    }

    /**
     * Initialises the SDK and reports the outcome to the optional listener.
     *
     * @param zipSdkInitListener listener notified when initialisation finishes, may be null
     */
    public synchronized void init(
            ZipSDKClientCredential credential,
            String env,
            ZipSDKInitListener zipSdkInitListener) {
        initListenerRef = new WeakReference<>(zipSdkInitListener);
        LogExtKt.getZipSDKLogger().verbose("Zip Internal SDK init started...", null);
        // The parameter still holds the listener strongly here, so this branch is taken when the
        // caller passed null.
        if (initListenerRef.get() == null) {
            try {
                LogExtKt.getZipSDKLogger().verbose("Zip Internal SDK init running without listener...", null);
                initInternal(credential,env);
                LogExtKt.getZipSDKLogger().verbose("Zip Internal SDK init finished.", null);
                // The init event is tracked only when initInternal returned without throwing.
                TrackingModule.INSTANCE.trackGeneralEvent(ZipSDKAnalyticEvent.Action.SDK_INITIATE, null);
            } catch (Throwable throwable) {
                // Without a listener, a failure is logged and swallowed, and the caller receives
                // no signal.
                LogExtKt.getZipSDKLogger().error("Zip Internal SDK initialisation failed.", throwable);
            }
        } else {
            ZipSDKInitListener zipSdkInitListener1 = initListenerRef.get();
            //noinspection Duplicates
            if (zipSdkInitListener1 != null) {
                try {
                    LogExtKt.getZipSDKLogger().verbose("Zip Internal SDK init running with listener...", null);
                    initInternal(credential,env);
                    LogExtKt.getZipSDKLogger().verbose("Zip Internal SDK init finished.", null);
                    TrackingModule.INSTANCE.trackGeneralEvent(ZipSDKAnalyticEvent.Action.SDK_INITIATE, null);
                } catch (Throwable throwable) {
                    // If converting the throwable itself throws, the listener still receives a
                    // fallback error built from throwable.toString() before that conversion error
                    // is rethrown.
                    ZipSDKError initError;
                    try {
                        LogExtKt.logThrowable(throwable, true);
                        initError = new ZipSDKError(ErrorExtKt.toZipSDKInternalError(throwable));
                    } catch (Throwable conversionError) {
                        // The listener is still notified before the failure propagates
                        zipSdkInitListener1.onInitFinished(new ZipSDKError(ZipSDKExceptionKt.ZipSDKInternalError(throwable.toString())));
                        throw conversionError;
                    }
                    zipSdkInitListener1.onInitFinished(initError);
                    // Returning here keeps the success notification below from also firing, so the
                    // listener hears exactly one outcome.
                    return;
                }
                zipSdkInitListener1.onInitFinished(null);
            } else {
                LogExtKt.getZipSDKLogger().error("ZipSDKInitListener no longer exists.");
            }
        }
    }

    // Shares the singleton's monitor with init, and because Java locks are reentrant, the call
    // from inside init does not block.
    private synchronized void initInternal(
            ZipSDKClientCredential credential,
            String env) {
        context.postInit(
                credential.getApplicationId(),
                credential.getClientSecret(),
                true,
                env,
                null,
                null
                );
    }

    /**
     * Launches the checkout activity
     *
     * @param callerActivity the Activity that is invoking the checkout process
     * @param requestCode request code to match the result delivered to the caller
     * @param zipShoppingCart the shopping cart to check out
     */
    public synchronized void checkout(Activity callerActivity, int requestCode, ZipShoppingCart zipShoppingCart) {

        // Returns silently while a modal is already showing, so no activity starts and no result
        // is delivered for this request.
        if (context.isModalInProgress()) return;
        context.validateConfig();

        // The Intent is built from the caller wrapped in the SDK's translucent theme.
        Context ctx = new ContextThemeWrapper(callerActivity, R.style.co_syvelix_ZipSDKTheme_Translucent);
        Intent intent = new Intent(ctx, CheckoutActivity.class);
        // This putExtra overload requires the cart to be storable as an Intent extra.
        intent.putExtra("zip_shopping_cart", zipShoppingCart);

        // The outcome arrives in the caller's onActivityResult under requestCode, which the caller
        // should forward to handleInternalCheckoutResult.
        ActivityCompat.startActivityForResult(callerActivity, intent, requestCode, null);
        // Passing 0 as the exit animation leaves the caller's screen with no exit transition while
        // checkout fades in.
        callerActivity.overridePendingTransition(R.anim.co_syvelix_fade_in, 0);
    }

    public synchronized void checkout(Activity callerActivity, int requestCode, ZipShoppingCart zipShoppingCart, AuthState authState){
        // The token is stored before the in-progress check runs, so it stays set even when that
        // check makes checkout return early.
        AuthManager.Companion.getInstance(context.getAppContext()).setClientToken(authState);
        checkout(callerActivity, requestCode, zipShoppingCart);
        return;
    }

    /**
     * Handles the results of checkout forms triggered from the Zip.checkout() method
     *
     * @param resultCode result code from onActivityResult()
     * @param data data from onActivityResult()
     * @param resultHandler result handler receives result events
     */
    public synchronized void handleInternalCheckoutResult(
            final int resultCode,
            final Intent data,
            final ZipSDKResultHandler<ZipSDKInternalResult> resultHandler) {
        // Failure and success read extras from data, so data must be non-null for those two codes;
        // any other code ignores it.
        switch (resultCode) {

            // checkout failed
            case Constants.ZIP_RESULT_FAILED:
                String errorString = data.getStringExtra("zip_sdk_error");

                resultHandler.onError(new ZipSDKError(errorString));
                break;

            // checkout succeeded
            case Constants.ZIP_RESULT_OK:
                final ZipSDKInternalResult result = data.getParcelableExtra("zip_checkout_result");
                resultHandler.onSuccess(result);
                break;

            // Any result code other than the two constants counts as a cancellation.
            default:
                resultHandler.onCancel();
                break;
        }
    }

    public synchronized void logout() {
        // Delegates to the AuthManager bound to the application context, which the token-setting
        // checkout overload also uses.
        AuthManager.Companion.getInstance(context.getAppContext()).logout();
    }

}
