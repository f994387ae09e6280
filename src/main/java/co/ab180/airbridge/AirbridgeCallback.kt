/*
 * Delivers asynchronous results as success or failure followed by completion, or as a single
 * success function.
 */
package co.ab180.airbridge

interface AirbridgeCallback<T> {
    fun onSuccess(result: T)

    fun onFailure(throwable: Throwable)

    fun onComplete()
}

fun interface OnSuccess<T> {
    operator fun invoke(result: T)
}
