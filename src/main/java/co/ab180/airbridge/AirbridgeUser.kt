package co.ab180.airbridge

/**
 * The user's identity fields, a map of typed attributes and a map of string aliases. The
 * setAttribute overloads limit values to strings, booleans, ints, longs and floats.
 */
interface AirbridgeUser {
    var id: String?
    var email: String?
    var phone: String?
    val attributes: Map<String, Any>
    val alias: Map<String, String>

    fun setAlias(key: String, value: String)

    fun removeAlias(key: String)

    fun clearAlias()

    fun setAttribute(key: String, value: String)

    fun setAttribute(key: String, value: Boolean)

    fun setAttribute(key: String, value: Int)

    fun setAttribute(key: String, value: Long)

    fun setAttribute(key: String, value: Float)

    fun removeAttribute(key: String)

    fun clearAttributes()
}
