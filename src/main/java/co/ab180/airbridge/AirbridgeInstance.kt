/*
 * Holds the SDK's dependency container and its enable and tracking flags. init builds a Koin
 * container in which each single is created on first get and reused afterwards. get() fills
 * constructor parameters by type: the two sources receive the application Context, the provider
 * and the tracker receive the config and AdvertisingIdSource, and DeepLinkHandler receives the
 * config, UserRepository and DeviceAliasStore. Reading koin or lifecycleIntegration before init
 * throws UninitializedPropertyAccessException. Calling init again replaces the container, and with
 * it every single.
 */
package co.ab180.airbridge

import android.app.Application
import android.content.Context
import co.ab180.airbridge.internal.AdvertisingIdProvider
import co.ab180.airbridge.internal.DeepLinkHandler
import co.ab180.airbridge.internal.DeeplinkHandler
import co.ab180.airbridge.internal.data.user.UserRepository
import co.ab180.airbridge.internal.device.AdvertisingIdSource
import co.ab180.airbridge.internal.device.ClickTracker
import co.ab180.airbridge.internal.device.InstallReferrerSource
import co.ab180.airbridge.internal.network.PlacementTracker
import co.ab180.airbridge.internal.store.alias.DeviceAliasStore
import org.koin.core.Koin
import org.koin.dsl.koinApplication
import org.koin.dsl.module

internal class AirbridgeInstance {
    lateinit var koin: Koin
        private set

    /**
     * Starts enabled, and only enableSDK and disableSDK change it.
     */
    var isSdkEnabled = true
        private set

    var isTrackingStarted = false
        private set

    val lifecycleIntegration: AirbridgeLifecycleIntegration?
        get() = koin.get<AirbridgeConfig>().lifecycleIntegration

    fun init(application: Application, config: AirbridgeConfig) {
        koin = koinApplication {
            modules(module {
                single<Context> { application }
                single { config }
                single { UserRepository() }
                single { DeviceAliasStore() }
                single { ClickTracker() }
                single { AdvertisingIdSource(get()) }
                single { InstallReferrerSource(get()) }
                single { AdvertisingIdProvider(get(), get()) }
                single { PlacementTracker(get(), get()) }
                single { DeepLinkHandler(get(), get(), get()) }
                single { DeeplinkHandler() }
            })
        }.koin
    }

    fun enableSDK() {
        isSdkEnabled = true
    }

    fun disableSDK() {
        isSdkEnabled = false
    }

    fun startTracking() {
        isTrackingStarted = true
    }
}
