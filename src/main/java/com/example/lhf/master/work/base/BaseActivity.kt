/*
 * Base for the app's activities. In onCreate it locks the screen to portrait, records the display
 * size and starts the push agent. It also offers helpers for blank-input checks, the soft keyboard
 * and runtime permissions. Each check method returns true when the permission is already held;
 * otherwise it starts an EasyPermissions request and returns false. The answer arrives later
 * through onRequestPermissionsResult, which hands it to onPermissionsGranted or
 * onPermissionsDenied. A permanent denial opens the app settings screen, and returning from it
 * lands in onActivityResult.
 */
package com.example.lhf.master.work.base

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.support.annotation.NonNull
import android.support.annotation.RequiresApi
import android.util.DisplayMetrics
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import com.example.lhf.master.work.MyApplication
import com.example.lhf.master.work.MyApplication.Companion.context
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.umeng.message.PushAgent

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.EasyPermissions.hasPermissions

abstract class BaseActivity : RxAppCompatActivity(), EasyPermissions.PermissionCallbacks{

    /**
     * The getter is renamed on the JVM so it does not clash with the explicit getScreenWidth
     * below. Kotlin code reads screenWidth, Java calls screenWidthPx() or getScreenWidth(), and
     * all of them return the same field. Both sizes are in pixels, are set once in onCreate and
     * are zero before it.
     */
    @get:JvmName("screenWidthPx") var screenWidth:Int = 0
    fun getScreenWidth(): Int = screenWidth
    var screenHeight:Int = 0

