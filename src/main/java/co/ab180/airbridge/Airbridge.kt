/*
 * Exposes the SDK's static entry points, and each one forwards to a single shared
 * AirbridgeInstance and to components resolved from its Koin container. init must run first: it
 * sets the initialized flag once and hands the application and config to the instance. Every other
 * public method throws AirbridgeSDKNotInitializedException until then. After that check, most
 * calls return early, or return a null-object implementation, when the instance reports the SDK
 * disabled. Event tracking also needs startTracking to have run, while click and impression still
 * proceed and tell AirbridgePlacement whether tracking has started.
 */
package co.ab180.airbridge

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import co.ab180.airbridge.event.Event
import co.ab180.airbridge.event.StandardEventCategory
import co.ab180.airbridge.internal.AdvertisingIdProvider
import co.ab180.airbridge.internal.AirbridgeLogger
import co.ab180.airbridge.internal.DeepLinkHandler
import co.ab180.airbridge.internal.DeeplinkHandler
import co.ab180.airbridge.internal.data.user.UserRepository
import co.ab180.airbridge.internal.device.AdvertisingIdSource
import co.ab180.airbridge.internal.device.ClickTracker
import co.ab180.airbridge.internal.device.InstallReferrerSource
import co.ab180.airbridge.internal.network.PlacementTracker
import co.ab180.airbridge.internal.event.model.EventOrigin
import co.ab180.airbridge.internal.event.model.EventScope
import co.ab180.airbridge.internal.hybrid.AirbridgeJavascriptInterface
import co.ab180.airbridge.internal.store.alias.DeviceAliasStore
import co.ab180.airbridge.throwable.AirbridgeSDKNotInitializedException
import org.koin.core.Koin
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

object Airbridge {

    /**
     * The enabled and tracking-started flags are read from this one instance, not stored in this
     * object.
     */
    private val instance = AirbridgeInstance()
    /**
     * Only init sets this, through getAndSet, so just one caller ever reaches instance.init.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * Read through the instance on every access rather than cached here.
     */
    private val koin: Koin
        get() = instance.koin

    private val isSdkInitialized
        get() = initialized.get()

    @JvmStatic
    fun clearDeviceAlias() {
        // Goes through getDeviceInfo, so it throws before init, and when the SDK is disabled it
        // acts on AirbridgeDeviceInfoNullImpl.
        return getDeviceInfo().clearDeviceAlias()
    }

    @JvmOverloads
    @JvmStatic
    fun click(label: String, callback: AirbridgeCallback<Boolean>? = null) {
        // The initialization check comes before the enabled check, so a call before init throws
        // even where a disabled SDK would just return.
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        instance.apply {
            // A disabled SDK drops the click and never invokes callback.
            if (!isSdkEnabled) return

            // A new AirbridgePlacement is built for each call; the second argument is true while
            // startTracking has not run, so the click is passed on rather than dropped here.
            AirbridgePlacement(
                koin.get<Context>(),
                koin.get<AirbridgeConfig>(),
                koin.get<PlacementTracker>(),
                koin.get<ClickTracker>(),
                koin.get<AdvertisingIdSource>(),
                koin.get<DeepLinkHandler>()
            ).click(label, !isTrackingStarted, callback)
        }
    }

    /**
     * Declared for Java callers, since instance.disableSDK can fail with IOException.
     */
    @Throws(IOException::class)
    @JvmStatic
    fun disableSDK() {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        instance.disableSDK()
    }

    @JvmStatic
    fun enableSDK() {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        instance.enableSDK()
    }

    @JvmStatic
    fun expireUser() {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        instance.apply {
            if (!isSdkEnabled) return

            koin.get<DeepLinkHandler>().expireUser()
        }
    }

    /**
     * Passes the Airbridge generated UUID of this device to [success].
     *
     * @return false if the SDK is disabled, true otherwise
     */
    @JvmStatic
    fun fetchAirbridgeGeneratedUUID(success: OnSuccess<String>): Boolean {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        instance.apply {
            // Returns false without calling success; otherwise success runs synchronously before
            // true is returned.
            if (!isSdkEnabled) return false

            success(getDeviceInfo().getAirbridgeGeneratedUUID())
        }

        return true
    }

    @JvmStatic
    fun getCurrentUser(): AirbridgeUser {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        instance.apply {
            // A disabled SDK yields a null-object user rather than null or an exception.
            if (!isSdkEnabled) return AirbridgeUserNullImpl()

            // Each call wraps the resolved UserRepository in a new AirbridgeUserImpl.
            return AirbridgeUserImpl(koin.get<UserRepository>())
        }
    }

    @JvmStatic
    fun getDeeplink(intent: Intent, callback: AirbridgeCallback<Uri?>) {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        instance.apply {
            if (!isSdkEnabled) return

            // Resolves DeeplinkHandler, a different type from the DeepLinkHandler used by the
            // other methods; when disabled, callback is never invoked.
            koin.get<DeeplinkHandler>().handle(intent, callback)
        }
    }

