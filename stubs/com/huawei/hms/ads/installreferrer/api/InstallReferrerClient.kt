// Stand-in for the Huawei AppGallery install referrer client: a run sets its answer.
package com.huawei.hms.ads.installreferrer.api

import android.content.Context
import android.os.Bundle

object InstallReferrerClient {
    @JvmStatic
    var referrer: Bundle? = null

    /**
     * Answers at once. The HMS client must connect with startConnection before getInstallReferrer.
     */
    @JvmStatic
    fun getInstallReferrer(context: Context) = referrer
}
