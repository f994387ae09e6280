/*
 * Fetches install referrer details from four app stores. The Play store client connects
 * asynchronously, so that lookup suspends until its setup listener fires. The other stores answer
 * synchronously with a Bundle, which toDetails maps onto the SDK's ReferrerDetails.
 */
package co.ab180.airbridge.internal.device

import android.content.Context
import android.os.Bundle
import co.ab180.airbridge.ReferrerDetails
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient as HuaweiReferrerClient
import com.onestore.extern.installreferrer.InstallReferrerClient as OneStoreReferrerClient
import com.samsung.android.sdk.sinstallreferrer.api.InstallReferrerClient as GalaxyStoreReferrerClient

// Each answers null where the store has no referrer for this app.
internal class InstallReferrerSource(private val context: Context) {
    /**
     * This returns the Play library's own ReferrerDetails type, not the SDK's class that the other
     * three lookups return.
     */
    suspend fun getGoogleInstallReferrerDetails(): com.android.installreferrer.api.ReferrerDetails? =
        suspendCoroutine { continuation ->
            val client = InstallReferrerClient.newBuilder(context).build()
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // The referrer is read only on an OK setup; other codes, and any exception
                    // from the read, give null.
                    val details = if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        runCatching { client.installReferrer }.getOrNull()
                    } else {
                        null
                    }
                    // The connection is closed before the caller resumes, so no connection
                    // outlives the lookup.
                    client.endConnection()
                    continuation.resume(details)
                }

                override fun onInstallReferrerServiceDisconnected() {}
            })
        }

    fun getHuaweiInstallReferrerDetails() = HuaweiReferrerClient.getInstallReferrer(context).toDetails()

    fun getOneStoreInstallReferrerDetails() = OneStoreReferrerClient.getInstallReferrer(context).toDetails()

    fun getGalaxyStoreInstallReferrerDetails() =
        GalaxyStoreReferrerClient.getInstallReferrer(context).toDetails()

    /**
     * A null Bundle gives null. A missing key gives a null referrer string or 0 seconds, because
     * Bundle's getLong defaults to 0.
     */
    private fun Bundle?.toDetails() = this?.run {
        ReferrerDetails(
            getString("install_referrer"),
            getLong("referrer_click_timestamp_seconds"),
            getLong("install_begin_timestamp_seconds")
        )
    }
}