    @JvmStatic
    fun getDeviceInfo(): AirbridgeDeviceInfo {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        instance.apply {
            // Callers always get a usable object, which is also why the device-alias methods need
            // no enabled check of their own.
            if (!isSdkEnabled) return AirbridgeDeviceInfoNullImpl()

            // A new wrapper over four Koin-resolved components is built on each call.
            return AirbridgeDeviceInfoImpl(
                koin.get<AdvertisingIdSource>(),
                koin.get<InstallReferrerSource>(),
                koin.get<AdvertisingIdProvider>(),
                koin.get<DeviceAliasStore>()
            )
        }
    }

    @JvmStatic
    fun impression(label: String) {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        instance.apply {
            // Same flow as click, but with no callback to skip.
            if (!isSdkEnabled) return

            AirbridgePlacement(
                koin.get<Context>(),
                koin.get<AirbridgeConfig>(),
                koin.get<PlacementTracker>(),
                koin.get<ClickTracker>(),
                koin.get<AdvertisingIdSource>(),
                koin.get<DeepLinkHandler>()
            ).impression(label, !isTrackingStarted)
        }
    }

    /**
     * Prepares the Airbridge instance with the Application and configuration of Airbridge.
     * Only the first call has an effect. Events are tracked only after [startTracking] has been called.
     */
    @JvmStatic
    fun init(application: Application, config: AirbridgeConfig) {
        // getAndSet returns the previous value, so only the first caller sees false; later calls,
        // even with a different config, are ignored.
        if (initialized.getAndSet(true)) return

        instance.init(application, config)
    }

    @JvmStatic
    fun isSDKEnabled(): Boolean {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        // Returns the instance flag directly, with no early return, so it works whether the SDK is
        // enabled or disabled.
        return instance.isSdkEnabled
    }

    /**
     * Registers the Push Notification Token.
     *
     * @param token The Push Notification Token.
     */
    @JvmStatic
    fun registerPushToken(token: String) {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        instance.apply {
            if (!isSdkEnabled) return

            koin.get<DeepLinkHandler>().registerPushToken(token)
        }
    }

    @JvmStatic
    fun removeDeviceAlias(key: String) {
        // Goes through getDeviceInfo for the initialization and enabled handling.
        return getDeviceInfo().removeDeviceAlias(key)
    }

    @JvmStatic
    fun setDeviceAlias(key: String, value: String) {
        return getDeviceInfo().setDeviceAlias(key, value)
    }

    /**
     * addJavascriptInterface needs API 17 to restrict JavaScript to annotated methods.
     */
    @SuppressLint("AddJavascriptInterface")
    @TargetApi(17)
    @JvmStatic
    fun setJavascriptInterface(webView: WebView, webviewProxyName: String) {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        instance.apply {
            if (!isSdkEnabled) return

            // The bridge is always registered under the fixed name AirbridgeNative;
            // webviewProxyName is only handed to the bridge and logged.
            webView.addJavascriptInterface(
                AirbridgeJavascriptInterface(
                    webviewProxyName,
                    koin.get<UserRepository>(),
                    koin.get<DeepLinkHandler>()
                ),
                "AirbridgeNative"
            )
            AirbridgeLogger.shared.info("Javascript interface has been injected (${webviewProxyName})")
        }
    }

    @Throws(IOException::class)
    @JvmStatic
    fun setSDKEnabled(isEnabled: Boolean) {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        // Each branch calls a public method that repeats the initialization check.
        when (isEnabled) {
            true -> enableSDK()
            else -> disableSDK()
        }
    }

    /**
     * Starts tracking. Events passed to [trackEvent] before this call are ignored.
     */
    @JvmStatic
    fun startTracking() {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        // After this, trackEvent stops dropping events, while click and impression pass a false
        // not-started flag.
        instance.startTracking()
    }

    @JvmStatic
    fun trackEvent(event: Event) {
        if (!isSdkInitialized) throw AirbridgeSDKNotInitializedException()

        instance.apply {
            // Because the disabled check runs first, a disabled SDK returns silently without the
            // not-started log line.
            if (!isSdkEnabled) return

            // Events sent before startTracking are logged and dropped here, not kept for later.
            if (!isTrackingStarted) {
                AirbridgeLogger.shared.info("The Event will be ignored because tracking is not started")
                return
            }

            // Events from the public API are sent with UNDEFINED origin and USER scope.
            koin.get<DeepLinkHandler>().trackEvent(
                EventOrigin.UNDEFINED,
                EventScope.USER,
                event
            )
        }
    }

    @JvmOverloads
    @JvmStatic
    fun trackEvent(
        category: StandardEventCategory,
        action: String? = null,
        label: String? = null,
        value: Number? = null,
        attributes: Map<String, Any>? = null,
        customAttributes: Map<String, Any>? = null
    ) {
        // Both convenience overloads build an Event and route it through trackEvent(Event), so
        // they share its checks.
        return trackEvent(Event(category, action, label, value, attributes, customAttributes))
    }

    @JvmOverloads
    @JvmStatic
    fun trackEvent(
        category: String,
        action: String? = null,
        label: String? = null,
        value: Number? = null,
        attributes: Map<String, Any>? = null,
        customAttributes: Map<String, Any>? = null
    ) {
        return trackEvent(Event(category, action, label, value, attributes, customAttributes))
    }

    /**
     * Yields null instead of throwing before init; the enabled state is not consulted.
     */
    internal val lifecycleIntegration: AirbridgeLifecycleIntegration?
        get() = if (isSdkInitialized) {
            instance.lifecycleIntegration
        } else {
            null
        }
}
