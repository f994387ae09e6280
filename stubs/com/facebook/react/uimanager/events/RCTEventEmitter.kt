// Stand-in for React Native, the host (see README): the members called.
package com.facebook.react.uimanager.events

import com.facebook.react.bridge.WritableMap

fun interface RCTEventEmitter {
    fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?)
}
