/*
 * Code-name entry whose children are AddressInfoPO items.
 */
package com.example.lhf.master.work.bean

data class CCodePO(val code: String, val name: String, val children: List<AddressInfoPO>)
