// Stand-in for the Google Play services advertising-id client: a run sets its answer.
package com.google.android.gms.ads.identifier

import android.content.Context
import java.io.IOException

object AdvertisingIdClient {
    @JvmStatic
    var info: Info? = null

    /**
     * Answers on any thread. The Play services getAdvertisingIdInfo throws IllegalStateException
     * when called on the main thread.
     */
    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = info ?: throw IOException("No advertising id")

    class Info(val id: String, val isLimitAdTrackingEnabled: Boolean)
}
