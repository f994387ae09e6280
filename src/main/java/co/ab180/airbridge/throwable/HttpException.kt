package co.ab180.airbridge.throwable

/**
 * A public error carrying an HTTP status together with a message and a cause.
 */
class HttpException(val status: Int, message: String?, cause: Throwable?) : Exception(message, cause)
