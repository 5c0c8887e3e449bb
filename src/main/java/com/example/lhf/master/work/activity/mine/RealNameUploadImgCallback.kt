/*
 * Handles the server's reply to an image upload on the real-name authentication screen. On success
 * it closes the progress HUD and parses the JSON body. When the code is "0", it saves the returned
 * URL into the activity field named by currentChooseImage and loads it into the matching view with
 * Glide. On failure it closes the HUD and logs the error.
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

/**
 * The activity and HUD are held for the whole request, so the reply can update that activity's
 * fields and views.
 */
class RealNameUploadImgCallback(activity: RealNameAuthenticationActivity,hud : KProgressHUD,context: Context): RequestCallback<Any>(context){

    var hud:KProgressHUD
    private var activity:RealNameAuthenticationActivity

    init {
        this.activity = activity
        this.hud = hud
    }

    override fun success(data: String) {
        hud.dismiss()
        var dataObject = JSON.parseObject(data)

        // The code is compared as text, so only a code that reads exactly "0" counts as success.
        if(dataObject.getString("code").toString()=="0"){
            Toast.makeText(activity,"上传成功",Toast.LENGTH_SHORT).show()
            // The image address is read from the url field inside the nested data object.
            var imgUrl =  dataObject.getJSONObject("data").getString("url").toString()
            // Store the uploaded URL and show it in the view that was chosen
            if (activity.currentChooseImage == "certified_picture_one"){
                activity.certified_picture_one_image = imgUrl
                Glide.with(activity).load(imgUrl).into(activity.certified_picture_one)
            }else if(activity.currentChooseImage=="certified_picture_two"){
                activity.certified_picture_two_image = imgUrl
                Glide.with(activity).load(imgUrl).into(activity.certified_picture_two)
            }else if(activity.currentChooseImage=="certified_picture_three"){
                activity.certified_picture_three_image = imgUrl
                Glide.with(activity).load(imgUrl).into(activity.certified_picture_three)
            }else if(activity.currentChooseImage=="otherSkillOne"){
                activity.otherSkillOneImage = imgUrl
                Glide.with(activity).load(imgUrl).into(activity.otherSkillOne)
            }else if(activity.currentChooseImage=="otherSkillTwo"){
                activity.otherSkillTwoImage = imgUrl
                Glide.with(activity).load(imgUrl).into(activity.otherSkillTwo)
            }else if(activity.currentChooseImage=="otherSkillThree"){
                activity.otherSkillThreeImage = imgUrl
                Glide.with(activity).load(imgUrl).into(activity.otherSkillThree)
            }
            else if(activity.currentChooseImage=="userHeadPortraitBtn"){
                activity.userHeadPortraitBtnImage = imgUrl
                Glide.with(activity).load(imgUrl).into(activity.userHeadPortraitBtn)
            }
        }else{
            Toast.makeText(activity,"上传失败",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Failure shows no toast; the user sees only the HUD close.
     */
    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
        hud.dismiss()
        Log.i("aaabbb", apiErrorModel.message.toString())
    }
}
