/*
 * Decodes one response body with a Gson adapter and rejects any content after the first JSON
 * value.
 */
package com.example.lhf.master.work.network

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonToken
import java.io.IOException
import okhttp3.ResponseBody
import retrofit2.Converter

class GsonResponseBodyConverter<T>(private val gson: Gson, private val adapter: TypeAdapter<T>) : Converter<ResponseBody,T>{

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        val jsonReader = gson.newJsonReader(value.charStream())

        try {
            val result = adapter.read(jsonReader)
            // A body such as {"a":1}{"b":2} would otherwise decode as its first object alone; this
            // check turns it into an error.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw JsonIOException("JSON document was not fully consumed.")
            }
            return result
        } finally {
            // Closes the body whether decoding succeeds or throws.
            value.close()
        }
    }
}
