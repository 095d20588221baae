/*
 * Polls an EPG endpoint on a Handler loop and keeps the latest mapped result in epg. Construction
 * posts the first run. Each run starts a request and then reposts itself, so polling continues
 * until releaseEpgProvider removes the callback and cancels the pending call. A successful reply
 * replaces epg. An empty or failed reply leaves epg unchanged and calls the listener. The
 * no-argument Handler binds to the constructing thread's Looper, so that thread must have one.
 */
package ru.welsavia.channelone.tv1player.epg

import android.os.Handler
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.welsavia.channelone.tv1player.api.EpgApi
import ru.welsavia.channelone.tv1player.api.RetrofitSimpleClient
import ru.welsavia.channelone.tv1player.epg.mapper.EpgMapper
import ru.welsavia.channelone.tv1player.epg.model.Epg
import ru.welsavia.channelone.tv1player.epg.model.EpgResponse
import ru.welsavia.channelone.tv1player.epg.model.Program
import ru.welsavia.channelone.tv1player.util.Loggi

class EpgProvider(
    val url: String,
    private val epgApiListener: EpgApiListener
) {

    /**
     * Only the most recently started request is held here, and that is the one releaseEpgProvider
     * cancels.
     */
    private var activeCall: Call<EpgResponse>? = null

    /**
     * The accessors are synchronized, so any thread reading epg sees a complete reference.
     */
    @get:Synchronized @set:Synchronized
    var epg: Epg? = null

    private val handler = Handler()

    private val epgUpdateSchedule = object : Runnable {
        override fun run() {
            initEpg()
            // The next run is scheduled REFRESH_PERIOD after this one starts, whether or not the
            // request has finished.
            handler.postDelayed(this, REFRESH_PERIOD)
        }
    }

    init {
        handler.post(epgUpdateSchedule)
    }

    private fun initEpg() {
        // With an empty url no request is made, but the loop still reposts itself.
        if (url.isEmpty()) {
            return
        }

        val request = RetrofitSimpleClient.client.create(EpgApi::class.java).getEpg(url)
        activeCall = request
        request.enqueue(object : Callback<EpgResponse> {
            override fun onResponse(call: Call<EpgResponse>, response: Response<EpgResponse>) {
                Loggi.d("GET_EPG task completed")
                activeCall = null
                val epgResponse = response.body()

                if (response.isSuccessful && epgResponse?.programmes != null) {
                    // Takes the Date header in milliseconds, falling back to the device clock,
                    // then converts it to seconds. For example, 5000999 ms becomes 5000.
                    val timestamp = response.headers().getDate(DATE_HEADER_NAME)?.time ?: Date().time
                    epg = EpgMapper.map(epgResponse, timestamp / 1000)
                } else {
                    Loggi.w("Epg response is empty")
                    epgApiListener.onEpgApiError("Epg response is empty", url)
                }
            }

            override fun onFailure(call: Call<EpgResponse>, t: Throwable) {
                activeCall = null
                Loggi.w("Epg is unavailable", t)
                epgApiListener.onEpgApiError("Epg is unavailable", url)
            }
        })
    }

    fun getCurrentProgram(): Program {
        // Works on a copy of the current snapshot. A null epg yields currentTime 0 and the empty
        // program.
        val epg = epg?.copy()
        val currentTime = epg?.timestamp ?: 0L
        // Both bounds are strict. With timestamp 500, a 400–600 program matches but a 500–600 one
        // does not.
        return epg?.programs?.firstOrNull { it.period.startTime < currentTime && it.period.endTime > currentTime }
                ?: Program.emptyProgram()
    }

    fun releaseEpgProvider() {
        Loggi.d("Release epg provider")
        activeCall?.cancel()
        handler.removeCallbacks(epgUpdateSchedule)
    }

    companion object {
        private const val REFRESH_PERIOD = 10 * 1000L // every 10 second
        private const val DATE_HEADER_NAME = "date"
    }
}
