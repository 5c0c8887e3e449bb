package com.example.lhf.master.work.shock.singleton

import com.example.lhf.master.work.shock.util.VibratorUtil

/**
 * App-wide settings, written from its caller (ChatDetailActivity): the mode handed to
 * VibratorUtil.vibrate when a new message arrives.
 */
object Preference {
    var mVibrateMode: Int = VibratorUtil.INTERRUPT
}
