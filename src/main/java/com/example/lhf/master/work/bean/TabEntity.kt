/*
 * Tab entry for a CustomTabEntity tab bar, giving its title and its selected and unselected icon
 * ids.
 */
package com.example.lhf.master.work.bean

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(title: String, private var selectedIcon: Int, private var unSelectedIcon: Int) : CustomTabEntity {
  /**
   * Var, so the tab text can change after construction.
   */
  var title : String = title
  override fun getTabSelectedIcon(): Int=selectedIcon

  override fun getTabTitle(): String=this.title

  override fun getTabUnselectedIcon(): Int =unSelectedIcon
}
