package com.kontakt.sdk.android.common.util;

import android.os.Build;
import android.util.Log;

import com.kontakt.sdk.android.cloud.util.StringUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Provides interceptors used in an exchange with the API or a cloud-based service.
 * <p>
 * Specifically, provides rudimentary operations to add common request headers, to log a request
 * and its associated response, and to encode characters not allowed in request URLs.
 */
public class ApiUtils {

    /**
     * Returns an instance of common headers interceptor.
     * @param apiKey the common apiKey.
     * @param apiVersion the version number of the API in use.
     * @return an interceptor as an Interceptor object.
     */
    public static Interceptor commonHeadersInterceptor(final String apiKey, final int apiVersion) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // header() below replaces any value the caller already set under the same name, so
                // these headers always win.
                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                    .header("Accept", "application/vnd.com.kontakt+json;version=" + apiVersion)
                    .header("Api-Key", apiKey)
                    .method(original.method(), original.body());

                // When this is null the request goes out without the agent header instead of
                // failing.
                String kontaktAgentHeader = kontaktAgentHeader();
                if (kontaktAgentHeader != null) {
                    requestBuilder.header("x-kontakt-agent", kontaktAgentHeader);
                }

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        };
    }

    /**
     * Returns an instance of HTTP logging interceptor.
     * @return an interceptor as an Interceptor object.
     */
    public static Interceptor httpLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level writes the request and response headers, including Api-Key, and the full
        // bodies to the log.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return loggingInterceptor;
    }

    /**
     * Returns an instance that intercepts the JSON request and response and writes both out
     * as debug logs.
     * @return an interceptor as an Interceptor object.
     */
    public static Interceptor loggingInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);

                // string() reads the whole body into memory and closes the source, so the body
                // cannot be read again by later code.
                String rawResponseJson = response.body().string();
                String rawRequestJson = request.toString();

                Log.d("com.kontakt.sdk.android", String.format("raw JSON request is: %s %s", rawRequestJson, request.url()));
                Log.d("com.kontakt.sdk.android", String.format("raw JSON response is: %s", rawResponseJson));

                // The body was consumed above, so the response is rebuilt with a fresh copy
                return response.newBuilder()
                    .body(ResponseBody.create(response.body().contentType(), rawResponseJson))
                    .build();

            }
        };
    }

    /**
     * Returns an instance that percent-encodes pipe characters in the request URL.
     * @return an interceptor as an Interceptor object.
     */
    public static Interceptor forbiddenCharsEncodingInterceptor() {
        // Only the pipe is handled; any other character the URL parser refuses still fails at
        // url().
        return chain -> {
            Request request = chain.request();
            Log.d("com.kontakt.sdk.android", "Encoding pipes inside " + request.url() + " -> " + request.url().toString().replace("|", "%7C"));
            // Every pipe in the whole URL string is replaced, in path and query alike. The string
            // is then parsed again as a URL, and existing percent escapes are left as they are.
            request = request.newBuilder()
                .url(request.url().toString().replace("|", "%7C"))
                .build();

            return chain.proceed(request);
        };
    }

    /**
     * Builds the agent header value from the SDK version and the Android API level.
     * @return the header value, or null if it contains characters that are not printable ASCII.
     */
    private static String kontaktAgentHeader() {
        String sdkVersion = "7.1.16";
        int osVersion = Build.VERSION.SDK_INT;
        // The default locale formats the %d digits, so some locales yield non-ASCII digits; OkHttp
        // rejects header values that are not ASCII, so the check below drops the header rather
        // than failing the request.
        String header = String.format(Locale.getDefault(), "sdk-%s-Android-%d", sdkVersion, osVersion);
        if (!StringUtils.isAsciiPrintable(header)) {
            return null;
        }
        return header;
    }
}
