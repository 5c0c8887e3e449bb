package com.example.lhf.master.work.utils

import android.content.Context
import com.kaopiz.kprogresshud.KProgressHUD

/**
 * Small UI helpers.
 */
class UtilsManager {

    /**
     * Shows a progress HUD on context and returns it; the caller dismisses it.
     */
    fun showHud(context: Context): KProgressHUD {
        return KProgressHUD.create(context).show()
    }
}
