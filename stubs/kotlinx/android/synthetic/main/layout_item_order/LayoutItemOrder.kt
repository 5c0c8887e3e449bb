// Stand-in for the kotlinx.android.synthetic accessors that the kotlin-android-extensions compiler plugin would
// generate for this layout (the served plugin is built for the embeddable compiler and cannot run under
// kotlin-maven-plugin): one property per id that the app reads, finding the view by its R.id.
package kotlinx.android.synthetic.main.layout_item_order

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.example.lhf.master.work.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

val Fragment.rv_order_list: RecyclerView get() = view!!.findViewById(R.id.rv_order_list)
val Fragment.mRefreshLayout: SmartRefreshLayout get() = view!!.findViewById(R.id.mRefreshLayout)
