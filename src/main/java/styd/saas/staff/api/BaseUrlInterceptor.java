/*
 * Rewrites the destination of OkHttp requests that carry a url_name header. The header is
 * stripped, and for the value shop_mall_api the scheme, host and port are taken from MALL_URL,
 * while path and query stay the same. MALL_URL is a public static field, so later requests use
 * whatever value it holds at the time. Requests without the header go on unchanged.
 */
package styd.saas.staff.api;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * API域名更改
 */
public class BaseUrlInterceptor implements Interceptor {

    // 商城接口域名，运行时可改
    public static String MALL_URL = "https://dmall-api.example/";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = request.url();

        Request.Builder builder = request.newBuilder();
        List<String> urlName = request.headers("url_name");

        // Only the first url_name value is read, and removing the header keeps this routing hint
        // from being sent to the server.
        if (urlName != null && urlName.size() > 0) {
            builder.removeHeader("url_name");

            HttpUrl baseURL = null;

            String name = urlName.get(0);
            if ("shop_mall_api".equals(name)) {
                baseURL = HttpUrl.parse(MALL_URL);
            }

            //重建新的HttpUrl，需要重新设置的url部分

            HttpUrl newHttpUrl = url.newBuilder()
                    .scheme(baseURL.scheme())//更换网络协议 http、https
                    .host(baseURL.host())//更换主机名
                    .port(baseURL.port())//更换端口
                    .build();
            request = builder.url(newHttpUrl).build();
        }
        return chain.proceed(request);
    }
}
