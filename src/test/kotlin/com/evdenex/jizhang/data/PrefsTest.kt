package com.evdenex.jizhang.data

import androidx.test.core.app.ApplicationProvider
import com.evdenex.jizhang.util.PasswordHash
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    @Test fun clearPasswordIsFourDigitsAndVerifies() {
        val prefs = Prefs(ApplicationProvider.getApplicationContext())
        assertFalse(prefs.hasClearPassword || prefs.verifyClearPassword(""))
        prefs.setClearPassword("0427")
        assertTrue(prefs.hasClearPassword && prefs.verifyClearPassword("0427"))
        assertFalse(prefs.verifyClearPassword("0428"))
        assertTrue(PasswordHash.isValid("0427"))
        assertFalse(PasswordHash.isValid("427") || PasswordHash.isValid("04a7") || PasswordHash.isValid("04271"))
    }
}
