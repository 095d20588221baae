/*
 * Turns Retrofit's callback-based enqueue into a suspending call that returns the response body.
 */
package ru.welsavia.channelone.tv1player.util

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * For await coroutine instead of enqueue
 *
 * @return Coroutine result
 */
suspend fun <T: Any> Call<T>.await(): T {
    return suspendCoroutine { continuation ->
        enqueue(object: Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                // Only a 2xx response with a non-null body resumes with a value. A null body or a
                // non-2xx status throws at the await site, and transport failures rethrow their
                // own Throwable.
                if (response.isSuccessful) {
                    response.body()?.let { continuation.resume(it) }
                            ?: continuation.resumeWithException(Exception("Empty data"))
                } else {
                    continuation.resumeWithException(Exception("Response is not successful"))
                }
            }
            override fun onFailure(call: Call<T>, t: Throwable) {
                continuation.resumeWithException(t)
            }
        })
    }
}
