/*
 * Polls the player's current position at a fixed interval through a Handler runnable that reposts
 * itself, and passes each position to one listener between the start and stop calls.
 */
package app.annotations2

import android.os.Handler
import android.util.Log
import com.syvonex.player.sdk.SyvonexPlayerController

class TimeTracker(private val syvonexProcessor: SyvonexPlayerController, private val interval: Long) {

    private var listener: OnTimeChangeListener? = null
    @Volatile
    private var running: Boolean = false
    /**
     * Handler() binds to the Looper of the thread that builds it, so ticks and listener calls run
     * on that thread.
     */
    private val handler = Handler()
    private val ticker = object : Runnable {
        override fun run() {
            // Shares its lock with start and stop, so a tick cannot report or repost once stop has
            // cleared running.
            synchronized(this@TimeTracker) {
                if (running) {
                    listener?.onTimeChanged(syvonexProcessor.currentPosition.toLong())
                    handler.postDelayed(this, interval)
                }
            }
        }
    }

    fun setListener(onTimeChangeListener: OnTimeChangeListener) {
        listener = onTimeChangeListener
    }

    @Synchronized
    fun start() {
        if (running)
            stop()
        running = true
        Log.d("TimeTracker", "started at: ${System.currentTimeMillis()} time")
        handler.postDelayed(ticker, interval)
    }

    @Synchronized
    fun stop() {
        if (running) {
            handler.removeCallbacks(ticker)
            running = false
        }
    }

    interface OnTimeChangeListener {
        fun onTimeChanged(currTime: Long)
    }
}
