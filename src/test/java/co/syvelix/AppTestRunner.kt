package co.syvelix

import co.syvelix.testing.FakeAndroidKeyStore
import java.lang.reflect.Method
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.file.Paths
import java.nio.file.StandardOpenOption.CREATE
import java.nio.file.StandardOpenOption.WRITE
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * The host's part that Robolectric leaves out: the device's AndroidKeyStore (an in-memory stand-in, installed
 * in the sandbox); like Android, it creates the manifest's content providers (the Firebase and SDK init
 * providers) before the Application's onCreate; and each test starts as a fresh process would, without the
 * windows, the Picasso and Braze singletons and the preferences an earlier test's app set, and with a process lifecycle that its own
 * Application starts (Robolectric keeps static state between tests). The app's backends are the stand-in server's port on this machine,
 * which one test JVM at a time holds (see [backendPort]).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        check(backendPort.isValid)
    }

    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val keyStore = sandbox.bootstrappedClass<Any>(FakeAndroidKeyStore::class.java)
        keyStore.getMethod("install").invoke(keyStore.getField("INSTANCE").get(null))
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        closeWindows(bootstrappedMethod.declaringClass.classLoader)
        super.afterTest(method, bootstrappedMethod)
        listOf("com.squareup.picasso.Picasso" to "singleton", "com.appboy.Appboy" to "instance").forEach { (name, field) ->
            Class.forName(name, true, bootstrappedMethod.declaringClass.classLoader)
                .getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        resetProcessLifecycle(bootstrappedMethod.declaringClass.classLoader)
        // The preference objects keep the first test's SharedPreferences; a fresh install starts them empty.
        listOf("UserPreferences", "AppPreferences", "SecurePreferences").forEach { name ->
            // A test that never started the app leaves them uninitialised, with nothing to empty.
            val preferences = runCatching {
                val model = Class.forName("co.syvelix.data.preferences.$name", true, bootstrappedMethod.declaringClass.classLoader)
                model.getMethod("getPreferences").invoke(model.getField("INSTANCE").get(null))
            }.getOrNull() ?: return@forEach
            val editor = preferences.javaClass.getMethod("edit").apply { isAccessible = true }.invoke(preferences)
            editor.javaClass.getMethod("clear").apply { isAccessible = true }.invoke(editor)
            editor.javaClass.getMethod("commit").apply { isAccessible = true }.invoke(editor)
        }
    }

    /**
     * Removes the windows of the activities the test left open, as the end of their process would. Robolectric keeps
     * them, and the main thread's Choreographer, between tests: a frame of an earlier test's screen (a layout binding its
     * list, with Picasso's image loads) would run in the next test, before that test's app has set Picasso up.
     */
    private fun closeWindows(loader: ClassLoader) {
        val global = Class.forName("android.view.WindowManagerGlobal", true, loader)
        val windows = global.getMethod("getInstance").invoke(null)
        val removeView = global.getMethod("removeView", Class.forName("android.view.View", true, loader), Boolean::class.javaPrimitiveType)
        @Suppress("UNCHECKED_CAST")
        (global.getMethod("getViewRootNames").invoke(windows) as Array<String>).forEach { name ->
            global.getMethod("getRootView", String::class.java).invoke(windows, name)?.let { removeView.invoke(windows, it, true) }
        }
    }

    private fun resetProcessLifecycle(loader: ClassLoader) {
        fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }
        val dispatcher = Class.forName("androidx.lifecycle.LifecycleDispatcher", true, loader)
        (field(dispatcher, "sInitialized").get(null) as java.util.concurrent.atomic.AtomicBoolean).set(false)
        val ownerClass = Class.forName("androidx.lifecycle.ProcessLifecycleOwner", true, loader)
        val owner = field(ownerClass, "sInstance").get(null)
        val registryClass = Class.forName("androidx.lifecycle.LifecycleRegistry", true, loader)
        val lifecycleOwner = Class.forName("androidx.lifecycle.LifecycleOwner", true, loader)
        field(ownerClass, "mRegistry").set(owner, registryClass.getConstructor(lifecycleOwner).newInstance(owner))
        field(ownerClass, "mStartedCounter").setInt(owner, 0)
        field(ownerClass, "mResumedCounter").setInt(owner, 0)
        field(ownerClass, "mPauseSent").setBoolean(owner, true)
        field(ownerClass, "mStopSent").setBoolean(owner, true)
    }

    private companion object {
        /**
         * The app names its backends at 127.0.0.1:8099 (strings.xml), where the tests start the stand-in server: a test
         * run of another clone on this machine would take the port, or answer this run's app. A lock file in the temp
         * folder makes each other test JVM wait; it is held until this JVM exits, as the app's threads may still call
         * the port after a test stops its server.
         */
        val backendPort: FileLock = FileChannel.open(
            Paths.get(System.getProperty("java.io.tmpdir"), "stubserver-${stubserver.StubServer.DEFAULT_PORT}.lock"), CREATE, WRITE
        ).lock()
    }
}
