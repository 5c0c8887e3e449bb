// Stand-in for the kotlinx.android.synthetic accessors that the kotlin-android-extensions compiler plugin would
// generate for this layout (the served plugin is built for the embeddable compiler and cannot run under
// kotlin-maven-plugin): one property per id that the app reads, finding the view by its R.id.
package kotlinx.android.synthetic.main.fragment_mine

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.example.lhf.master.work.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

private fun <T : View> Fragment.find(id: Int): T = view!!.findViewById(id)

val Fragment.rl_user_info: View get() = find(R.id.rl_user_info)
val Fragment.rl_chat: View get() = find(R.id.rl_chat)
val Fragment.rl_user_take_order_setting: View get() = find(R.id.rl_user_take_order_setting)
val Fragment.rl_user_connect_server: View get() = find(R.id.rl_user_connect_server)
val Fragment.rl_user_comment_problem: View get() = find(R.id.rl_user_comment_problem)
val Fragment.rl_user_function_master_school: View get() = find(R.id.rl_user_function_master_school)
val Fragment.btn_server_phone: View get() = find(R.id.btn_server_phone)
val Fragment.iv_user_head_portrait: ImageView get() = find(R.id.iv_user_head_portrait)
val Fragment.rl_user_wallet: View get() = find(R.id.rl_user_wallet)
val Fragment.rl_history_order: View get() = find(R.id.rl_history_order)
val Fragment.rl_user_my_share: View get() = find(R.id.rl_user_my_share)
val Fragment.rl_user_my_master: View get() = find(R.id.rl_user_my_master)
val Fragment.mRefreshLayout: SmartRefreshLayout get() = find(R.id.mRefreshLayout)
val Fragment.tv_user_account: TextView get() = find(R.id.tv_user_account)
val Fragment.tv_user_work_num: TextView get() = find(R.id.tv_user_work_num)
val Fragment.rtv_chat_number: TextView get() = find(R.id.rtv_chat_number)
