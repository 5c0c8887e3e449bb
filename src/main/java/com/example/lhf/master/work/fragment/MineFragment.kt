/*
 * Shows the signed-in worker's profile (name, work number, head picture, unread message count) and
 * routes taps on its rows to other screens, web pages, a phone call or a broadcast. On each
 * resume, reloadData fills the views from the cached UserInfo and then calls getUserInfo, which
 * refreshes the views, rewrites the cache and keeps the whole reply in result. The share and
 * recommended-master rows read from that reply, so they stay blocked until one fetch has returned
 * a data object. Tapping the head picture opens a dialog; onActivityResult turns the returned Uri
 * into a File, uploadImg sends it, and updateUserHeadPortrait saves the returned URL on the server
 * and in the cache. Every request is bound to the fragment's DESTROY event.
 */
package com.example.lhf.master.work.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.annotation.RequiresApi
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.example.lhf.master.work.Constants
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.Home.ChatListActivity
import com.example.lhf.master.work.activity.login.LoginActivity
import com.example.lhf.master.work.activity.mine.MyWalletActivity
import com.example.lhf.master.work.activity.mine.RealNameAuthenticationActivity
import com.example.lhf.master.work.activity.mine.SkillSettingActivity
import com.example.lhf.master.work.activity.mine.WebviewActivity
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.base.BaseFragment
import com.example.lhf.master.work.network.ApiErrorModel
import com.example.lhf.master.work.network.NetworkScheduler
import com.example.lhf.master.work.network.RequestCallback
import com.example.lhf.master.work.network.RetrofitManager
import com.example.lhf.master.work.utils.ImageUtils
import com.example.lhf.master.work.utils.UtilsManager
import com.trello.rxlifecycle2.android.FragmentEvent
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_mine.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textView

/**
 * One click listener serves every row registered in initView; onClick tells them apart by view id.
 */
class MineFragment : BaseFragment(), View.OnClickListener {

    /**
     * Assigned only in showAlertView; the dialog's own item handlers dismiss it through this
     * field.
     */
    lateinit var alertView : AlertDialog
    /**
     * Set only by getInstance, directly on the field rather than through the arguments bundle.
     */
    private var mTitle: String? = null
    override fun getLayoutId(): Int =R.layout.fragment_mine

