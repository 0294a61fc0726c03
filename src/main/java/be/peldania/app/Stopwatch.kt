/*
 * Logs wall-clock timings for ad hoc measurements. start() records a start time, and each tap()
 * logs the time since start and since the last tap. tap() also keeps a running mean of the tap
 * intervals. stop() takes one final tap, logs the totals and resets. All state lives in one shared
 * singleton without synchronization.
 */
package be.peldania.app

import android.util.Log

object Stopwatch {
    const val TAG = "Stopwatch"

    private var start: Long? = null
    private var tapCount = 0
    private var tapStart: Long? = null
    private var average: Long = 0

    fun start() {
        reset()

        start = System.currentTimeMillis()
        tapStart = start

        Log.d(TAG, "start")
    }

    fun prepareTap(message: String = "") {
        tapStart = System.currentTimeMillis()
    }

    fun tap(message: String = "") {
        // Both timestamps are only set by start(), so tapping before start() or after stop()
        // throws on the non-null assertion.
        val time = System.currentTimeMillis() - start!!
        val taptime = System.currentTimeMillis() - tapStart!!
        // Integer running mean: with an average of 100 over 2 taps and a new interval of 130, the
        // result is (200 + 130) / 3 = 110. Truncation happens at every step.
        average = ((average * tapCount) + taptime) / (++tapCount)

        Log.d(
            TAG,
            "tap: $message: tapped at $time ms, taptime = $taptime ms average of $average in $tapCount taps"
        )

        prepareTap("")
    }

    fun stop(message: String = "") {
        if (start == null) {
            return
        }
        // The final tap is counted in the average and tap count logged below.
        tap(message)

        val time = System.currentTimeMillis() - start!!
        Log.d(TAG, "-----")
        Log.d(TAG, "stop: $message: ended in $time ms")
        Log.d(TAG, "stop: $message: average of $average in $tapCount taps")
        Log.d(TAG, "-----")
        reset()
    }

    fun reset() {
        Log.d(TAG, "reset")
        start = null
        tapCount = 0
        tapStart = null
        average = 0
    }
}
