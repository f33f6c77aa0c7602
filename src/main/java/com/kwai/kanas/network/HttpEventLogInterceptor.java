package com.kwai.kanas.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An interceptor to catch exception for statistics purpose.
 */
public class HttpEventLogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        // These stay 0 and "" when proceed() throws before any response exists.
        int httpCode = 0;
        String expire = "";
        try {
            response = chain.proceed(request);
            httpCode = response.code();
            expire = response.header("Expires");

            // Turns a non-2xx response into an exception so it reaches the catch below and is
            // wrapped with its code. Its body is closed first, as no caller gets the response.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException(response.code() + ", " + response.message());
            }

            return response;

        } catch (Exception e) {
            if (e instanceof HttpEventLogException) {
                // Prevent from nesting.
                throw e;

            } else {
                throw new HttpEventLogException(e, request, httpCode, expire);
            }
        }
    }
}
