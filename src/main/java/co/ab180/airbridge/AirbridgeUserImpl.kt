package co.ab180.airbridge

import co.ab180.airbridge.internal.data.user.UserRepository

/**
 * Exposes a user repository as the public user API; every member delegates to it, so each change
 * reaches the repository directly.
 */
internal class AirbridgeUserImpl(repository: UserRepository) : AirbridgeUser by repository
