/*
 * Keeps a stack of open login-flow activities in the companion object, so every AppLoginManager
 * instance shares one stack and one cached instance. addActivity pushes, currentActivity reads the
 * top, and the finish methods call finish() and drop entries. The stack is created only by
 * getAppManager or addActivity; other methods called before either throws at the !! on the null
 * stack.
 */
package com.example.lhf.master.work.appConfig

import android.content.Context

import com.example.lhf.master.work.base.BaseLoginActivity

import java.util.Stack

class AppLoginManager {
    val activityStack: Stack<BaseLoginActivity>?
        get() = AppLoginManager.activityStack

    @get:JvmName("appManagerProperty") val appManager: AppLoginManager get() = getAppManager()
    /**
     * Creates the shared instance and the shared stack on first call and returns that same
     * instance afterwards; it is an instance method, so a caller needs an AppLoginManager object
     * to reach it.
     */
    fun getAppManager(): AppLoginManager {
        if (instance == null) {
            instance = AppLoginManager()
        }
        if (activityStack == null) {
            AppLoginManager.activityStack = Stack()
        }
        return instance!!
    }

    fun addActivity(activity: BaseLoginActivity) {
        if (activityStack == null) {
            AppLoginManager.activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    /**
     * Returns the most recently added activity; on an empty stack lastElement throws
     * NoSuchElementException.
     */
    fun currentActivity(): BaseLoginActivity {
        return AppLoginManager.activityStack!!.lastElement()
    }

    fun finishActivity() {
        val activity = AppLoginManager.activityStack!!.lastElement()
        finishActivity(activity)
    }

    fun finishActivity(activity: BaseLoginActivity?) {
        if (activity != null) {
            AppLoginManager.activityStack!!.remove(activity)
            activity.finish()
        }
    }

    fun finishActivity(cls: Class<*>) {
        // iterate over a copy, finishActivity removes from the stack
        for (activity in AppLoginManager.activityStack!!.toList()) {
            if (activity.javaClass == cls) {
                finishActivity(activity)
            }
        }
    }

    fun finishAllActivity() {
        val size = AppLoginManager.activityStack!!.size
        for (i in 0 until size) {
            if (AppLoginManager.activityStack!!.get(i) != null) {
                AppLoginManager.activityStack!!.get(i).finish()
            }
        }
        AppLoginManager.activityStack!!.clear()
    }

    /**
     * Keeps entries 0 to index and finishes the rest; with five entries and index 1, entries 2, 3
     * and 4 are finished and removed, leaving two.
     */
    fun backToIndexActivity(index: Int) {
        var i = index + 1
        while (i < AppLoginManager.activityStack!!.size) {
            if (AppLoginManager.activityStack!!.get(i) != null) {
                AppLoginManager.activityStack!!.get(i).finish()
                AppLoginManager.activityStack!!.removeAt(i)
                // Cancels the following i++ because removeAt shifts the next entry down into slot
                // i.
                i--
            }
            i++
        }
    }

    fun AppExit(context: Context) {
        try {
            finishAllActivity()
            System.exit(0)
            android.os.Process.killProcess(android.os.Process.myPid())
        } catch (e: Exception) {
        }

    }

    fun removeActivity(activity: BaseLoginActivity?) {
        if (activity != null) {
            AppLoginManager.activityStack!!.remove(activity)
            activity.finish()
        }
    }

    /**
     * Scans from the bottom of the stack, so the oldest exact-class match is returned, or null
     * when none matches.
     */
    fun getActivity(cls: Class<*>): BaseLoginActivity? {
        for (activity in AppLoginManager.activityStack!!) {
            if (activity.javaClass == cls) {
                return activity
            }
        }
        return null
    }

    companion object {
        private var instance: AppLoginManager? = null
        private var activityStack: Stack<BaseLoginActivity>? = null
    }
}
