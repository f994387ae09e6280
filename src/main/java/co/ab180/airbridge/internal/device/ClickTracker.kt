/*
 * Gives a random session id that is made once per instance and returned unchanged.
 */
package co.ab180.airbridge.internal.device

import java.util.UUID

internal class ClickTracker {
    private val sessionId = UUID.randomUUID().toString()

    fun getSessionId() = sessionId
}
