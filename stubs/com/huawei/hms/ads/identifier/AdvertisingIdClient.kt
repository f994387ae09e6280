// Stand-in for the Huawei Mobile Services advertising-id client: a run sets its answer.
package com.huawei.hms.ads.identifier

import android.content.Context
import java.io.IOException

object AdvertisingIdClient {
    @JvmStatic
    var info: Info? = null

    @JvmStatic
    fun getAdvertisingIdInfo(context: Context): Info = info ?: throw IOException("No advertising id")

    class Info(val id: String, val isLimitAdTrackingEnabled: Boolean)
}
