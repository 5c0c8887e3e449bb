/*
 * Lets Gson deserialize JSON arrays into List<PCACodePO> despite type erasure.
 */
package com.example.lhf.master.work.activity.mine

import com.example.lhf.master.work.bean.PCACodePO
import com.google.gson.reflect.TypeToken

class PcaCodeListType : TypeToken<List<PCACodePO>>()
