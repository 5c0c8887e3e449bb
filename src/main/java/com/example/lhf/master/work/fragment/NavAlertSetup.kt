/*
 * Fills an Anko alert builder with a dialog whose two rows each hand the stored destination and
 * coordinates to a map app. Because the class is a function type, an instance can be passed
 * wherever an alert setup lambda is expected. `invoke` builds a relative layout with two clickable
 * text rows and adds a cancel button. Each row asks the adapter whether its app's package is
 * installed, then either starts an activity with a URI built from the constructor values or shows
 * a short toast.
 */
package com.example.lhf.master.work.fragment

import android.content.Intent
import android.net.Uri
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.Gravity
import android.widget.Toast
import com.example.lhf.master.work.R
import com.example.lhf.master.work.fragment.FragmentOrderGroup.SimpleAdapter
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.below
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

/**
 * The latitude and longitude strings go into both URIs exactly as given, while the destination
 * name is always passed through `Uri.encode` first.
 */
class NavAlertSetup(val adapter: SimpleAdapter,
                    val destination: String,
                    val latitude: String,
                    val longitude: String) : (AlertBuilder<AlertDialog>) -> Unit {

    override fun invoke(alert: AlertBuilder<AlertDialog>) {
        alert.customView {
            relativeLayout {
                textView {
                    // The second row refers to this fixed id through `below(100)`, so the two
                    // values must be changed together.
                    id = 100
                    textSize = dip(5).toFloat()
                    textColor = resources.getColor(R.color.color_black)
                    text = "百度"
                    leftPadding = dip(25)                         //左边偏移
                    gravity = Gravity.CENTER_VERTICAL

                    onClick {
                        //验证是否已安装指定的APP
                        if (adapter.isInstalled("com.baidu.BaiduMap")) {
                            val intent = Intent()
                            // Encoding the destination keeps characters such as `&` or `|` from
                            // breaking the query. For example, latitude "39.9" and longitude
                            // "116.4" become `latlng:39.9,116.4`.
                            intent.data = Uri.parse("baidumap://map/direction?" +
                                    "origin=我的位置" +
                                    "&destination=name:${Uri.encode(destination)}|latlng:$latitude,$longitude" +
                                    "&coord_type=bd09ll" +
                                    "&mode=driving" +
                                    "&src=andr.baidu.openAPIdemo")
                            // The click handler runs inside the text view, so that view's context
                            // is the one used to start the map activity.
                            ContextCompat.startActivity(this@textView.context, intent, null)
                        } else {
                            Toast.makeText(this@textView.context, "还没安装百度地图", Toast.LENGTH_SHORT).show()
                        }
                    }
                }.lparams(width = matchParent,height = dip(40)) {
                    alignParentTop()
                }

                textView {
                    textSize = dip(5).toFloat()
                    textColor = resources.getColor(R.color.color_black)
                    text = "高德"
                    leftPadding = dip(25)
                    gravity = Gravity.CENTER_VERTICAL

                    onClick {
                        // Same check as the first row, but for the other map app's package.
                        if (adapter.isInstalled("com.autonavi.minimap")) {
                            val intent = Intent()
                            // 这个路线规划的意思是，从我的位置到目的的位置，线路模式匹配
                            intent.data =
                                    Uri.parse("androidamap://route?sourceApplication=掌上师傅&sname=我的位置" +
                                            "&dlat=$latitude&dlon=$longitude" +
                                            "&dname=${Uri.encode(destination)}" +
                                            "&dev=0&m=0&t=2")
                            ContextCompat.startActivity(this@textView.context, intent, null)
                        } else {
                            Toast.makeText(this@textView.context, "还没安装高德地图", Toast.LENGTH_SHORT)
                                    .show()
                        }
                    }
                }.lparams (width = matchParent,height = dip(40)) {
                    // Without this rule, the relative layout would stack this row over the first
                    // one at the top.
                    below(100)
                }
            }

        }
        // The empty handler adds nothing, so pressing this button only triggers the default
        // dismissal of an alert button.
        alert.negativeButton("取消") {

        }

    }
}
