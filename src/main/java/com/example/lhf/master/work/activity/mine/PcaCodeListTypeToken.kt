package com.example.lhf.master.work.activity.mine

import com.example.lhf.master.work.bean.PCACodePO
import com.google.gson.reflect.TypeToken

/**
 * Subclass keeps the List<PCACodePO> element type available to Gson at runtime.
 */
class PcaCodeListTypeToken : TypeToken<List<PCACodePO>>()
