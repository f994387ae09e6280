/*
 * Checks the SDK from an uninitialized start: every public call made before init throws
 * AirbridgeSDKNotInitializedException, a second init keeps the first one's state, and events
 * tracked before startTracking never reach the tracking server.
 */
package co.ab180.airbridge

import android.content.Intent
import android.webkit.WebView
import co.ab180.airbridge.event.Event
import co.ab180.airbridge.throwable.AirbridgeSDKNotInitializedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AirbridgeInitTest {
    @Test
    fun callsBeforeInitThrowOnlyTheFirstInitCountsAndTrackingWaitsForStart() {
        val app = RuntimeEnvironment.getApplication()
        // Needs Airbridge to be uninitialized when this runs. await calls its lambda
        // synchronously, so getDeeplink's throw escapes before await starts waiting.
        listOf(
            Airbridge::startTracking, Airbridge::isSDKEnabled, Airbridge::enableSDK, Airbridge::disableSDK,
            Airbridge::getCurrentUser, Airbridge::expireUser, Airbridge::getDeviceInfo,
            { Airbridge.setSDKEnabled(true) }, { Airbridge.trackEvent(Event("c")) }, { Airbridge.click("link") },
            { Airbridge.impression("link") }, { Airbridge.registerPushToken("t") },
            { Airbridge.fetchAirbridgeGeneratedUUID {} }, { await { Airbridge.getDeeplink(Intent(), it) } },
            { Airbridge.setJavascriptInterface(WebView(app), "web") }
        ).forEach { call -> assertThrows(AirbridgeSDKNotInitializedException::class.java) { call() } }

        initAirbridge()
        Airbridge.getCurrentUser().id = "first"
        // This init uses a different app name and server. The user's id surviving it shows that it
        // changed nothing.
        Airbridge.init(app, AirbridgeConfig("second", "http://unused.invalid"))
        assertEquals("first", Airbridge.getCurrentUser().id)
        val events = eventsOf(1) {
            Airbridge.trackEvent("before.start")
            Airbridge.startTracking()
            Airbridge.trackEvent("after.start")
        }
        // single() also fails if "before.start" reached the server, since eventsOf returns every
        // event that arrived after it began.
        assertEquals("after.start", events.single().getString("category"))
    }
}
