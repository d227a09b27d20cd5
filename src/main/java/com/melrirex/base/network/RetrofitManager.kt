/*
 * Builds one Retrofit instance, on the first createService call, with 15-second connect and
 * 30-second read timeouts and Gson parsing; every service comes from it.
 */
package com.melrirex.base.network

import com.melrirex.base.utils.SpUtil
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Makes the API services against Constant.API_SERVICE. Each request carries the stored login token
 * in the header TOKEN_HEADER.
 */
class RetrofitManager private constructor() {

    companion object {
        const val TOKEN_HEADER = "token"

        @JvmField
        val INSTANCE = RetrofitManager()
    }

    /**
     * API_SERVICE is read only here, so a change of api.service after the first service is made
     * has no effect.
     */
    private val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val token = SpUtil.get("user_token", "") as String
                // The token is read again on each request, so a login saved later applies at once;
                // an empty token sends no header.
                val request = chain.request().newBuilder()
                if (token.isNotEmpty()) request.header(TOKEN_HEADER, token)
                chain.proceed(request.build())
            }
            .build()
        Retrofit.Builder()
            .baseUrl(Constant.API_SERVICE)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun <T> createService(service: Class<T>): T = retrofit.create(service)
}
