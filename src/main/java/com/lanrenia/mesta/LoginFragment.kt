/*
 * Shows the login form, checks the fields locally and hands valid input to LoginViewModel. The
 * fragment observes the view model's error message and logged-in state. Errors appear both in a
 * dialog and in the error_message view, and a true login state asks the host MainActivity to load
 * the next fragment. All wiring happens in onActivityCreated, after onCreateView has inflated the
 * layout that requireView returns.
 */
package com.lanrenia.mesta

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.smartback.wrappers2m.MainActivity
import com.smartback.wrappers2m.ui.login.LoginViewModel

class LoginFragment : Fragment() {
    companion object Factory {
        /**
         * Returns a new fragment with no arguments.
         */
        fun createInstance() = LoginFragment()
    }

    private lateinit var viewModel: LoginViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.login_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the model and its state outlive configuration changes, while
        // the observers follow the fragment's lifecycle.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        viewModel.getErrorMessage().observe(this, object : Observer<String> {
            override fun onChanged(message: String?) {
                if (message != null) {
                    AlertDialog.Builder(activity)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok) { dialog, _ -> dialog.dismiss() }
                        .show()
                    // Also written into the layout so the message stays visible after the dialog
                    // is dismissed.
                    val tvError = requireView().findViewById<TextView>(R.id.error_message)
                    tvError.text = message
                }
            }
        })
        viewModel.getLoggedIn().observe(this, object : Observer<Boolean> {
            override fun onChanged(loggedIn: Boolean?) {
                // Only a true value navigates; false leaves the form in place.
                if (loggedIn!!) {
                    (activity as MainActivity).loadFragment()
                }
            }
        })
        val loginBtn = requireView().findViewById<Button>(R.id.button_login)
        loginBtn.setOnClickListener {
            val login = requireView().findViewById<EditText>(R.id.username_et).text.toString()
            val password = requireView().findViewById<EditText>(R.id.password_et).text.toString()
            val username = requireView().findViewById<EditText>(R.id.username_et)
            val passwordEditText = requireView().findViewById<EditText>(R.id.password_et)
            if (validateCredentials(username, passwordEditText)) {
                // The host activity must be a MainActivity, as the cast here and in the logged-in
                // observer requires.
                viewModel.login(login, password, activity as MainActivity)
            }
        }
    }

    /**
     * Clears old errors first so corrected fields lose stale messages, and checks both fields so
     * each error shows at once: empty fields get required, while a non-empty username such as bob
     * fails the email pattern and gets wrong_format.
     */
    private fun validateCredentials(username: EditText, password: EditText): Boolean {
        username.error = null
        password.error = null

        val usernameText = username.text.toString()
        val passwordText = password.text.toString()

        var result = true
        if (usernameText.isEmpty()) {
            username.error = getString(R.string.required)
            result = false
        } else if (!Patterns.EMAIL_ADDRESS.matcher(usernameText).matches()) {
            username.error = getString(R.string.wrong_format)
            result = false
        }

        if (passwordText.isEmpty()) {
            password.error = getString(R.string.required)
            result = false
        }
        return result
    }
}
