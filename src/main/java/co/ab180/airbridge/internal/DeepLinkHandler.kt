/*
 * Turns tracked events into JSON requests to /events and sends them in the background. The body is
 * built on the caller's thread from the event, the user repository, the device aliases and the
 * last registered push token. It is then queued on a single sender thread. A failed send is only
 * logged, so callers never see the error and the event is not retried. DeeplinkHandler answers
 * synchronously with the intent's data.
 */
package co.ab180.airbridge.internal

import android.content.Intent
import android.net.Uri
import co.ab180.airbridge.AirbridgeCallback
import co.ab180.airbridge.AirbridgeConfig
import co.ab180.airbridge.event.Event
import co.ab180.airbridge.internal.data.user.UserRepository
import co.ab180.airbridge.internal.event.model.EventOrigin
import co.ab180.airbridge.internal.event.model.EventScope
import co.ab180.airbridge.internal.http.post
import co.ab180.airbridge.internal.store.alias.DeviceAliasStore
import org.json.JSONObject
import java.util.concurrent.Executors

internal class DeepLinkHandler(
    private val config: AirbridgeConfig,
    private val userRepository: UserRepository,
    private val deviceAliasStore: DeviceAliasStore
) {
    // One thread, so that events reach the server in the order they were tracked.
    private val sender = Executors.newSingleThreadExecutor()

    /**
     * Volatile, because registerPushToken may run on another thread than trackEvent, and every
     * event must read the newest token.
     */
    @Volatile
    private var pushToken: String? = null

    fun trackEvent(origin: EventOrigin, scope: EventScope, event: Event) {
        val user = userRepository.run {
            mapOf("id" to id, "email" to email, "phone" to phone, "attributes" to attributes, "alias" to alias)
        }
        val body = JSONObject(
            mapOf(
                "category" to event.category, "action" to event.action, "label" to event.label, "value" to event.value,
                "customAttributes" to event.customAttributes, "semanticAttributes" to event.semanticAttributes,
                "origin" to origin.name, "scope" to scope.name, "user" to user,
                "deviceAlias" to deviceAliasStore.aliases, "pushToken" to pushToken
            )
        )
        // Sends run one at a time on the sender thread, so trackEvent returns before the request
        // is made.
        sender.execute {
            runCatching { config.post("/events", body) }
                .onFailure { AirbridgeLogger.shared.info("The Event could not be sent: $it") }
        }
    }

    /**
     * Clears only the user's fields, attributes and aliases; device aliases and the push token
     * stay.
     */
    fun expireUser() = userRepository.clear()

    fun registerPushToken(token: String) {
        pushToken = token
    }

    /**
     * For example, handle(link) tracks category "airbridge.deeplink.open" with the link as its
     * label.
     */
    fun handle(deepLink: String) =
        trackEvent(EventOrigin.UNDEFINED, EventScope.USER, Event("airbridge.deeplink.open", label = deepLink))
}

internal class DeeplinkHandler {
    /**
     * Reports the intent's data, which may be null, then completes on the caller's thread; it
     * never reports failure.
     */
    fun handle(intent: Intent, callback: AirbridgeCallback<Uri?>) {
        callback.onSuccess(intent.data)
        callback.onComplete()
    }
}
