/*
 * Builds the alert's content as a relative layout with two 40dp rows. Each row asks for a driving
 * route to the builder's destination in a different map app. On click, a row checks through the
 * activity whether that app's package is installed. If it is, the row launches an Intent whose URI
 * carries the URL-encoded destination name and the latitude and longitude as given; if not, it
 * shows a short toast. The second row is placed below the first by the view id the first row sets.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.ViewManager
import android.widget.RelativeLayout
import android.widget.Toast
import com.example.lhf.master.work.R
import org.jetbrains.anko.below
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView
import org.jetbrains.anko.sdk27.coroutines.onClick

class NavCustomView(val builder: NavAlertBuilder): Function1<ViewManager, Unit>{
    override fun invoke(manager: ViewManager) {
        manager.relativeLayout {
            textView("百度"){
                textSize = dip(5).toFloat()
                textColor = context.resources.getColor(R.color.color_black)
                // The second row positions itself with below(100), so this id must stay in sync or
                // both rows end up overlapping at the top.
                id = 100
                onClick {
                    if(builder.activity.isInstalled("com.baidu.BaiduMap")) {
                        val intent = Intent()
                        // Only the destination name is encoded; latitude and longitude are
                        // inserted raw, and coord_type=bd09ll tells the map app which coordinate
                        // system they use.
                        intent.data = Uri.parse("baidumap://map/direction?origin=我的位置&destination=name:" +
                                Uri.encode(builder.destination) +
                                "|latlng:" + builder.latitude + "," + builder.longitude +
                                "&coord_type=bd09ll" + "&mode=driving&src=andr.baidu.openAPIdemo")
                        builder.activity.startActivity(intent)
                    }else {
                        Toast.makeText(context, "还没安装百度地图", Toast.LENGTH_SHORT).show()
                    }
                }
                gravity = Gravity.CENTER_VERTICAL
                leftPadding = dip(25)
            }.lparams(width = matchParent, height = dip(40)){addRule(RelativeLayout.ALIGN_PARENT_TOP)}
            textView("高德"){
                textSize = dip(5).toFloat()
                textColor = context.resources.getColor(R.color.color_black)
                onClick {
                    if(builder.activity.isInstalled("com.autonavi.minimap")) {
                        val intent = Intent()
                        // Same flow as the first row, but here the coordinates go into separate
                        // parameters, e.g. dlat=39.9&dlon=116.4, and the encoded name follows as
                        // dname.
                        intent.data = Uri.parse("androidamap://route?sourceApplication=掌上师傅&sname=我的位置" +
                                "&dlat=" + builder.latitude + "&dlon=" + builder.longitude +
                                "&dname=" + Uri.encode(builder.destination) + "&dev=0&m=0&t=2")
                        builder.activity.startActivity(intent)
                    }else {
                        Toast.makeText(context, "还没安装高德地图", Toast.LENGTH_SHORT).show()
                    }
                }
                gravity = Gravity.CENTER_VERTICAL
                leftPadding = dip(25)
            }.lparams(width = matchParent, height = dip(40)){below(100)}
        }
    }
}
