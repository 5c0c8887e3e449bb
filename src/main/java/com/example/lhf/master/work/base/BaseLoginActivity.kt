/*
 * Adds a white status bar to BaseActivity and registers each instance with the manager from
 * AppLoginManager: addActivity in onCreate and finishActivity in onDestroy, each after
 * BaseActivity's own step has run.
 */
package com.example.lhf.master.work.base

import android.os.Bundle
import android.support.v4.content.ContextCompat

import com.example.lhf.master.work.R
import com.example.lhf.master.work.appConfig.AppLoginManager
import com.githang.statusbar.StatusBarCompat

abstract class BaseLoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.color_white),true)
        AppLoginManager().getAppManager().addActivity(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLoginManager().getAppManager().finishActivity(this)
    }
}
