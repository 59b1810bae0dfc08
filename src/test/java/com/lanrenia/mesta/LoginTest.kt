/*
 * Robolectric UI tests that drive MainActivity's login screen by typing into its fields and
 * clicking its button. Sign-in results come from the FirebaseAuth class checking
 * accounts.properties, so each outcome depends on which email and password pairs are listed there.
 */
package com.lanrenia.mesta

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.smartback.wrappers2m.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * setup() runs create, start and resume, so onCreate has already added the login fragment.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun logIn(email: String, password: String) {
        activity.findViewById<EditText>(R.id.username_et).setText(email)
        activity.findViewById<EditText>(R.id.password_et).setText(password)
        activity.findViewById<Button>(R.id.button_login).performClick()
        // Idling the main looper runs the completion listener posted by the sign-in task before
        // any assertion reads the views.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun error(id: Int) = activity.findViewById<EditText>(id).error?.toString()

    @Test
    fun startsOnLoginScreen() {
        assertTrue(activity.findViewById<Button>(R.id.button_login).isShown)
    }

    @Test
    fun invalidFieldsAskNoSignIn() {
        logIn("", "")
        assertEquals(activity.getString(R.string.required), error(R.id.username_et))
        assertEquals(activity.getString(R.string.required), error(R.id.password_et))
        // The password is accepted, but the email fails its format check, so only username_et
        // keeps an error.
        logIn("user", "secret123")
        assertEquals(activity.getString(R.string.wrong_format), error(R.id.username_et))
        assertNull(error(R.id.password_et))
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun refusedSignInShowsItsMessage() {
        // The email is listed with a different password, so the stub's invalid-password message is
        // expected.
        logIn("user@example.com", "wrong")
        val message = activity.findViewById<TextView>(R.id.error_message).text
        assertEquals("The password is invalid.", message.toString())
    }

    @Test
    fun listedAccountLeavesLoginScreen() {
        logIn("user@example.com", "secret123")
        // A successful sign-in removes the login fragment through loadFragment(), leaving the
        // content container empty.
        assertNull(activity.supportFragmentManager.findFragmentById(android.R.id.content))
    }
}
