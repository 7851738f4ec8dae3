/*
 * Logs each request and its response code through Logger, then lets the call go on unchanged.
 */
package app.net.interceptor;

import java.io.IOException;

import log.Logger;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Logger.debug("NetModule", "request %s %s", request.method(), request.url());
        Response response = chain.proceed(request);
        Logger.debug("NetModule", "response %s %s", response.code(), request.url());
        return response;
    }
}
