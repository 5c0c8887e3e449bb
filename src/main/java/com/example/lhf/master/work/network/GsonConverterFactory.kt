/*
 * Plugs Gson into Retrofit by looking up Gson's adapter for each declared body type and wrapping
 * it in a converter, one for decoding responses and one for encoding request bodies. Instances
 * come only from create, since the constructor is private.
 */
package com.example.lhf.master.work.network

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

class GsonConverterFactory : Converter.Factory {
    companion object {
        /** Create an instance using a default [Gson] instance for conversion.  */
        fun create(): GsonConverterFactory {
            return create(Gson())
        }

        /** Create an instance using `gson` for conversion.  */
        fun create(gson: Gson): GsonConverterFactory {
            return GsonConverterFactory(gson)
        }
    }

    private val gson: Gson

    private constructor(gson: Gson) {
        this.gson = gson
    }

    override fun responseBodyConverter( type: Type,  annotations: Array<Annotation>,  retrofit: Retrofit): Converter<ResponseBody, *> {
        // The unchecked cast lets one converter class serve any type. For an Observable<Any> call
        // the type is Object, whose Gson adapter yields maps, lists, strings, doubles and
        // booleans.
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonResponseBodyConverter(gson, adapter)
    }

    override fun requestBodyConverter(type: Type,  parameterAnnotations: Array<Annotation>,  methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
        val adapter = gson.getAdapter(TypeToken.get(type)) as TypeAdapter<Any>
        return GsonRequestBodyConverter(gson, adapter)
    }
}
