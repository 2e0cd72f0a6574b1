/*
 * Wraps Android's CountDownTimer as a countdown that reports Tick with the milliseconds left every
 * interval and Finish at the end. counter creates a Counter and starts it in a single call.
 */
package com.zalrodor.provider.core.utils

import android.os.CountDownTimer

fun counter(remaining: Long, interval: Long = Counter.UNIT_SEC, action: (Counter.CounterState) -> Unit) =
    Counter().also {
        it.start(remaining, interval, action)
    }

class Counter {
    private var timer: CountDownTimer? = null

    fun stop() {
        timer?.cancel()
    }

    fun start(remaining: Long, interval: Long = UNIT_SEC, action: (CounterState) -> Unit) {
        // Each Counter runs one timer: later calls return early, even after stop.
        if (this.timer != null)
            return

        this.timer = object : CountDownTimer(remaining, interval) {
            override fun onFinish() {
                action(CounterState.Finish)
            }

            override fun onTick(millisUntilFinished: Long) {
                action(CounterState.Tick(millisUntilFinished))
            }
        }
        this.timer?.start()
    }

    /**
     * value holds the remaining milliseconds for Tick and null for Finish.
     */
    sealed class CounterState(val value: Long?) {
        class Tick(value: Long) : CounterState(value)
        object Finish : CounterState(null)
    }

    companion object {
        const val UNIT_SEC = 1000L
    }
}