    /**
     * False from onCreate until onDestroy sets it to true after super.onDestroy, so subclasses can
     * tell whether the activity has already been destroyed.
     */
    protected var isDestroy = false
    /**
     * One code for every check method, so the permission callbacks cannot tell the requests apart
     * by requestCode; only the perms list shows which permissions were asked.
     */
    val PERMISSION_REQUEST_CODE = 1000

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isDestroy = false
        //禁止横屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The default display's metrics are read once here; a later size change does not update
        // screenWidth or screenHeight.
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        // context here is the one imported from MyApplication's companion, not this activity.
        PushAgent.getInstance(context).onAppStart()
    }

    //检查EditText是否为空并Toast提示
    protected fun checkBlank(editText: EditText, message: String):String? {
        // Blank means empty or whitespace only: "" and "  " show the message and return null,
        // while " ab " is returned as is, without trimming.
        val text = editText.text.toString()
        if (text.isNullOrBlank()) {
            Toast.makeText(this@BaseActivity, message, Toast.LENGTH_SHORT).show()
            return null
        }else{
            return text
        }
    }

    /**
     * 弹出输入法键盘
     * @param mEditText  输入框
     * @param mContext    上下文
     */
    fun openKeyboard(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(mEditText, InputMethodManager.RESULT_SHOWN)
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
    }

    /**
     * 关闭输入法键盘
     * @param mEditText  输入框
     * @param mContext    上下文
     */
    fun closeKeyboard(mEditText: EditText, mContext: Context) {
        val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // If the EditText is not attached to a window, its token is null and no keyboard is
        // hidden.
        imm.hideSoftInputFromWindow(mEditText.windowToken, 0)
    }


    override fun onDestroy() {
        super.onDestroy()
        // The watcher from MyApplication may be null, in which case nothing is watched; the
        // activity is handed over only after super.onDestroy has run.
        val refWatcher = MyApplication.getRefWatcher(this)
        refWatcher?.watch(this)
        isDestroy = true
    }

    /**
     *   检测存储权限
     */
    fun checkStoragePermission(): Boolean {
        if (!hasPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            EasyPermissions.requestPermissions(
                    this,
                    "应用程序需要访问您的内部存储,您需要在下个弹窗中允许我们使用您的内部存储",  // 提示文字
                    PERMISSION_REQUEST_CODE,  //RequestCode
                    Manifest.permission.WRITE_EXTERNAL_STORAGE //请求的权限
            )
            // false only means a request is now pending; nothing here repeats the caller's action
            // after a grant, so the caller has to call again later.
            return false
        }
        return true
    }

    /**
     *   检测位置权限
     */
    fun checkLocationPermission(): Boolean {
        // If either permission is missing, both are requested: with coarse granted and fine
        // missing, fine and coarse are both asked for and the method returns false.
        if (!hasPermissions(this,Manifest.permission.ACCESS_COARSE_LOCATION) || !hasPermissions(this,Manifest.permission.ACCESS_FINE_LOCATION)){
            EasyPermissions.requestPermissions(
                    this,
                    "应用程序需要访问您的位置,您需要在下个弹窗中允许我们使用您的当前位置",  // 提示文字
                    PERMISSION_REQUEST_CODE,  //RequestCode
                    Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION //请求的权限
            )
            return false
        }
        return true
    }

    /**
     * 检测相机权限
     */
    fun checkCameraPermission(): Boolean {
        if (!hasPermissions(this,Manifest.permission.CAMERA)){
            EasyPermissions.requestPermissions(
                    this,
                    "应用程序需要访问您的相机,您需要在下个弹窗中允许我们使用照相机",  // 提示文字
                    PERMISSION_REQUEST_CODE,  //RequestCode
                    Manifest.permission.CAMERA //请求的权限
            )
            return false
        }
        return true
    }

    /**
     * 检测当前权限
     */
    fun checkCallPhonePermission(): Boolean {
        // The check uses the context imported from MyApplication rather than this activity, while
        // the request itself still goes through this activity.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.CALL_PHONE)){
            EasyPermissions.requestPermissions(
                    this,
                    "应用程序需要拨打电话,您需要在下个弹窗中允许我们使用拨打电话功能",  // 提示文字
                    PERMISSION_REQUEST_CODE,  //RequestCode
                    Manifest.permission.CALL_PHONE //请求的权限
            )
            return false
        }
        return true
    }

    /**
     * 检测当前权限
     */
    fun checkWRITE_EXTERNAL_STORAGEPermission(): Boolean {
        if (!hasPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            EasyPermissions.requestPermissions(
                    this,
                    "应用程序需要写入您的内存设备,您需要在下个弹窗中允许我们使用",  // 提示文字
                    PERMISSION_REQUEST_CODE,  //RequestCode
                    Manifest.permission.WRITE_EXTERNAL_STORAGE //请求的权限
            )
            return false
        }
        return true
    }

    /**
     * 检测当前权限
     */
    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN)
    fun checkREAD_EXTERNAL_STORAGEPermission(): Boolean {
        // READ_EXTERNAL_STORAGE exists only from API 16, which is why this method carries the
        // annotation.
        if (!hasPermissions(this,Manifest.permission.READ_EXTERNAL_STORAGE)){
            EasyPermissions.requestPermissions(
                    this,
                    "应用程序需要读取您的内存设备,您需要在下个弹窗中允许我们使用",  // 提示文字
                    PERMISSION_REQUEST_CODE,  //RequestCode
                    Manifest.permission.READ_EXTERNAL_STORAGE //请求的权限
            )
            return false
        }
        return true
    }

    /**
     * A permanent denial cannot be asked again in-app, so the user is sent to the settings screen,
     * whose return is handled in onActivityResult. Any other denial only shows a toast; the check
     * that asked runs again when the user next needs the permission.
     */
    override fun onPermissionsDenied(requestCode: Int, @NonNull perms: MutableList<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            Toast.makeText(this, "您拒绝授权,并勾选了不在提醒", Toast.LENGTH_SHORT).show()
            AppSettingsDialog
                    .Builder(this)
                    .setTitle("打开应用程序设置修改应用程序权限")
                    .build()
                    .show()
        } else {
            Toast.makeText(this, "您拒绝授权", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only the toast: the check that asked prompts for nothing else.
     */
    override fun onPermissionsGranted(requestCode: Int, @NonNull perms: MutableList<String>) {
        // If allPermissions is Granted
        Toast.makeText(this, "您同意了授权", Toast.LENGTH_SHORT).show()
    }

    /**
     * Without this hand-off to EasyPermissions, neither onPermissionsGranted nor
     * onPermissionsDenied would ever be called.
     */
    override fun onRequestPermissionsResult(requestCode: Int, @NonNull permissions: Array<String>, @NonNull grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the settings screen opened by onPermissionsDenied returns with this code; coming
        // back runs checkCameraPermission again, and its result is not used here.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            //用户操作完成,可以在这里重试
            checkCameraPermission()
        }
    }
}
