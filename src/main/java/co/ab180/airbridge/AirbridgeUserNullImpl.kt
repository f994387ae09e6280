/*
 * Stands in for a user whose changes are discarded: id, email and phone are kept as plain
 * properties, every alias and attribute setter or remover does nothing, and both map getters build
 * a new empty LinkedHashMap on each read, so nothing written through this object can be read back.
 */
package co.ab180.airbridge

import java.util.LinkedHashMap

internal class AirbridgeUserNullImpl(
    override var id: String? = null,
    override var email: String? = null,
    override var phone: String? = null
) : AirbridgeUser {
    override val attributes: Map<String, Any>
        get() = LinkedHashMap()
    override val alias: Map<String, String>
        get() = LinkedHashMap()

    override fun setAlias(key: String, value: String) {}

    override fun removeAlias(key: String) {}

    override fun clearAlias() {}

    override fun setAttribute(key: String, value: String) {}

    override fun setAttribute(key: String, value: Boolean) {}

    override fun setAttribute(key: String, value: Int) {}

    override fun setAttribute(key: String, value: Long) {}

    override fun setAttribute(key: String, value: Float) {}

    override fun removeAttribute(key: String) {}

    override fun clearAttributes() {}
}
