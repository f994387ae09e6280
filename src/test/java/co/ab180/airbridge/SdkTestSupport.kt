/*
 * Starts one local TrackingServer on first use, points the SDK at it, and waits for asynchronous
 * SDK answers while running Robolectric's main looper. await and eventsOf both rest on waitFor,
 * which throws IllegalStateException after ten seconds.
 */
package co.ab180.airbridge

import android.os.Looper
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import trackingserver.TrackingServer
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference

// A test class runs in its own JVM: one server, and one SDK.
val server by lazy { TrackingServer(0, Path.of("stubs/links.tsv")) }

/**
 * Port 0 lets the system pick a free port, which url() then reports.
 */
fun initAirbridge() = Airbridge.init(RuntimeEnvironment.getApplication(), AirbridgeConfig("bumpy", server.url()))

fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
    check(condition())
}

fun <T> await(call: (AirbridgeCallback<T>) -> Unit): Result<T> {
    val answer = AtomicReference<Result<T>>()
    call(object : AirbridgeCallback<T> {
        override fun onSuccess(result: T) = answer.set(Result.success(result))

        override fun onFailure(throwable: Throwable) = answer.set(Result.failure(throwable))

        override fun onComplete() {}
    })
    waitFor { answer.get() != null }
    return answer.get()
}

fun eventsOf(count: Int, action: () -> Unit): List<JSONObject> {
    val before = server.events.size
    action()
    // Returns every event that arrived after before, possibly more than count, so callers use
    // single() to reject extras.
    waitFor { server.events.size >= before + count }
    return server.events.drop(before).map(::JSONObject)
}
