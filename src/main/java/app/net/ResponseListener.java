/*
 * Handles the OkHttp result of one request sent through NetClient and turns it into a single
 * ResponseCallback call, always posted through TaskRunner.post rather than made on the OkHttp
 * thread. A non-2xx reply becomes an error that carries the code. For a 2xx reply the body is read
 * as text. URLs accepted by netModule.isTrackedUrl are parsed as an ApiResponse envelope and their
 * data decoded, while other URLs pass the raw text on. Any exception along the way becomes onError
 * with that exception, and the response is always closed.
 */
package app.net;

import com.syrivio.legionsdk.bean.ApiResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import app.constants.Constants;
import app.user.MessageBuilder;
import codec.ResponseDecoder;
import json.JsonUtils;
import log.Logger;
import net.ellazo.ResponseCallback;
import task.TaskRunner;

public class ResponseListener implements Callback {

    /**
     * Supplies isTrackedUrl and the fallback parse through NetClient.parseResponse.
     */
    public final NetClient netModule;
    public final String requestId;
    public final ResponseCallback callback;
    /**
     * The request as built before sending; its URL, not call.request(), decides tracking and
     * whether the data is decoded.
     */
    public final Request request;

    public ResponseListener(NetClient netModule, String requestId, ResponseCallback callback, Request request) {
        this.netModule = netModule;
        this.requestId = requestId;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void onFailure(Call call, IOException error) {
        Logger.error("NetModule", "onFail requestId:%s, url:%s, error:%s", this.requestId, call.request().url(), error.toString());
        // A null callback is allowed, because every posted Runnable checks it first.
        TaskRunner.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(requestId, error);
                }
            }
        });
    }

    @Override
    public void onResponse(Call call, final Response response) {
        Logger.debug("NetModule", "onRes requestId:%s, url:%s, resCode:%s", requestId, call.request().url(), response.code());
        if (response.isSuccessful()) {
            String resStr = null;
            boolean isdecodeSuccess = false;
            try {
                // Reading the body can throw IOException, which the outer catch turns into
                // onError; new String(bytes) uses the platform default charset.
                byte[] bytes = response.body().bytes();
                if (bytes != null) {
                    resStr = new String(bytes);
                }else {
                    resStr = "";
                }
                Logger.debug("NetModule", "onRes requestId:%s, url:%s, resCode:%s, resStr:%s", requestId, call.request().url(), response.code(), resStr);
                if (netModule.isTrackedUrl(request)) {
                    String msg = "";
                    String data = "";
                    String status = "";
                    try {
                        // A parse failure is caught below and logged, leaving msg and status
                        // empty, so the reply goes down the error path.
                        ApiResponse apiResponse = JsonUtils.fromJson(resStr, ApiResponse.class);
                        if (apiResponse != null) {
                            int newStatus = apiResponse.getStatus();
                            String newMsg = apiResponse.getMsg();
                            String newData = apiResponse.getData();
                            // Only status 1 or 200 counts as success, and status is recorded only
                            // then; for example, {status: 500, msg: "bad"} ends as onError with
                            // "error:bad, code:".
                            if (1 == newStatus || 200 == newStatus) {
                                isdecodeSuccess = true;
                                status = newStatus + "";
                            }
                            if (newMsg != null) {
                                msg = newMsg;
                            }
                            if (newData != null) {
                                data = newData;
                            }
                            Logger.debug("NetModule", "newStatus:" + newStatus + ",newMsg:" + newMsg + ",newData:" + newData + ",suc:" + isdecodeSuccess);
                        } else {
                            Logger.debug("NetModule", "apiResponse is null");
                            // A null envelope falls back to NetClient.parseResponse for msg,
                            // status and data, but isdecodeSuccess stays false, so the reply still
                            // reaches onError.
                            NetClient.Response remoteResponse = NetClient.parseResponse(netModule,resStr, "", "", "", false);
                            msg = remoteResponse.msg;
                            status = remoteResponse.status;
                            data = remoteResponse.data;
                        }
                    } catch (Throwable t) {
                        Logger.debug("NetModule", "onRes JsonParser.parseJsonFroMap,requestId:%s, url:%s, resCode:%s, resStr:%s, errmsg:%s", requestId, call.request().url(), response.code(), resStr, t.getLocalizedMessage());
                    }
                    if (isdecodeSuccess) {
                        String decodedataNew;
                        HttpUrl url = request.url();
                        // the server time response is passed on without decoding
                        if (url == null || !url.toString().contains(Constants.UrlConfig.SERVER_TIME)) {
                            // If decoding throws, the outer catch reports it through onError.
                            decodedataNew = ResponseDecoder.INSTANCE.decode(data);
                            Logger.debug("NetModule", "onRes decode url:%s, data: %s", request.url(), data);
                            Logger.debug("NetModule", "onRes decode url:%s, decodedata: %s", request.url(), decodedataNew);
                        } else {
                            decodedataNew = data;
                        }
                        String finalData = decodedataNew;
                        TaskRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess(requestId, finalData);
                                }
                            }
                        });
                    } else {
                        Logger.debug("NetModule", "onRes decode,fail, url:%s, fmsg: %s,fstatus:%s", request.url(), msg, status);
                        // msg and status are reassigned above, so they are copied into final
                        // locals that the Runnable can capture.
                        String finalMsg = msg;
                        String finalStatus = status;
                        TaskRunner.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    Logger.debug("NetModule", "callback.onError");
                                    callback.onError(requestId, new RuntimeException(MessageBuilder.start("error:").append(finalMsg).append(", code:").append(finalStatus).toString()));
                                }
                            }
                        });
                    }
                } else {
                    Logger.debug("NetModule", "onRes decode,no need decode, url:%s, decodedata: %s", request.url());
                    // Untracked URLs hand the raw body text to onSuccess without parsing or
                    // decoding.
                    String finalResStr = resStr;
                    TaskRunner.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onSuccess(requestId, finalResStr);
                                        }
                                    }
                                });
                }
            } catch (Exception exception) {
                // Only Exception is caught here; an Error still passes through the finally block
                // that closes the response.
                Logger.debug("NetModule", "on fail, url:%s, errmsg: %s，local: %s", request.url(), exception.getMessage(), exception.getLocalizedMessage());
                TaskRunner.post(new Runnable() {
                    public void run() {
                        if (callback != null) {
                            callback.onError(requestId, exception);
                        }
                    }
                });
            } finally {
                try {
                    // Closing releases the connection, and a failure while closing is only logged.
                    response.close();
                } catch (Throwable th) {
                    Logger.error("Net", th);
                }
            }
        } else {
            // Any non-2xx code becomes onError with a message such as "code:404", and this branch
            // closes the response without reading the body.
            response.close();
            TaskRunner.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError(requestId, new Exception(MessageBuilder.start("code:").append(response.code()).toString()));
                    }
                }
            });
        }
    }
}
