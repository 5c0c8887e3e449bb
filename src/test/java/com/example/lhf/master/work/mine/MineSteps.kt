package com.example.lhf.master.work.mine

import com.example.lhf.master.work.idle
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.lhf.master.work.Backend
import com.example.lhf.master.work.R
import com.example.lhf.master.work.activity.MainActivity
import com.example.lhf.master.work.appConfig.UserInfo
import com.example.lhf.master.work.fragment.MineFragment
import com.flyco.tablayout.CommonTabLayout
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Steps shared by the tests of the mine tab, the wallet and the withdrawal (issue 10).

/** Taps the third tab of MainActivity's tab bar and returns the mine tab. */
internal fun showMineTab(main: MainActivity): MineFragment {
    main.findViewById<CommonTabLayout>(R.id.tab_layout).getChildAt(2).performClick()
    idle()
    val mine = main.supportFragmentManager.findFragmentByTag("mine") as MineFragment
    assertTrue(mine.isVisible)
    return mine
}

internal fun click(root: View, id: Int) {
    root.findViewById<View>(id).performClick()
    idle()
}
