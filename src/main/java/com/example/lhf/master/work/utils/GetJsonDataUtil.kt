package com.example.lhf.master.work.utils

import android.content.Context

/**
 * Reads JSON files shipped in assets/.
 */
class GetJsonDataUtil {

    /**
     * The whole text of assets/fileName, read as UTF-8.
     */
    fun getJson(context: Context, fileName: String): String {
        return context.assets.open(fileName).bufferedReader(Charsets.UTF_8).use { it.readText() }
    }
}
