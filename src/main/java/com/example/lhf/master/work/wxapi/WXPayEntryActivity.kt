package com.example.lhf.master.work.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager

import com.example.lhf.master.work.MyApplication
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信支付结果回调
 *
 * WeChat starts this activity (<package>.wxapi.WXPayEntryActivity, exported) with the result of a
 * payment request. The result goes on as the local broadcast "WXpayresult" with the String extra
 * "result" = errCode ("0" paid, "-1" failed, "-2" cancelled), which ConfirmOrderActivity waits for.
 * The activity has no screen of its own and finishes at once.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleWXIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleWXIntent(intent)
    }

    private fun handleWXIntent(intent: Intent) {
        // The api registered with the app id in MyApplication reads the reply and calls onResp.
        val handled = (application as MyApplication).api?.handleIntent(intent, this) ?: false
        if (!handled) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val intent = Intent("WXpayresult")
            intent.putExtra("result", resp.errCode.toString())
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        finish()
    }
}
