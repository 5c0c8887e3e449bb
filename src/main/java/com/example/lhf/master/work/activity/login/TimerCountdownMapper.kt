/*
 * Turns elapsed ticks into seconds left: count minus elapsed, e.g. 99 − 0 = 99.
 */
package com.example.lhf.master.work.activity.login

import io.reactivex.functions.Function

class TimerCountdownMapper(private val count: Long) : Function<Long, Long> {
    override fun apply(elapsed: Long): Long {
        return count - elapsed
    }
}
