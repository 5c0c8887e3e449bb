// Stand-in for the Umeng push SDK: a plain local stand-in that lets the app's code run (no push service); not the SDK's code.
package com.umeng.message

interface IUmengRegisterCallback {
    fun onSuccess(deviceToken: String)
    fun onFailure(s: String, s1: String)
}
