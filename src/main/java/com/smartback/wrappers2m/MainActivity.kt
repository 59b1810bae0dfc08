package com.smartback.wrappers2m

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import com.lanrenia.mesta.LoginFragment

/**
 * The start. Each loadFragment() moves on to the next screen: first the login screen, which is
 * taken away once login has succeeded.
 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            loadFragment()
        }
    }

    fun loadFragment() {
        val current = supportFragmentManager.findFragmentById(android.R.id.content)
        val transaction = supportFragmentManager.beginTransaction()
        if (current == null) {
            transaction.add(android.R.id.content, LoginFragment.createInstance())
        } else {
            transaction.remove(current)
        }
        transaction.commit()
    }
}
