/*
 * Records every open BaseActivity in a stack held in the companion object, so all AppManager
 * instances share one stack and one cached instance. Screens are pushed with addActivity and read
 * from the top by currentActivity and lastActivity. The finish methods call finish() on activities
 * and remove them from the stack. Until getAppManager or addActivity creates the stack, any other
 * method throws at the !! on null.
 */
package com.example.lhf.master.work.appConfig

import android.content.Context

import com.example.lhf.master.work.base.BaseActivity

import java.util.Stack

//Activity的管理，它并非Activity，其类似Java容器，将忠实记录Activity的行迹

class AppManager {
    val activityStack: Stack<BaseActivity>?
        get() = AppManager.activityStack

    @get:JvmName("appManagerProperty") val appManager: AppManager get() = getAppManager()
    /**
     * Lazily creates both the shared instance and the shared stack, then returns the same instance
     * on every later call.
     */
    fun getAppManager(): AppManager {
        if (instance == null) {
            instance = AppManager()
        }
        if (activityStack == null) {
            AppManager.activityStack = Stack()
        }
        return instance!!
    }

    fun addActivity(activity: BaseActivity) {
        if (activityStack == null) {
            AppManager.activityStack = Stack()
        }
        activityStack!!.add(activity)
    }

    fun currentActivity(): BaseActivity {
        return AppManager.activityStack!!.lastElement()
    }

    /**
     * Returns the entry just below the top, index size-2; with three entries it returns index 1,
     * and with fewer than two it throws.
     */
    fun lastActivity(): BaseActivity {
        return AppManager.activityStack!!.get(AppManager.activityStack!!.size - 1 - 1)
    }

    fun finishActivity() {
        val activity = AppManager.activityStack!!.lastElement()
        finishActivity(activity)
    }

    fun finishActivity(activity: BaseActivity?) {
        if (activity != null) {
            AppManager.activityStack!!.remove(activity)
            activity.finish()
        }
    }

    fun finishActivity(cls: Class<*>) {
        // iterate over a copy, finishActivity removes from the stack
        for (activity in AppManager.activityStack!!.toList()) {
            // Exact class match only, so an instance of a subclass of cls is left open.
            if (activity.javaClass == cls) {
                finishActivity(activity)
            }
        }
    }

    /**
     * Finishes from bottom to top, then empties the stack once instead of removing entries during
     * the loop.
     */
    fun finishAllActivity() {
        val size = AppManager.activityStack!!.size
        for (i in 0 until size) {
            if (AppManager.activityStack!!.get(i) != null) {
                AppManager.activityStack!!.get(i).finish()
            }
        }
        //清空管理器
        AppManager.activityStack!!.clear()
    }

    fun backToIndexActivity(index: Int) {
        // Finishes and removes everything above index; the i-- cancels the i++ after a removeAt,
        // because the next entry shifts down into slot i.
        var i = index + 1
        while (i < AppManager.activityStack!!.size) {
            if (AppManager.activityStack!!.get(i) != null) {
                AppManager.activityStack!!.get(i).finish()
                AppManager.activityStack!!.removeAt(i)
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

    fun removeActivity(activity: BaseActivity?) {
        if (activity != null) {
            AppManager.activityStack!!.remove(activity)
            activity.finish()
        }
    }

    /**
     * Returns the oldest matching activity, since iteration starts at the bottom, or null when
     * none matches.
     */
    fun getActivity(cls: Class<*>): BaseActivity? {
        for (activity in AppManager.activityStack!!) {
            if (activity.javaClass == cls) {
                return activity
            }
        }
        return null
    }

    companion object {
        //单例模式
        private var instance: AppManager? = null
        //定义一个Stack容器
        private var activityStack: Stack<BaseActivity>? = null
    }
}
