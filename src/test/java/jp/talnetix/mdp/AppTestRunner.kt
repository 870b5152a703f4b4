package jp.talnetix.mdp

import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import android.provider.Settings
import org.robolectric.DefaultTestLifecycle
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.TestLifecycle
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Robolectric as Android starts an app: the manifest's content providers (Firebase's init
 * provider) are installed before Application.onCreate, which Robolectric leaves out by default,
 * and the device has its ANDROID_ID, which Robolectric's lacks.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType)
            .invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun getTestLifecycleClass(): Class<out TestLifecycle> = DeviceLifecycle::class.java

    class DeviceLifecycle : DefaultTestLifecycle() {
        override fun beforeTest(method: Method) {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "6a1b2c3d4e5f6071")
        }
    }
}
