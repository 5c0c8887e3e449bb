// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): written from this app's calls; not the library's code.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

fun interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
