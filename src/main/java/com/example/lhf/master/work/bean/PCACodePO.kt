/*
 * Top-level code-name entry whose children are CCodePO entries holding AddressInfoPO items.
 */
package com.example.lhf.master.work.bean

data class PCACodePO(val code: String, val name: String, val children: List<CCodePO>)
