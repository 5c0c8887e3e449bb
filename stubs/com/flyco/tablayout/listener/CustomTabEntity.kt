// Stand-in for FlycoTabLayout (com.flyco.tablayout): written from this app's calls; not the library's code.
package com.flyco.tablayout.listener

/** One tab: its title and the icon resources for its selected and unselected looks (0: no icon). */
interface CustomTabEntity {
    fun getTabTitle(): String
    fun getTabSelectedIcon(): Int
    fun getTabUnselectedIcon(): Int
}
