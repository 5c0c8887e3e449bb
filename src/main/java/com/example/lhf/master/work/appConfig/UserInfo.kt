/*
 * Holds the signed-in user's data as user_-prefixed String properties and persists them as one
 * JSON string under the key UserInfo in the com.example.lhf.general preferences file.
 * sharedUserInfo lazily builds the companion singleton and fills it by reflection from that JSON.
 * saveUserInfo goes the other way, reading each user_ property through its generated getter and
 * writing the JSON back. Both directions find properties by the user_ name prefix, so a new String
 * property with that prefix is persisted without further code.
 */
package com.example.lhf.master.work.appConfig

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.example.lhf.master.work.MyApplication

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

//用户登录之后的基本数据表（可扩展）

class UserInfo {
    var user_autoLoginKey: String? = ""                 //刷新token
    var user_shifuGongHao: String? = ""                 //工号
    var user_fund: String? = ""                         //资金
    var user_sfz_name: String? = ""                     //名字
    var user_head_portrait: String? = ""                //头像
    var user_latitude: String? = ""                     //纬度
    var user_longitude: String? = ""                    //经度
    var user_deviceToken: String? = ""                  //设备token

    /**
     * True only when the refresh token is non-null and non-empty.
     */
    val isLogin: Boolean
        get() = if (user_autoLoginKey != null && user_autoLoginKey != "") true else false

    /**
     * Raw stored JSON, or an empty string when nothing has been saved yet.
     */
    val userInfo: String?
        get() {
            val sp = MyApplication().getInstance().getSharedPreferences("com.example.lhf.general", Context.MODE_PRIVATE)
            return sp.getString("UserInfo", "")
        }

    /**
     * Swaps in a blank singleton before saving, so every user_ entry is written as an empty string
     * and isLogin on the new singleton is false.
     */
    fun clearUserSession() {
        singleton = UserInfo()
        saveUserInfo()
    }

    fun saveUserInfo() {
        val pref = MyApplication().getInstance().getSharedPreferences("com.example.lhf.general", Context.MODE_PRIVATE)
        val editor = pref.edit()

        //反射获取类型所有字段
        val user_json = JSONObject()
        // Property names come from this object's class, but the values below are read from the
        // companion singleton, not from this.
        val fields = this.javaClass.declaredFields
        for (field in fields) {
            val name = field.name

            //从字段中找user_字段并且存储到user_json
            if (name.length > 5) {
                val s = name.substring(0, 5)
                if (s == "user_") {
                    // Builds the Kotlin getter name, e.g. user_fund gives getUser_fund.
                    val get = "get" + name.substring(0, 1).toUpperCase() + name.substring(1)
                    var getter: Method? = null
                    try {
                        getter = singleton!!.javaClass.getMethod(get)
                    } catch (e: NoSuchMethodException) {
                        e.printStackTrace()
                    }

                    try {
                        val value = getter!!.invoke(singleton)
                        user_json.put(name, value)
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    } catch (e: InvocationTargetException) {
                        e.printStackTrace()
                    }

                }
            }
        }
        editor.putString("UserInfo", user_json.toString())

        // commit writes synchronously, so the data is stored when saveUserInfo returns.
        editor.commit()
    }

    companion object {

        private var singleton: UserInfo? = null

        /**
         * Creates and loads the singleton only on first call; later calls return it unchanged even
         * if the stored JSON has changed.
         */
        fun sharedUserInfo(): UserInfo {
            if (singleton == null) {
                singleton = UserInfo()
                val userInfo_sp = MyApplication().getInstance().getSharedPreferences("com.example.lhf.general", Context.MODE_PRIVATE)
                if (userInfo_sp.getString("UserInfo", "") != "") {
                    val userinfo = JSONObject.parseObject(userInfo_sp.getString("UserInfo", ""))
                    val fields = singleton!!.javaClass.declaredFields

                    for (field in fields) {
                        val name = field.name


                        if (name.length > 5) {
                            val s = name.substring(0, 5)
                            //从字段中找user_字段并从userinfo中读取赋值
                            if (s == "user_") {
                                // For example, user_fund gives setUser_fund; the lookup below asks
                                // for a single String parameter, so only String properties are
                                // restored.
                                val set = "set" + name.substring(0, 1).toUpperCase() + name.substring(1)
                                var setter: Method? = null
                                try {
                                    setter = singleton!!.javaClass.getMethod(set, String::class.java)
                                } catch (e: NoSuchMethodException) {
                                    e.printStackTrace()
                                }

                                try {
                                    setter!!.invoke(singleton, userinfo.getString(name))
                                } catch (e: IllegalAccessException) {
                                    e.printStackTrace()
                                } catch (e: InvocationTargetException) {
                                    e.printStackTrace()
                                }

                            }
                        }
                    }
                }
            }

            return singleton!!
        }
    }
}
