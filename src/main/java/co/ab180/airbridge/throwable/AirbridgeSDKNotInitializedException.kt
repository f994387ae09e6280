package co.ab180.airbridge.throwable

/**
 * An IllegalStateException whose message tells callers to initialise the SDK first.
 */
class AirbridgeSDKNotInitializedException :
    IllegalStateException("Airbridge is not initialized: call Airbridge.init first")
