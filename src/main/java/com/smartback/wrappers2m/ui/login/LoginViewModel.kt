/*
 * Exposes the results of an email sign-in to the UI as two read-only LiveData values, which the
 * completion listener sets on the main thread.
 */
package com.smartback.wrappers2m.ui.login

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.google.firebase.auth.FirebaseAuth
import com.smartback.wrappers2m.MainActivity

/**
 * Signs in with email and password. A success sets loggedIn; a refusal sets errorMessage to the
 * service's message.
 */
class LoginViewModel : ViewModel() {
    private val errorMessage = MutableLiveData<String>()
    private val loggedIn = MutableLiveData<Boolean>()

    fun getErrorMessage(): LiveData<String> = errorMessage

    fun getLoggedIn(): LiveData<Boolean> = loggedIn

    fun login(login: String, password: String, activity: MainActivity) {
        // Passing the activity ties the listener to its lifecycle, so a result that arrives after
        // the activity stops is dropped.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(login, password)
            .addOnCompleteListener(activity) { task ->
                if (task.isSuccessful) {
                    loggedIn.value = true
                } else {
                    // On failure loggedIn stays unchanged, and the message can be null if the
                    // exception carries none.
                    errorMessage.value = task.exception?.message
                }
            }
    }
}
