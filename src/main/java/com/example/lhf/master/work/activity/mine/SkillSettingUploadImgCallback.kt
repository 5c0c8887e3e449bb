/*
 * Handles the server response to a skill image upload from SkillSettingActivity. Both outcomes
 * dismiss the progress HUD first. On success, the JSON body is parsed, and the returned url is
 * stored in the image field that activity.currentChooseImage names, then shown in the matching
 * view. So the activity must set currentChooseImage before the upload starts.
 */
package com.example.lhf.master.work.activity.mine

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.bumptech.glide.Glide
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.RequestCallback
import com.kaopiz.kprogresshud.KProgressHUD

class SkillSettingUploadImgCallback(private val activity: SkillSettingActivity,private val  hud: KProgressHUD,context: Context): RequestCallback<Any>(context) {
    override fun success(data: String) {
        hud.dismiss()
        val result = JSON.parseObject(data)
        // A missing "code" yields null, and Kotlin's toString gives "null", so the failure toast
        // shows.
        if(result.getString("code").toString().equals("0")){
            var toast =  Toast.makeText(activity, "上传成功", Toast.LENGTH_SHORT)
            toast.show()
            var imageUrl=result.getJSONObject("data").getString("url").toString()
            // Any other currentChooseImage value discards the url after the success toast.
            if (activity.currentChooseImage.equals("otherSkillOne")) {
                activity.otherSkillOneImage = imageUrl
                Glide.with(activity).load(imageUrl).into(activity.otherSkillOne)
            }  else  if (activity.currentChooseImage.equals("otherSkillTwo")) {
                activity.otherSkillTwoImage = imageUrl
                Glide.with(activity).load(imageUrl).into(activity.otherSkillTwo)
            }   else if (activity.currentChooseImage.equals("otherSkillThree")) {
                activity.otherSkillThreeImage = imageUrl
                Glide.with(activity).load(imageUrl).into(activity.otherSkillThree)
            }
        } else {
            var toast =  Toast.makeText(activity, "上传失败", Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * No toast here, so the user sees only the HUD close.
     */
    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
        hud.dismiss()
        Log.i("aaabbb",apiErrorModel.message.toString())
    }

}
