package com.example.lhf.master.work.activity.ServerOrder

import android.content.Intent
import android.net.Uri

import com.example.lhf.master.work.MyApplication

/**
 * 地图导航
 *
 * Opens navigation to an order's address in a map app (the caller checks first that the app is
 * installed) or, for web navigation, in the browser. The callers pass no Context, so the intent is
 * started from the application context as a new task.
 */
object MapHelper {

    //高德地图导航
    fun goGaoDeNavigation(destination: String, latitude: String, longitude: String) {
        startNavigation("androidamap://navi?sourceApplication=${MyApplication.context.packageName}" +
                "&poiname=${Uri.encode(destination)}&lat=$latitude&lon=$longitude&dev=0")
    }

    //百度地图导航
    fun goBaiduNavigation(destination: String, latitude: String, longitude: String) {
        startNavigation("baidumap://map/direction?origin=我的位置" +
                "&destination=name:${Uri.encode(destination)}|latlng:$latitude,$longitude" +
                "&coord_type=bd09ll&mode=driving&src=${MyApplication.context.packageName}")
    }

    //腾讯地图导航
    fun goTencentNavigation(destination: String, latitude: String, longitude: String) {
        startNavigation("qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=CurrentLocation" +
                "&to=${Uri.encode(destination)}&tocoord=$latitude,$longitude" +
                "&referer=${MyApplication.context.packageName}")
    }

    //网页版导航
    fun goWebNavigation(destination: String, latitude: String, longitude: String) {
        startNavigation("https://uri.amap.com/navigation?to=$longitude,$latitude,${Uri.encode(destination)}" +
                "&mode=car&callnative=0&src=${MyApplication.context.packageName}")
    }

    private fun startNavigation(uri: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        MyApplication.context.startActivity(intent)
    }
}
