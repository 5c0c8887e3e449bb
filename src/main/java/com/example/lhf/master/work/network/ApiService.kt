/*
 * Declares the Retrofit endpoints the app calls, each returning an Observable<Any> that Retrofit
 * implements at runtime. Most methods post to app_handler.aspx and pass their arguments through
 * @QueryMap. Those keys and values therefore go into the URL's query string rather than the body.
 * The server can tell these calls apart only by those entries. The two multipart methods on the
 * same path instead send each named RequestBody as a form part. updateImage sends one prebuilt
 * part to a separate upload path, and test posts to its own admin path.
 */
package com.example.lhf.master.work.network

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.QueryMap

/**
 * Each call returns a cold Observable, so nothing is sent until it is subscribed, and each
 * subscription sends the request again. Because the element type is Any, the registered converter
 * is asked to decode into Object rather than a typed model, and callers must read fields out of
 * the resulting generic tree.
 */
interface ApiService {

    /*上传图片*/
    @Multipart
    @POST("uploads/wxxcxFileUploadServlet_json.aspx")
    fun updateImage( @Part parts: MultipartBody.Part) : Observable<Any>
    /*获取更新数据*/
    @POST("app_handler.aspx")
    fun version_info(@QueryMap map : Map<String,String>) : Observable<Any>
    /*发送验证码*/
    @POST("app_handler.aspx")
    fun login_sendmsg(@QueryMap map : Map<String,String>) : Observable<Any>
    /*用户登录*/
    @POST("app_handler.aspx")
    fun login(@QueryMap map : Map<String,String>) : Observable<Any>
    /*登出*/
    @POST("app_handler.aspx")
    fun logout(@QueryMap map : Map<String,String>) : Observable<Any>
    /*忘记密码*/
    @POST("app_handler.aspx")
    fun forgetpassword(@QueryMap map : Map<String,String>) : Observable<Any>
    /*忘记密码-发送验证码*/
    @POST("app_handler.aspx")
    fun forgetpassword_sendmsg(@QueryMap map : Map<String,String>) : Observable<Any>
    /*注册*/
    @POST("app_handler.aspx")
    fun register(@QueryMap map : Map<String,String>) : Observable<Any>
    /*注册-发送验证码*/
    @POST("app_handler.aspx")
    fun register_sendmsg(@QueryMap map : Map<String,String>) : Observable<Any>
    /*主页*/
    @POST("app_handler.aspx")
    fun index_info(@QueryMap map : Map<String,String>) : Observable<Any>
    /*获取个人信息*/
    @POST("app_handler.aspx")
    fun member_info(@QueryMap map : Map<String,String>) : Observable<Any>
    /*消息列表*/
    @POST("app_handler.aspx")
    fun talk_list(@QueryMap map : Map<String,String>) : Observable<Any>
    /*发消息 & 获取消息列表(包括已读事件)*/
    @POST("app_handler.aspx")
    fun shifu_send_msg(@QueryMap map : Map<String,String>) : Observable<Any>
    /**
     * Shares its path and its query-map form with shifu_send_msg, so sending a message and
     * fetching messages produce the same request shape. They differ only in the map entries the
     * caller supplies.
     */
    @POST("app_handler.aspx")
    fun shifu_get_msg(@QueryMap map : Map<String,String>) : Observable<Any>
    /*更新用户最新定位*/
    @POST("app_handler.aspx")
    fun update_location(@QueryMap map : Map<String,String>) : Observable<Any>
    /*接单/不接单*/
    @POST("app_handler.aspx")
    fun shifu_change_isjiedan(@QueryMap map : Map<String,String>) : Observable<Any>
    /*获取我的资金*/
    @POST("app_handler.aspx")
    fun fund_info(@QueryMap map : Map<String,String>) : Observable<Any>
    /*更新头像*/
    @POST("app_handler.aspx")
    fun member_headpic(@QueryMap map : Map<String,String>) : Observable<Any>
    /*获取设置信息*/
    @POST("app_handler.aspx")
    fun get_setting_info(@QueryMap map : Map<String,String>) : Observable<Any>
    /*保存设置信息*/
    @Multipart
    @POST("app_handler.aspx")
    fun get_setting_save(@Part("action") action: RequestBody, @Part("skill_pic1") skill_pic1: RequestBody, @Part("skill_pic2") skill_pic2: RequestBody, @Part("skill_pic3") skill_pic3: RequestBody, @Part("isJieDan") isJieDan: RequestBody, @Part("entFuWuList_json") entFuWuList_json: RequestBody, @Part("myFuWuDiQuList_json") myFuWuDiQuList_json: RequestBody) : Observable<Any>
    /*获取实名认证信息*/
    @POST("app_handler.aspx")
    fun sfz_rz_info(@QueryMap map : Map<String,String>) : Observable<Any>
    /*保存实名认证信息*/
    @Multipart
    @POST("app_handler.aspx")
    fun sfz_rz_apply(@Part("action") action: RequestBody, @Part("sfz_pic1") sfz_pic1: RequestBody, @Part("sfz_pic2") sfz_pic2: RequestBody, @Part("sfz_pic3") sfz_pic3: RequestBody, @Part("skill_pic1") skill_pic1: RequestBody, @Part("skill_pic2") skill_pic2: RequestBody, @Part("skill_pic3") skill_pic3: RequestBody, @Part("sfz_name") sfz_name: RequestBody, @Part("sfz_no") sfz_no: RequestBody, @Part("headPic") headPic: RequestBody, @Part("entFuWuList_json") entFuWuList_json: RequestBody, @Part("myFuWuDiQuList_json") myFuWuDiQuList_json: RequestBody) : Observable<Any>
    /*获取我的银行卡信息*/
    @POST("app_handler.aspx")
    fun my_bank(@QueryMap map : Map<String,String>) : Observable<Any>
    /*提现保存*/
    @POST("app_handler.aspx")
    fun tixian_save(@QueryMap map : Map<String,String>) : Observable<Any>
    /*获取资金明细列表*/
    @POST("app_handler.aspx")
    fun money_list_action(@QueryMap map : Map<String,String>) : Observable<Any>
    /*支付保证金(从APP发起)*/
    @POST("app_handler.aspx")
    fun bzj_pay(@QueryMap map : Map<String,String>) : Observable<Any>
    /*获取我的分享推荐*/
    @POST("app_handler.aspx")
    fun share_info(@QueryMap map : Map<String,String>) : Observable<Any>
    /*获取我的服务订单*/
    @POST("app_handler.aspx")
    fun my_fuwu_order(@QueryMap map : Map<String,String>) : Observable<Any>
    /*获取预约订单详情*/
    @POST("app_handler.aspx")
    fun my_fuwu_order_detail(@QueryMap map : Map<String,String>) : Observable<Any>
    /*获取订单消息提醒*/
    @POST("app_handler.aspx")
    fun my_fuwu_order_tixing(@QueryMap map : Map<String,String>) : Observable<Any>
    /*标记订单成功or失败*/
    @POST("app_handler.aspx")
    fun my_fuwu_order_success(@QueryMap map : Map<String,String>) : Observable<Any>
    /**
     * Paired with my_fuwu_order_success under the comment above. The two requests have the same
     * path and form, so whether an order is marked a success or a failure depends only on the
     * entries placed in the map.
     */
    @POST("app_handler.aspx")
    fun my_fuwu_order_fail(@QueryMap map : Map<String,String>) : Observable<Any>
    /*一键支付*/
    @POST("app_handler.aspx")
    fun fuwu_order_yjpay(@QueryMap map : Map<String,String>) : Observable<Any>
    /*测试*/
    @Multipart
    @POST("admin/admin/login")
    fun test(@Part("id") id: RequestBody, @Part("type") conInfo: RequestBody) : Observable<Any>
}
