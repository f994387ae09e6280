// Stand-in for the Galaxy Store install referrer client: a run sets its answer.
package com.samsung.android.sdk.sinstallreferrer.api

import android.content.Context
import android.os.Bundle

object InstallReferrerClient {
    @JvmStatic
    var referrer: Bundle? = null

    @JvmStatic
    fun getInstallReferrer(context: Context) = referrer
}
