/*
 * Builds and caches the ApiService proxy. One lazily built OkHttpClient adds the Authorization
 * header and then BaseUrlInterceptor to every request. The service getter rebuilds Retrofit on top
 * of that same client whenever UriConstants.BASE_URL differs from the URL the cached proxy was
 * built with.
 */
package styd.saas.staff.net

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import styd.saas.staff.api.ApiService
import styd.saas.staff.api.BaseUrlInterceptor
import styd.saas.staff.api.UriConstants
import styd.saas.staff.utils.Preference
import java.util.concurrent.TimeUnit

/**
 * Retrofit 管理：每个请求带上登录 token（Authorization: Bearer），UriConstants.BASE_URL 变化后重建 service
 */
object RetrofitManager {

    private val token by Preference("token", "")

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .addInterceptor {
                    // token is read as each request passes through, not when the client is built,
                    // so a token saved after login is still picked up.
                    it.proceed(it.request().newBuilder().header("Authorization", "Bearer $token").build())
                }
                .addInterceptor(BaseUrlInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
    }

    private var baseUrl = ""
    private var api: ApiService? = null

    val service: ApiService
        /**
         * Synchronized so that two threads cannot build the proxy at the same time or see baseUrl
         * and api out of step.
         */
        @Synchronized get() {
            // For example, after BASE_URL switches to the test entry of URL_ARRAY, the next call
            // builds a new proxy that reuses the same OkHttpClient.
            if (api == null || baseUrl != UriConstants.BASE_URL) {
                baseUrl = UriConstants.BASE_URL
                api = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(ApiService::class.java)
            }
            return api!!
        }
}
