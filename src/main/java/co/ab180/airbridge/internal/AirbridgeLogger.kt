/*
 * Writes info messages to the platform log under one fixed tag, through a single shared instance.
 */
package co.ab180.airbridge.internal

import android.util.Log

internal class AirbridgeLogger {
    fun info(message: String) {
        Log.i("Airbridge", message)
    }

    companion object {
        val shared = AirbridgeLogger()
    }
}
