package com.example.lhf.master.work.shock.util

import android.os.Vibrator

/**
 * Vibration for new chat messages, written from its caller (ChatDetailActivity): vibrate(mode)
 * plays mPattern once for INTERRUPT, and stopVibrate() stops it.
 */
class VibratorUtil(private val vibrator: Vibrator) {

    fun vibrate(mode: Int) {
        if (mode == INTERRUPT) {
            // -1: play the pattern once, no repeat.
            vibrator.vibrate(mPattern, -1)
        }
    }

    fun stopVibrate() {
        vibrator.cancel()
    }

    companion object {
        const val INTERRUPT = 1

        /**
         * Shared by every user: wait, vibrate, pause (ms).
         */
        var mPattern = longArrayOf(0, 256, 256)
    }
}
