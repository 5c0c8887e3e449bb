// Stand-in for FlycoTabLayout (com.flyco.tablayout): written from this app's calls; not the library's code.
package com.flyco.tablayout.listener

interface OnTabSelectListener {
    /** A tap on a tab other than the current one; it is already the current tab. */
    fun onTabSelect(position: Int)

    /** A tap on the current tab. */
    fun onTabReselect(position: Int)
}