    override fun lazyLoad() {
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initView() {
        // All rows share this fragment as listener, so each new row also needs a branch in
        // onClick.
        rl_user_info.setOnClickListener(this)
        rl_chat.setOnClickListener(this)
        rl_user_take_order_setting.setOnClickListener(this)
        rl_user_connect_server.setOnClickListener(this)
        rl_user_comment_problem.setOnClickListener(this)
        rl_user_function_master_school.setOnClickListener(this)
        btn_server_phone.setOnClickListener(this)
        iv_user_head_portrait.setOnClickListener(this)
        rl_user_wallet.setOnClickListener(this)
        rl_history_order.setOnClickListener(this)
        rl_user_my_share.setOnClickListener(this)
        rl_user_my_master.setOnClickListener(this)

        mRefreshLayout.setEnableHeaderTranslationContent(true)
        // Pull-to-refresh sends the same member_info request as reloadData.
        mRefreshLayout.setOnRefreshListener { 
            //刷新
            if (UserInfo.sharedUserInfo().isLogin) {
                val params = HashMap<String, String>()
                params["action"] = "member_info"
                getUserInfo(params)
            } else {
                // No request is sent here, so the header has to be finished by hand or it would
                // stay in its refreshing state.
                mRefreshLayout.finishRefresh()
            }
        }

    }
 
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from login or any opened screen shows current data.
        reloadData()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun reloadData(){
        // Logged out: placeholder texts and the default picture are shown, any refresh is stopped
        // and no request is sent.
        if (!UserInfo.sharedUserInfo().isLogin) {
            tv_user_account.text = "未登录"
            tv_user_work_num.text = "请登录账号"
            iv_user_head_portrait.setImageDrawable(context!!.getDrawable(R.drawable.mine_head_portrait_default))
            mRefreshLayout.finishRefresh()
            return
        }

        // Cached values fill the screen at once; getUserInfo overwrites them when its reply
        // arrives.
        tv_user_account.text = UserInfo.sharedUserInfo().user_sfz_name
        tv_user_work_num.text = UserInfo.sharedUserInfo().user_shifuGongHao
        // An empty cached URL leaves whatever image the view already holds.
        if (UserInfo.sharedUserInfo().user_head_portrait != "") {
            Glide.with(context!!).load(UserInfo.sharedUserInfo().user_head_portrait).into(iv_user_head_portrait)
        }
        val params = HashMap<String, String>()
        params["action"] = "member_info"
        getUserInfo(params)
    }


    /**
     * Both callbacks finish the refresh header, so a pull always ends whether the request succeeds
     * or fails.
     */
    private fun getUserInfo(params : Map<String,String>){
        val observable = RetrofitManager.instance.service.member_info(params).compose(NetworkScheduler.compose())
        observable.bindUntilEvent(this,FragmentEvent.DESTROY).subscribe(object : RequestCallback<Any>(context!!) {
            override fun success(data: String) {
                mRefreshLayout.finishRefresh()
                // This writes the fragment field before the code check, so a reply with a non-zero
                // code replaces an earlier good one; the share rows then work only if that reply
                // still has a data object.
                result = JSON.parseObject(data)
                if (result!!.getString("code").toString() == "0") {
                    tv_user_account.text = result!!.getJSONObject("data").getString("sfz_name")
                    // getIntValue gives 0 when the key is absent, so the view then shows "0".
                    tv_user_work_num.text = result!!.getJSONObject("data").getIntValue("shifuGongHao").toString()
                    val user_head_portrait = result!!.getJSONObject("data").getString("headPic")
                    if (user_head_portrait != "") {
                        Glide.with(context!!).load(user_head_portrait).into(iv_user_head_portrait)
                    }
                    // The cache takes its name and work number back from the views, so the cached
                    // number is the string form of the int, e.g. 1024 becomes "1024".
                    UserInfo.sharedUserInfo().user_sfz_name = tv_user_account.text as String
                    UserInfo.sharedUserInfo().user_shifuGongHao = tv_user_work_num.text as String
                    UserInfo.sharedUserInfo().user_head_portrait = user_head_portrait
                    UserInfo.sharedUserInfo().user_fund = result!!.getJSONObject("data").getString("fund")
                    UserInfo.sharedUserInfo().saveUserInfo()
                    // A count of 0 hides the badge; a count of 3 shows "3".
                    if (result!!.getJSONObject("data").getIntValue("msgNum") != 0) {
                        rtv_chat_number.visibility = View.VISIBLE
                        rtv_chat_number.text = result!!.getJSONObject("data").getIntValue("msgNum").toString()
                    }else {
                        rtv_chat_number.visibility = View.GONE
                    }
                }
            }

            override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                mRefreshLayout.finishRefresh()
                Toast.makeText(context, apiErrorModel.message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Last member_info reply; null until the first success, and read by the share and
     * recommended-master rows in onClick.
     */
    private var result : JSONObject?=null
    /**
     * Target Uri for the camera's output, set by startTakePhoto and read back in onActivityResult.
     */
    private var imageUri: Uri? = null

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onClick(v: View?) {
        // Rows fall into three groups: user info and head picture send a logged-out user to
        // LoginActivity; chat, settings, wallet, history, share and master toast and stop; the web
        // pages and the phone button need no login.
        if (v?.id == R.id.rl_user_info) {
            if (!UserInfo.sharedUserInfo().isLogin) {
                val intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
                return
            }
            requireActivity().startActivity<RealNameAuthenticationActivity>("isShowLeftItem" to true)
        }else if (v?.id == R.id.rl_chat) {
            if (!UserInfo.sharedUserInfo().isLogin) {
                Toast.makeText(requireActivity(), "请先登录", Toast.LENGTH_SHORT).show()
                return
            }
            requireActivity().startActivity<ChatListActivity>()
        }else if (v?.id == R.id.rl_user_take_order_setting) {
            if (!UserInfo.sharedUserInfo().isLogin) {
                Toast.makeText(requireActivity(), "请先登录", Toast.LENGTH_SHORT).show()
                return
            }
            requireActivity().startActivity<SkillSettingActivity>()
        }else if (v?.id == R.id.rl_user_my_share) {
            // Besides login, this needs a member_info reply with data, so the toast also shows for
            // a logged-in user before any fetch has returned one.
            if (!UserInfo.sharedUserInfo().isLogin || result?.getJSONObject("data") == null) {
                Toast.makeText(requireActivity(), "请先登录", Toast.LENGTH_SHORT).show()
                return
            }
            requireActivity().startActivity<WebviewActivity>("title" to "我的分享二维码","url" to result!!.getJSONObject("data").getString("myEwm_hecheng").toString())
        }else if (v?.id == R.id.rl_user_my_master) {
            if (!UserInfo.sharedUserInfo().isLogin || result?.getJSONObject("data") == null) {
                Toast.makeText(requireActivity(), "请先登录", Toast.LENGTH_SHORT).show()
                return
            }
            // The work number from the reply is appended to the page URL, e.g. 1024 gives root_url
            // + "app_mysharelist.aspx?shifuID=1024".
            requireActivity().startActivity<WebviewActivity>("title" to "我推荐的师傅","url" to Constants.root_url+"app_mysharelist.aspx?shifuID="+ result!!.getJSONObject("data").getString("shifuGongHao").toString())
        }else if (v?.id == R.id.rl_user_connect_server) {
            requireActivity().startActivity<WebviewActivity>("title" to "联系客服","url" to Constants.root_url+"app_sys_detail.aspx?id=20")
        }else if (v?.id == R.id.rl_user_comment_problem) {
            requireActivity().startActivity<WebviewActivity>("title" to "常见问题","url" to Constants.root_url+"app_changjianwenti.aspx")
        }else if (v?.id == R.id.rl_user_function_master_school) {
            requireActivity().startActivity<WebviewActivity>("title" to "师傅学堂","url" to Constants.root_url+"app_shifuxuetang.aspx")
        }else if (v?.id == R.id.btn_server_phone) {
            // ACTION_CALL dials at once without the dialer's confirmation, and it is sent only
            // when checkCallPhonePermission returns true.
            if (checkCallPhonePermission()) {
                //检查通过 拨打电话
                val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"400-0000-000"))
                startActivity(intent)
            }
        }else if (v?.id == R.id.iv_user_head_portrait) {
            if (!UserInfo.sharedUserInfo().isLogin) {
                val intent = Intent(activity, LoginActivity::class.java)
                activity!!.startActivity(intent)
                return
            }
            showAlertView()
        }else if (v?.id == R.id.rl_user_wallet) {
            if (!UserInfo.sharedUserInfo().isLogin) {
                Toast.makeText(requireActivity(), "请先登录", Toast.LENGTH_SHORT).show()
                return
            }
            requireActivity().startActivity<MyWalletActivity>()
        }else if (v?.id == R.id.rl_history_order) {
            if (!UserInfo.sharedUserInfo().isLogin) {
                Toast.makeText(requireActivity(), "请先登录", Toast.LENGTH_SHORT).show()
                return
            }
            // No screen is opened here; the tap becomes a local broadcast with action
            // "showRootPage" and EXTRA_TEXT "showServerOrder", which only receivers registered
            // with LocalBroadcastManager in this process get.
            val localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
            val intent = Intent("showRootPage")
            intent.putExtra(Intent.EXTRA_TEXT, "showServerOrder")
            localBroadcastManager.sendBroadcast(intent)
        }
    }
    @SuppressLint("ResourceType")
    @RequiresApi(Build.VERSION_CODES.M)
    private fun showAlertView(){

        // The dialog is built with Anko's DSL: two text rows inside a RelativeLayout plus a cancel
        // button.
        alertView = activity!!.alert(Appcompat,"请选择","") {
            customView {
                relativeLayout {
                    textView {
                        text = "拍照"
                        // The textSize setter takes sp while dip(5) yields pixels, so on a 3x
                        // screen this sets 15sp and the text grows with density.
                        textSize = dip(5).toFloat()
                        textColor = resources.getColor(R.color.color_black)
                        // The literal id 100 lets the second row be placed BELOW it; changing one
                        // value means changing the other.
                        id = 100
                        setPadding(dip(25), paddingTop, paddingRight, paddingBottom)
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            // The camera is opened only when both checks return true.
                            if (checkCameraPermission()&&checkREAD_EXTERNAL_STORAGEPermission()) {
                               startTakePhoto()
                                alertView.dismiss()
                            }
                        }
                    }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, dip(40)) {
                        addRule(RelativeLayout.ALIGN_PARENT_TOP)
                    }
                    textView {
                        text = "从相册中选择"
                        textSize = dip(5).toFloat()
                        textColor = resources.getColor(R.color.color_black)
                        setPadding(dip(25), paddingTop, paddingRight, paddingBottom)
                        gravity = Gravity.CENTER_VERTICAL
                        onClick {
                            // The gallery needs only the read-storage check; if it returns false
                            // the dialog stays open.
                            if (checkREAD_EXTERNAL_STORAGEPermission()) {
                                startImageChoose()
                                alertView.dismiss()
                            }
                        }
                    }.lparams(ViewGroup.LayoutParams.MATCH_PARENT, dip(40)) {
                        addRule(RelativeLayout.BELOW, 100)
                    }
                }
            }
            // Cancel only closes the dialog.
            negativeButton("取消") {
            }
        }.show()
    }

    /**
     * The file name follows the pattern yyyy_MM_dd_HH_mm_ss plus ".jpg", so two shots in the same
     * second get the same name.
     */
    fun startTakePhoto() {
        val currentapiVersion = android.os.Build.VERSION.SDK_INT
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        val simpleDateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss")
        val fileName = simpleDateFormat.format(Date())
        val tempFile = File(Environment.getExternalStorageDirectory(), fileName + ".jpg")
        if (currentapiVersion < Build.VERSION_CODES.N) {
            // 从文件中创建uri
            imageUri = Uri.fromFile(tempFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        } else {
            //Android 7.0 及以上通过 MediaStore 插入记录获取 uri
            val contentValues = ContentValues(1)
            // Only DISPLAY_NAME is set, so from API 24 on tempFile serves just as a name and the
            // photo lives wherever MediaStore puts the row.
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, tempFile.name)
            // insert may return null; imageUri then stays null and onActivityResult uploads
            // nothing.
            imageUri = activity!!.contentResolver.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
            // 声明将拍摄的照片，存储在 imageUri 表示的媒体文件中去
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        }


        // The camera writes to imageUri, so onActivityResult reads the photo from that field
        // rather than from the returned Intent.
        startActivityForResult(intent, RESULT_TAKE_PHOTO)
    }

    /**
     * 打开相册，选择图片
     */
    fun startImageChoose() {
        // The picked image's content Uri comes back in data.data under RESULT_LOAD_IMAGE.
        val intent = Intent("android.intent.action.PICK", android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, RESULT_LOAD_IMAGE)
    }

    @SuppressLint("NewApi")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Dispatch is on the request codes from the companion object.
        when (requestCode) {
            RESULT_LOAD_IMAGE -> {
                //相册
                //如果返回的是uri
                if (data != null) {
                    val utils = ImageUtils()
                    // The gallery branch checks only that an Intent came back, not resultCode;
                    // getFileByUri turns the content Uri into a File that is forced non-null.
                    val f = utils.getFileByUri(data.data!!,context!!)!!
                    uploadImg(f)
                }

            }
            RESULT_TAKE_PHOTO -> {
                //拍照 (a cancelled camera uploads nothing, and the empty media entry made for it goes)
                if (resultCode == Activity.RESULT_OK && imageUri!=null) {
                    val utils = ImageUtils()
                    val f = utils.getFileByUri(imageUri!!,context!!)!!
                    uploadImg(f)
                } else if (imageUri?.scheme == ContentResolver.SCHEME_CONTENT) {
                    activity!!.contentResolver.delete(imageUri!!, null, null)
                }

            }
            else -> {
                Log.e("TAG", "123")
            }
        }
    }
    private fun uploadImg(file : File) {
        // The progress hud shows from here until either callback dismisses it.
        val hud = UtilsManager().showHud(context!!)
        val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        // The multipart field is named "file" and carries the file's own name.
        val body = MultipartBody.Part.createFormData("file", file.name, requestFile)
        RetrofitManager.instance.service.updateImage(body).compose(NetworkScheduler.compose()).bindUntilEvent(this, FragmentEvent.DESTROY).subscribe(object : RequestCallback<Any>(context!!) {
            override fun success(data: String) {
                hud.dismiss()
                val result = JSON.parseObject(data)
                // Uploading is the first of two steps: the toast reports only the upload, and the
                // picture changes only after updateUserHeadPortrait succeeds with the returned
                // URL.
                if (result.getString("code").toString()=="0"){
                    Toast.makeText(requireActivity(),"上传成功",Toast.LENGTH_SHORT).show()
                    val imageUrl = result.getJSONObject("data").getString("url").toString()
                    updateUserHeadPortrait(imageUrl)
                }else {
                    Toast.makeText(requireActivity(),"上传失败",Toast.LENGTH_SHORT).show()
                }
            }

            override fun failure( statusCode: Int,apiErrorModel: ApiErrorModel) {
                hud.dismiss()
                Log.i("aaabbb",apiErrorModel.message.toString())
                Toast.makeText(context, apiErrorModel.message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * Tells the server to use headImage as the head picture; on code "0" the view loads the URL
     * and the cache stores it, on any other code only a toast shows.
     */
    fun updateUserHeadPortrait(headImage :String) {
        val params = HashMap<String, String>()
        params["action"] = "member_headpic"
        params["headPic"] = headImage
        RetrofitManager.instance.service.member_headpic(params).compose(NetworkScheduler.compose()).bindUntilEvent(this, FragmentEvent.DESTROY).subscribe(object : RequestCallback<Any>(context!!) {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun success(data: String) {
                val result = JSON.parseObject(data)
                if (result.getString("code").toString()=="0"){
                    Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show()
                    Glide.with(context!!).load(headImage).into(iv_user_head_portrait)
                    UserInfo.sharedUserInfo().user_head_portrait = headImage
                    UserInfo.sharedUserInfo().saveUserInfo()
                }else {
                    Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show()
                }

            }

            override fun failure( statusCode: Int,apiErrorModel: ApiErrorModel) {
                Toast.makeText(context, apiErrorModel.message, Toast.LENGTH_SHORT).show()
            }

        })
    }
    /**
     * On code "0" the session is cleared first, so the following reloadData takes its logged-out
     * branch; any other code changes nothing.
     */
    fun logout() {
        val params = HashMap<String, String>()
        params["action"] = "exit"
        RetrofitManager.instance.service.logout(params).compose(NetworkScheduler.compose()).bindUntilEvent(this, FragmentEvent.DESTROY).subscribe(object : RequestCallback<Any>(context!!) {
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun success(data: String) {
                val result = JSON.parseObject(data)
                if (result.getString("code").toString()=="0"){
                    Toast.makeText(context, "操作成功", Toast.LENGTH_SHORT).show()
                    UserInfo.sharedUserInfo().clearUserSession()
                    reloadData()
                }

            }

            override fun failure( statusCode: Int,apiErrorModel: ApiErrorModel) {
                Toast.makeText(context, apiErrorModel.message, Toast.LENGTH_SHORT).show()
            }

        })
    }
    /**
     * Request codes matched in onActivityResult; the setters are private, so only the companion
     * object can change them.
     */
    companion object {
        var RESULT_LOAD_IMAGE = 3
            private set
        var RESULT_TAKE_PHOTO = 4
            private set
        var RESULT_CROP_PHOTO = 5
            private set

        /**
         * The arguments bundle stays empty; the title goes straight onto mTitle.
         */
        fun getInstance(title: String): MineFragment {
            val fragment = MineFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            fragment.mTitle = title
            return fragment
        }
    }

}
