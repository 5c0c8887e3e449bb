// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh): written from this app's calls; not the library's code.
package com.scwang.smartrefresh.layout.api

import android.content.Context
import android.view.View
import com.scwang.smartrefresh.layout.constant.RefreshState

/** What a header creator and a refresh listener are handed: the layout being refreshed. */
interface RefreshLayout {
    /** Colour resources: the first is the header's background, the second its text colour. */
    fun setPrimaryColorsId(vararg primaryColorId: Int): RefreshLayout

    fun finishRefresh(): RefreshLayout
}

/** A view shown above the content while it is pulled down and while it refreshes. */
interface RefreshHeader {
    fun getView(): View
    fun setPrimaryColors(vararg colors: Int)
    fun onStateChanged(state: RefreshState)
}

/** A view for loading more below the content (kept by the layout, shown by no caller here). */
interface RefreshFooter {
    fun getView(): View
    fun setPrimaryColors(vararg colors: Int)
}

fun interface DefaultRefreshHeaderCreator {
    fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader
}

fun interface DefaultRefreshFooterCreator {
    fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter
}
