// Stand-in for Firebase Crashlytics (not served): recordException logs.
package com.google.firebase.crashlytics

import android.util.Log

object FirebaseCrashlytics {
    @JvmStatic
    fun getInstance() = this

    fun recordException(throwable: Throwable) = Log.e("FirebaseCrashlytics", "Recorded", throwable)
}
