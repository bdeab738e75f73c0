/*
 * Measures how long playback stays in each SDK stream type. start marks the mode and schedules a
 * repeating tick on the handler; each tick adds one full interval to that mode and notifies the
 * listener. stop adds the partial interval since the last tick and cancels the ticks. The public
 * mutators and the tick share the tracker's monitor, so timing state changes under one lock.
 */
package analytics

import android.os.Handler
import android.util.Log
import com.syvonex.player.sdk.StreamType
import java.util.concurrent.TimeUnit

class TimeTracker @JvmOverloads constructor(
        private val intervalMillis: Long,
        private val handler: Handler = Handler()) {
    interface TimeChangedListener {
        fun onTimeChanged(mode: StreamType, time: Long)
    }

    private val startTimes = HashMap<StreamType, Long>()
    /**
     * Filled with zero for every mode in init, so reads only miss for a null mode.
     */
    private val accumulatedTimes = HashMap<StreamType, Long>() //updating in millis in each tick
    /**
     * Set only by start; stop and the tick read it only while running, which start sets first.
     */
    private lateinit var currentMode: StreamType
    @Volatile
    private var running = false
    private var listener : TimeChangedListener? = null

    init {
        StreamType.values().forEach { type ->
            accumulatedTimes[type] = 0L
            startTimes[type] = 0L
        }
    }

    private val tickRunnable = object: Runnable {
        override fun run() {
            synchronized(this@TimeTracker) {
                if(!running)
                    return
                // E.g. interval 1000 ms with three ticks gives 3000 ms; the restamped start time
                // lets stop add only the remainder.
                accumulatedTimes[currentMode]?.let { accumulatedTimes[currentMode] = it + intervalMillis }
                startTimes[currentMode] = System.currentTimeMillis()

                listener?.onTimeChanged(currentMode, getElapsedMillis(currentMode))
            }

            // Reposts outside the lock; once running is false the next run returns before this
            // point, ending the loop.
            handler.postDelayed(this, intervalMillis)
        }
    }

    fun getElapsedSeconds(mode: StreamType?): Long {
        // Truncates, so 1999 ms reads as 1 s; the -1 miss becomes 0.
        return TimeUnit.MILLISECONDS.toSeconds(getElapsedMillis(mode))
    }

    fun getElapsedMillis(mode: StreamType?): Long {
        // Returns -1 only for a null mode.
        return accumulatedTimes[mode] ?: -1
    }

    @Synchronized
    fun reset() {
        // Stops first so no tick adds time after the zeroing; start times are left for the next
        // start to overwrite.
        stop()

        StreamType.values().forEach { type ->
            accumulatedTimes[type] = 0L
        }
    }

    fun setTimeChangedListener(listener: TimeChangedListener) {
        this.listener = listener
    }

    @Synchronized
    fun start(mode: StreamType) {
        if(running) {
            // Restarting folds time so far into the previous mode before switching.
            stop()
        }

        running = true

        val startTime = System.currentTimeMillis()
        Log.d("TimeTracker", "start:$mode. startTime:$startTime")

        StreamType.values().forEach { type ->
            startTimes[type] = startTime
        }

        currentMode = mode
        handler.postDelayed(tickRunnable, intervalMillis)
    }

    @Synchronized
    fun stop() {
        if (running) {
            startTimes[currentMode]?.let { lastTime ->

                val currentTime = System.currentTimeMillis()
                Log.d("TimeTracker", "stop: lastTime:$lastTime. currentTime:$currentTime")

                // E.g. a tick stamps 5000 and stop runs at 5400: 400 ms is added and the start
                // time cleared to 0.
                if(lastTime > 0) {
                    val delta = currentTime - lastTime
                    startTimes[currentMode] = 0L
                    var value = accumulatedTimes[currentMode]
                    if (value != null)
                        value += delta
                    else
                        value = delta

                    Log.d("TimeTracker", "stop: delta:$delta. value:$value")

                    accumulatedTimes[currentMode] = value
                }
            }
            handler.removeCallbacks(tickRunnable)
            running = false
        }
    }
}
