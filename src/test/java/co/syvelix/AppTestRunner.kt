package co.syvelix

import co.syvelix.testing.FakeAndroidKeyStore
import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * The host's part that Robolectric leaves out: the device's AndroidKeyStore (an in-memory stand-in, installed
 * in the sandbox); like Android, it creates the manifest's content providers (the Firebase and SDK init
 * providers) before the Application's onCreate; and each test starts as a fresh process would, without the
 * Picasso singleton an earlier test's app set (Robolectric keeps static state between tests).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val keyStore = sandbox.bootstrappedClass<Any>(FakeAndroidKeyStore::class.java)
        keyStore.getMethod("install").invoke(keyStore.getField("INSTANCE").get(null))
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        super.afterTest(method, bootstrappedMethod)
        Class.forName("com.squareup.picasso.Picasso", true, bootstrappedMethod.declaringClass.classLoader)
            .getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }
}
