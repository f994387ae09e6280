/*
 * Runs the initialized SDK against the local TrackingServer and checks what reaches it: clicks and
 * impressions, event payloads, the user, device info, install referrers and the WebView bridge.
 * All tests share one SDK, and setUp only restarts tracking and expires the user. So the enabled
 * flag, device aliases, push token and stub answers that a test leaves behind carry into the tests
 * after it in name order.
 */
package co.ab180.airbridge

import android.content.*
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import co.ab180.airbridge.event.Event
import co.ab180.airbridge.event.StandardEventCategory
import co.ab180.airbridge.internal.hybrid.AirbridgeJavascriptInterface
import co.ab180.airbridge.throwable.HttpException
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService
import com.huawei.hms.ads.installreferrer.api.InstallReferrerClient
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.google.android.gms.ads.identifier.AdvertisingIdClient as GoogleIdClient
import com.huawei.hms.ads.identifier.AdvertisingIdClient as HuaweiIdClient

// Click first: the SDK keeps the first test's application, with which it opens links.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class AirbridgeTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // A repeated init keeps the first one's state (see AirbridgeInitTest), so this init
        // matters for the first test alone. expireUser clears the previous test's user.
        initAirbridge()
        Airbridge.startTracking()
        Airbridge.expireUser()
    }

    @Test
    fun clickOpensTheLinkRecordsOwnDeepLinksAndIsAttributed() {
        // Wraps click's callback answer in a Result, so that both its Boolean and an HttpException
        // can be asserted.
        fun click(link: String) = await { Airbridge.click("https://links.bumpy.app/$link", it) }
        fun opened() = shadowOf(app).nextStartedActivity?.dataString
        val info = Airbridge.getDeviceInfo()
        // No non-view track has been sent yet, so the server's /attribution answers "{}", which
        // the test expects as an empty map.
        assertEquals(emptyMap<String, String>(), runBlocking { info.getAttributionResult() })
        // A click on an own tracking link is expected to record one deep-link-open event, carrying
        // the deep link that the server's /track answered.
        val recorded = eventsOf(1) { assertEquals(Result.success(true), click("promo")) }.single()
        assertEquals("bumpy://promo?id=7", opened())
        assertEquals("airbridge.deeplink.open bumpy://promo?id=7", "${recorded["category"]} ${recorded["label"]}")
        // That /track was not a view, so the server stored the row's trackingLink and deepLink
        // under this device's UUID.
        assertEquals(
            mapOf("trackingLink" to "https://links.bumpy.app/promo", "deepLink" to "bumpy://promo?id=7"),
            await { info.getAttributionResult(it) }.getOrThrow()
        )
        // single() fails if any of these clicks recorded an event besides "next".
        val afterOthers = eventsOf(1) {
            assertEquals(Result.success(true), click("web"))
            assertEquals("https://bumpy.app/web", opened())
            assertEquals(Result.success(false), click("dead"))
            assertEquals(Result.success(true), click("partner"))
            Airbridge.trackEvent("next")
        }
        assertEquals("next", afterOthers.single().getString("category"))
        // "unknown" is no row in the links file, so /track finds no link and the server sends 404.
        // click passes this on as an HttpException.
        assertEquals(404, (click("unknown").exceptionOrNull() as HttpException).status)
    }

    @Test
    fun disabledSdkAnswersQuietlyUntilEnabled() {
        // The enableSDK inside eventsOf must run, because the tests after this one share the SDK
        // and need it enabled.
        Airbridge.setSDKEnabled(false)
        assertFalse(Airbridge.isSDKEnabled())
        assertTrue(Airbridge.getCurrentUser() is AirbridgeUserNullImpl)
        assertTrue(Airbridge.getDeviceInfo() is AirbridgeDeviceInfoNullImpl)
        assertFalse(Airbridge.fetchAirbridgeGeneratedUUID { fail() })
        // Only "enabled" may arrive: an event tracked while the SDK is disabled is dropped, not
        // queued.
        val events = eventsOf(1) {
            Airbridge.trackEvent("while.disabled")
            Airbridge.enableSDK()
            Airbridge.trackEvent("enabled")
        }
        assertEquals("enabled", events.single().getString("category"))
    }

    @Test
    fun eventsCarryTheirFieldsUserDeviceAliasAndPushToken() {
        // Aliases are read when each event is tracked, so the three events show them before "a" is
        // removed, after it is removed, and after clearing.
        Airbridge.getCurrentUser().setAlias("crm", "c-1")
        Airbridge.setDeviceAlias("a", "1")
        Airbridge.setDeviceAlias("b", "2")
        Airbridge.registerPushToken("push-1")
        val events = eventsOf(3) {
            Airbridge.trackEvent(
                Event(StandardEventCategory.ADD_TO_CART, "cart", "shoes", 9.5, mapOf("size" to 42), mapOf("tax" to 1))
            )
            Airbridge.removeDeviceAlias("a")
            Airbridge.trackEvent(StandardEventCategory.SIGN_IN)
            Airbridge.clearDeviceAlias()
            Airbridge.trackEvent("custom.category", value = 2)
        }
        // The payload is compared as text, so the key order the SDK writes is part of the
        // expectation. Android's org.json keeps keys in insertion order.
        assertEquals(
            """{"category":"airbridge.ecommerce.product.addedToCart","action":"cart","label":"shoes","value":9.5,""" +
                """"customAttributes":{"size":42},"semanticAttributes":{"tax":1},"origin":"UNDEFINED",""" +
                """"scope":"USER","user":{"id":null,"email":null,"phone":null,"attributes":{},"alias":{"crm":"c-1"}},""" +
                """"deviceAlias":{"a":"1","b":"2"},"pushToken":"push-1"}""",
            "${events[0]}"
        )
        assertEquals("""airbridge.user.signin {"b":"2"}""", "${events[1]["category"]} ${events[1]["deviceAlias"]}")
        assertEquals("custom.category 2 {}", events[2].run { "${get("category")} ${get("value")} ${get("deviceAlias")}" })
    }

    @Test
    fun currentUserHoldsWhatIsSetUntilExpired() {
        Airbridge.getCurrentUser().apply {
            id = "user-2"
            phone = "010-2"
            setAttribute("age", 30)
            setAlias("crm", "c-2")
        }
        val user = Airbridge.getCurrentUser()
        assertEquals(listOf("user-2", null, "010-2", mapOf("age" to 30), mapOf("crm" to "c-2")),
            listOf(user.id, user.email, user.phone, user.attributes, user.alias))
        Airbridge.expireUser()
        // user is the object read before expireUser, so the user is expected to be cleared in
        // place, not replaced.
        assertEquals(listOf(null, null, emptyMap<String, Any>()), listOf(user.id, user.phone, user.alias))
    }

    @Test
    fun getDeeplinkAnswersTheIntentsDeepLink() {
        val uri = Uri.parse("bumpy://boost/3")
        assertEquals(uri, await { Airbridge.getDeeplink(Intent(Intent.ACTION_VIEW, uri), it) }.getOrThrow())
        assertNull(await { Airbridge.getDeeplink(Intent(), it) }.getOrThrow())
    }

    @Test
    fun impressionRecordsAViewWithGooglesIdUnlessLimitedElseHuaweis() {
        // Google's id is limited, so the view must carry Huawei's id.
        GoogleIdClient.info = GoogleIdClient.Info("google-id", true)
        HuaweiIdClient.info = HuaweiIdClient.Info("huawei-id", false)
        // Impressions post a track, not an event, so the tracks list is watched. A view stores no
        // attribution on the server.
        val before = server.tracks.size
        Airbridge.impression("https://links.bumpy.app/web")
        waitFor { server.tracks.size > before }
        val view = JSONObject(server.tracks.last())
        assertEquals("view huawei-id", "${view["eventCategory"]} ${view["advertisingId"]}")
        // The stubs' answers are static and outlive the test, and uuidsAndAdvertisingIds expects
        // no Google id at its start.
        GoogleIdClient.info = null
        HuaweiIdClient.info = null
    }

    @Test
    fun uuidsAndAdvertisingIdsComeFromTheDevice() {
        val info = Airbridge.getDeviceInfo()
        val generated = info.getAirbridgeGeneratedUUID()
        assertTrue(Airbridge.fetchAirbridgeGeneratedUUID { assertEquals(generated, it) })
        assertEquals(generated, await { info.getUUID(it) }.getOrThrow())
        // The Google stub throws IOException while info is null. The SDK is expected to answer an
        // empty, unlimited id instead.
        assertEquals(AdvertisingIdInfo("", false), runBlocking { info.getGoogleAdvertisingIdInfo() })
        GoogleIdClient.info = GoogleIdClient.Info("google-id", false)
        // An unlimited Google id now replaces the generated UUID.
        assertEquals("google-id", runBlocking { info.getUUID() })
        assertEquals(AdvertisingIdInfo("google-id", false), await { info.getGoogleAdvertisingIdInfo(it) }.getOrThrow())
        GoogleIdClient.info = null
    }

    @Test
    fun installReferrersComeFromTheStoreOrAreNull() {
        val info = Airbridge.getDeviceInfo()
        // No Play Store package is installed yet and the Huawei stub's referrer is null, so both
        // lookups succeed with null.
        assertNull(await { info.getGoogleInstallReferrerDetails(it) }.getOrThrow())
        assertNull(runBlocking { info.getHuaweiInstallReferrerDetails() })
        val details = Bundle().apply {
            putString("install_referrer", "utm_source=bumpy")
            putLong("referrer_click_timestamp_seconds", 11)
            putLong("install_begin_timestamp_seconds", 22)
        }
        InstallReferrerClient.referrer = details
        // The Play Store:
        val service =
            ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService")
        // Makes the package manager list the Play Store and resolve its referrer service's bind
        // action, so the SDK has a service to bind.
        shadowOf(app.packageManager).apply {
            @Suppress("DEPRECATION")
            installPackage(PackageInfo().apply { packageName = service.packageName; versionCode = 80837300 })
            addServiceIfNotPresent(service)
            addIntentFilterForService(service, IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"))
        }
        // Binding that component hands the SDK this binder, whose override returns details for
        // every request.
        shadowOf(app).setComponentNameAndServiceForBindService(service, object : IGetInstallReferrerService.Stub() {
            override fun c(bundle: Bundle) = details
        })
        val expected = ReferrerDetails("utm_source=bumpy", 11, 22)
        assertEquals(expected, await { info.getGoogleInstallReferrerDetails(it) }.getOrThrow())
        assertEquals(expected, await { info.getHuaweiInstallReferrerDetails(it) }.getOrThrow())
    }

    @Test
    fun pageScriptsSetTheUserAndTrackEventsUnlessDisabled() {
        val webView = WebView(app)
        Airbridge.setJavascriptInterface(webView, "web")
        // The SDK is expected to register its bridge as "AirbridgeNative". The test calls the
        // bridge's methods directly, as a page's script would.
        val page = shadowOf(webView).getJavascriptInterface("AirbridgeNative") as AirbridgeJavascriptInterface
        val event = eventsOf(1) {
            page.setUser("""{"id":"web-1","alias":{"crm":"w"}}""")
            page.trackEvent("""{"category":"web.view","value":3,"customAttributes":{"tab":"boosts"}}""")
        }.single()
        assertEquals(
            """web.view 3 {"tab":"boosts"} {"id":"web-1","email":null,"phone":null,"attributes":{},"alias":{"crm":"w"}}""",
            "${event["category"]} ${event["value"]} ${event["customAttributes"]} ${event["user"]}"
        )

        Airbridge.disableSDK()
        val disabledView = WebView(app)
        Airbridge.setJavascriptInterface(disabledView, "web")
        // While the SDK is disabled, setJavascriptInterface registers nothing. The next line
        // re-enables the SDK for the tests that follow.
        assertNull(shadowOf(disabledView).getJavascriptInterface("AirbridgeNative"))
        Airbridge.enableSDK()
    }
}
