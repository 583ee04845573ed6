/*
 * Passes security settings through LauncherParam and runs InitSecurityGuard. It then checks that
 * exactly one successful UMID token arrived and matches the guard's, that the static and dynamic
 * stores read back what was put, and that encryption round-trips.
 */
package com.norrirel.superlaunch.task

import com.norrirel.superlaunch.LauncherParam
import com.r2.diablo.arch.mpass.launcher.task.DiabloStart
import com.r2.diablo.base.TestOptions
import com.r2.diablo.base.security.DiablobaseSecurity
import com.r2.diablo.base.security.SecurityUMIDInitListenerExt
import com.r2.diablo.base.security.ktx.securitySettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Job: the security guard through InitSecurityGuard: UMID token, stores, encryption. */
@RunWith(RobolectricTestRunner::class)
class InitSecurityGuardTest {

    @Test
    fun tokenStoresAndEncryption() {
        DiabloStart(RuntimeEnvironment.getApplication(), TestOptions.appOptions()).execute()
        val tokens = ArrayList<String>()
        // The settings must be in place before InitSecurityGuard runs; the listener keeps only
        // tokens reported with code 200.
        LauncherParam.init(diablobaseSecuritySettings = securitySettings {
            umid = true
            staticKey = "app_secret"
            umidInitListenerExt = SecurityUMIDInitListenerExt { token, code -> if (code == 200) tokens.add(token) }
        })

        InitSecurityGuard().execute()

        val security = DiablobaseSecurity.getInstance()
        assertEquals(1, tokens.size)
        assertEquals(tokens[0], security.umidToken)
        // Written through the static store component but read back through GetExtraData on the
        // guard itself.
        security.staticDataStoreComponent.putExtraData("channel", "c1")
        assertEquals("c1", security.GetExtraData("channel"))
        security.dynamicDataStoreComponent.putString("session", "s1")
        assertEquals("s1", security.dynamicDataStoreComponent.getString("session"))
        // Encrypted text must differ from the input and decrypt back to it; the salted overload
        // below round-trips the same way.
        val cipher = security.staticSafeEncrypt("hello")
        assertNotEquals("hello", cipher)
        assertEquals("hello", security.staticSafeDecrypt(cipher))
        assertEquals("hello", security.staticSafeDecrypt("salt", security.staticSafeEncrypt("salt", "hello")))
        // another key does not open it
        assertTrue(security.staticSafeDecrypt("other", cipher) != "hello")
    }
}
