/*
 * Handles the server reply to an image upload started from ServerSuccessActivity. Both outcomes
 * dismiss the progress HUD first, so the spinner closes whatever the result. On success the reply
 * is parsed with fastjson, and the returned URL is written into the activity field and shown in
 * the ImageView named by the activity's currentChooseImage. That value must therefore name the
 * target slot before the upload is sent. There are nine slots: three old, three new and three
 * repair pictures.
 */
package com.example.lhf.master.work.activity.ServerOrder

import android.content.Context
import android.util.Log

import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.RequestCallback
import com.kaopiz.kprogresshud.KProgressHUD

import org.jetbrains.anko.toast

class ServerSuccessUploadImgCallback(private val activity: ServerSuccessActivity, val hud: KProgressHUD,context: Context) : RequestCallback<Any>(context) {

    override fun success(data: String) {
        hud.dismiss()
        val responseResult = JSON.parseObject(data)
        // Only a code of "0" counts as success; any other code shows the failure toast and leaves
        // every image field unchanged.
        if (responseResult.getString("code").toString() == "0"){
            activity.toast("上传成功")
            val imgUrl = responseResult.getJSONObject("data").getString("url").toString()
            // The key is matched against nine fixed names; a key outside them still gets the
            // success toast but stores and shows nothing.
            if (activity.currentChooseImage == "picOldOne"){
                activity.picOldOneImage = imgUrl
                // apply puts the activity's ImageView properties, such as picOldOne, in scope, and
                // Glide is bound to the activity.
                activity.apply {
                    Glide.with(activity).load(imgUrl).into(picOldOne)
                }
            }else if (activity.currentChooseImage == "picOldTwo"){
                activity.picOldTwoImage = imgUrl
                activity.apply {
                    Glide.with(activity).load(imgUrl).into(picOldTwo)
                }
            }else if (activity.currentChooseImage == "picOldThree"){
                activity.picOldThreeImage = imgUrl
                activity.apply {
                    Glide.with(activity).load(imgUrl).into(picOldThree)
                }
            }else if (activity.currentChooseImage == "picNewOne"){
                activity.picNewOneImage = imgUrl
                activity.apply {
                    Glide.with(activity).load(imgUrl).into(picNewOne)
                }
            }else if (activity.currentChooseImage == "picNewTwo"){
                activity.picNewTwoImage = imgUrl
                activity.apply {
                    Glide.with(activity).load(imgUrl).into(picNewTwo)
                }
            }else if (activity.currentChooseImage == "picNewThree"){
                activity.picNewThreeImage = imgUrl
                activity.apply {
                    Glide.with(activity).load(imgUrl).into(picNewThree)
                }
            }else if (activity.currentChooseImage == "picRepairOne"){
                activity.picRepairOneImage = imgUrl
                activity.apply {
                    Glide.with(activity).load(imgUrl).into(picRepairOne)
                }
            }else if (activity.currentChooseImage == "picRepairTwo"){
                activity.picRepairTwoImage = imgUrl
                activity.apply {
                    Glide.with(activity).load(imgUrl).into(picRepairTwo)
                }
            }else if (activity.currentChooseImage == "picRepairThree"){
                activity.picRepairThreeImage = imgUrl
                activity.apply {
                    Glide.with(activity).load(imgUrl).into(picRepairThree)
                }
            }

        }else{
            activity.toast("上传失败")
        }
    }

    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
        hud.dismiss()
        // A transport or API failure shows no toast; its message is only written to the log.
        Log.i("aaabbb",apiErrorModel.message.toString())
    }

}
