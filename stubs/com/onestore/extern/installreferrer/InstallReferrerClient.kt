// Stand-in for the ONE store install referrer client: a run sets its answer.
package com.onestore.extern.installreferrer

import android.content.Context
import android.os.Bundle

object InstallReferrerClient {
    @JvmStatic
    var referrer: Bundle? = null

    @JvmStatic
    fun getInstallReferrer(context: Context) = referrer
}
