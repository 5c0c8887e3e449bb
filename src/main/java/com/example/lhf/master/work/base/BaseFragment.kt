/*
 * Base for the app's fragments: it inflates the layout from getLayoutId, calls initView once the
 * view exists, and calls lazyLoad a single time, once the view is ready and the fragment is
 * visible to the user. Two flags let either event come first, setUserVisibleHint or onViewCreated,
 * and whichever comes later triggers the load. The permission checks and callbacks follow the same
 * scheme as BaseActivity, but they take the context from the attached fragment. The return from
 * the settings screen comes back to this fragment's onActivityResult.
 */
package com.example.lhf.master.work.base

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.annotation.NonNull
import android.support.annotation.RequiresApi
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.example.lhf.master.work.MyApplication
import com.trello.rxlifecycle2.components.support.RxAppCompatDialogFragment

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 懒加载的Fragment基类
 */
abstract class BaseFragment : RxAppCompatDialogFragment(), EasyPermissions.PermissionCallbacks{

    /**
     * Same value as BaseActivity's, and shared by every check here.
     */
    val PERMISSION_REQUEST_CODE = 1000
    /**
     * Set in onViewCreated and never cleared in this class.
     */
    private var isViewPrepare = false
    /**
     * Once true it stays true, so lazyLoad runs at most once per fragment instance, even if the
     * view is created again.
     */
    private var hasLoadData = false

    @LayoutRes
    abstract fun getLayoutId(): Int //获取布局文件
    abstract fun initView() //初始化View
    abstract fun lazyLoad() //懒加载

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null parent, the layout_* attributes on the layout's root are not applied. The
        // view is not attached here; the fragment manager adds it.
        return inflater.inflate(getLayoutId(), null)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A hint of false leaves loaded data in place; nothing here unloads it.
        if (isVisibleToUser) {
            lazyLoadDataIfPrepared()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewPrepare = true
        // initView always runs before lazyLoad, so a load may rely on the views set up there.
        initView()
        lazyLoadDataIfPrepared()
    }

    private fun lazyLoadDataIfPrepared() {
        // Example: in a ViewPager the hint is false at onViewCreated, so nothing loads until
        // setUserVisibleHint(true) arrives. Outside a pager the hint keeps its default of true,
        // and the load happens right after initView.
        if (userVisibleHint && isViewPrepare && !hasLoadData) {
            lazyLoad()
            // Set only after lazyLoad returns, so if lazyLoad throws, the flag stays false.
            hasLoadData = true
        }
    }

    /**
     * Hands this destroyed fragment to the leak watcher.
     */
    override fun onDestroy() {
        super.onDestroy()
        // If the fragment no longer has an activity at this point, no leak watch is taken.
        activity?.let {
            val refWatcher = MyApplication.getRefWatcher(it)
            refWatcher?.watch(this)
        }
    }

    /**
     * 检测当前权限
     */
    fun checkLocationPermission(): Boolean {
        // context!! and activity!! throw if the fragment is not attached, so every check must run
        // while it is attached. If either location permission is missing, both are requested.
        if (!EasyPermissions.hasPermissions(context!!, Manifest.permission.ACCESS_COARSE_LOCATION) || !EasyPermissions.hasPermissions(context!!, Manifest.permission.ACCESS_FINE_LOCATION)){
            EasyPermissions.requestPermissions(
                    activity!!,
                    "应用程序需要访问您的位置,您需要在下个弹窗中允许我们使用您的当前位置",  // 提示文字
                    PERMISSION_REQUEST_CODE,  //RequestCode
                   Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION //请求的权限
            )
            return false
        }
        return true
    }

    /**
     * 检测当前权限
     */
    fun checkCallPhonePermission(): Boolean {
        if (!EasyPermissions.hasPermissions(context!!, Manifest.permission.CALL_PHONE)){
            // The fragment is the requester, so the answer returns to this fragment's
            // onRequestPermissionsResult.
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
    fun checkCameraPermission(): Boolean {
        if (!EasyPermissions.hasPermissions(context!!, Manifest.permission.CAMERA)){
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
    fun checkWRITE_EXTERNAL_STORAGEPermission(): Boolean {
        if (!EasyPermissions.hasPermissions(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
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
        if (!EasyPermissions.hasPermissions(context!!, Manifest.permission.READ_EXTERNAL_STORAGE)){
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

    override fun onPermissionsDenied(requestCode: Int, @NonNull perms: MutableList<String>) {
        // Denied without "don't ask again": only the toast; the check that asked runs again when
        // the user next needs the permission.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // After a permanent denial the user can only change the permission in system settings,
            // so the settings dialog is opened from this fragment.
            Toast.makeText(context!!, "您拒绝授权,并勾选了不在提醒", Toast.LENGTH_SHORT).show()
            AppSettingsDialog
                    .Builder(this)
                    .setTitle("打开应用程序设置修改应用程序权限")
                    .build()
                    .show()
        } else {
            Toast.makeText(context!!, "您拒绝授权", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, @NonNull perms: MutableList<String>) {
        // If allPermissions is Granted
        Toast.makeText(context!!, "您同意了授权", Toast.LENGTH_SHORT).show()
    }

    /**
     * Forwarding the result to EasyPermissions is what calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, @NonNull permissions: Array<String>, @NonNull grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // As in BaseActivity, returning from the settings screen runs only checkCameraPermission
        // again, and its result is discarded.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            //用户操作完成,可以在这里重试
            checkCameraPermission()
        }
    }
}
