package co.ab180.airbridge.internal.event.model

/**
 * Tags where an event came from; every event in the shown code uses UNDEFINED.
 */
internal enum class EventOrigin {
    UNDEFINED
}
