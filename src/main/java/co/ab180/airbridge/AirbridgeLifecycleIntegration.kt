package co.ab180.airbridge

/**
 * A hook type with no members; the config may hold one, and the instance exposes it.
 */
interface AirbridgeLifecycleIntegration
