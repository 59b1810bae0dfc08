// Stand-in for AndroidX's Fragment.requireView(), which support-fragment 28.0.0 lacks.
package com.lanrenia.mesta

import android.support.v4.app.Fragment
import android.view.View

fun Fragment.requireView(): View = view ?: throw IllegalStateException("$this has no view")
