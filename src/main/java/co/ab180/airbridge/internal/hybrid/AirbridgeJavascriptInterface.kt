/*
 * Lets page scripts in a WebView track events and replace the current user. These methods run on a
 * WebView background thread, which is why the repository uses concurrent maps.
 */
package co.ab180.airbridge.internal.hybrid

import android.webkit.JavascriptInterface
import co.ab180.airbridge.event.Event
import co.ab180.airbridge.internal.DeepLinkHandler
import co.ab180.airbridge.internal.data.user.UserRepository
import co.ab180.airbridge.internal.event.model.EventOrigin
import co.ab180.airbridge.internal.event.model.EventScope
import co.ab180.airbridge.internal.http.toMap
import org.json.JSONObject

// What a page's scripts reach under "AirbridgeNative", each call with JSON.
internal class AirbridgeJavascriptInterface(
    val webviewProxyName: String,
    private val userRepository: UserRepository,
    private val deepLinkHandler: DeepLinkHandler
) {
    @JavascriptInterface
    fun trackEvent(json: String) {
        // category is required, and a missing category throws JSONException back to the page
        // before anything is tracked. value is kept only if it is a JSON number.
        val event = JSONObject(json)
        deepLinkHandler.trackEvent(
            EventOrigin.UNDEFINED,
            EventScope.USER,
            Event(
                event.getString("category"),
                event.optString("action", null),
                event.optString("label", null),
                event.opt("value") as? Number,
                event.optJSONObject("customAttributes")?.toMap(),
                event.optJSONObject("semanticAttributes")?.toMap()
            )
        )
    }

    @JavascriptInterface
    fun setUser(json: String) {
        val user = JSONObject(json)
        // Replaces the whole user, so setting {"id":"a"} also leaves email and phone null and both
        // maps empty.
        userRepository.clear()
        userRepository.id = user.optString("id", null)
        userRepository.email = user.optString("email", null)
        userRepository.phone = user.optString("phone", null)
        user.optJSONObject("attributes")?.toMap()?.let { userRepository.attributes.putAll(it) }
        // Alias values become text, so {"k":5} stores "5".
        user.optJSONObject("alias")?.toMap()?.forEach { (key, value) -> userRepository.alias[key] = "$value" }
    }
}
