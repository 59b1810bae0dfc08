// Stand-in for Firebase Authentication's email and password sign-in (firebase-auth is not served
// here and its servers can't be reached). It checks the pair against stubs/accounts.properties.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.Properties

interface AuthResult

class FirebaseAuth private constructor() {
    companion object {
        @JvmStatic
        fun getInstance() = FirebaseAuth()
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val accounts = Properties()
        javaClass.getResourceAsStream("/accounts.properties").use { accounts.load(it) }
        return when (accounts.getProperty(email)) {
            null -> Tasks.forException(Exception("There is no user with this email."))
            password -> Tasks.forResult(object : AuthResult {})
            else -> Tasks.forException(Exception("The password is invalid."))
        }
    }
}
