package co.ab180.airbridge

/**
 * Holds the SDK's name, the server base that request paths are appended to, and an optional
 * lifecycle hook.
 */
class AirbridgeConfig @JvmOverloads constructor(
    val name: String,
    val serverUrl: String,
    val lifecycleIntegration: AirbridgeLifecycleIntegration? = null
)
