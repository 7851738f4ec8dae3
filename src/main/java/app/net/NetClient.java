/*
 * Sends HTTP requests through OkHttp asynchronously and parses the JSON replies into a small
 * Response holder. For URLs that UrlChecker recognises, send first merges a set of device, locale,
 * app and channel fields into the caller's params map, then places the params in the query string
 * for HTTP_GET or in a form body for HTTP_POST. Most device values are read lazily and cached in
 * static DeviceInfoCache fields, and some are also persisted in PrefsProvider, so every instance
 * and call shares them. The constructor runs NetInitializer and registers the instance as the
 * FeatureFlags delegate. The OkHttp client is built on the first send.
 */
package app.net;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;

import java.time.ZoneId;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.ActivityCallbacks;
import channel.ChannelInfo;
import app.constants.Constants;
import app.device.AppVersionInfo;
import app.device.DeviceIdProvider;
import app.device.DeviceInfoCache;
import net.ellazo.FeatureFlags;
import net.ellazo.RequestHandler;
import net.ellazo.ResponseCallback;
import app.listener.ClientListener;
import log.Logger;
import app.net.interceptor.LoggingInterceptor;
import app.net2.UrlChecker;
import prefs.PrefsProvider;
import app.service.api.ServiceLocator;
import app.state.AppState;

/**
 * NetClient 专注于处理网络请求与响应
 * 作为 RequestHandler 的具体实现
 */
public class NetClient extends ActivityCallbacks implements RequestHandler {
    /**
     * Built on the first send with a LoggingInterceptor and reused afterwards; a client assigned
     * here before that is used as is.
     */
    public OkHttpClient httpClient;
    /**
     * The listener given at construction; buildCommonParams adds the channel fields only while
     * this is non-null.
     */
    public ClientListener callback;
    /**
     * Shared by all instances and incremented once per generated request id, where it becomes the
     * last part of the id.
     */
    public static volatile int requestCount = 0;

    public NetClient(ClientListener clientListener) {
        this.callback = clientListener;
        // Reads AppState.sApplicationContext at construction time, before the instance is handed
        // to FeatureFlags.
        NetInitializer.init(AppState.sApplicationContext);
        // 注册到功能开关
        FeatureFlags.setDelegate(this);
    }

    /**
     * 发送 HTTP 请求
     */
    public String send(int type, String baseUrl, Map<String, String> headers, Map<String, String> params, ResponseCallback callback) {
        // Returns the request id at once; the outcome reaches the caller's ResponseCallback later
        // through the ResponseListener built below.
        String url = baseUrl;
        // The id is made before anything else so the start log line and the request tag carry the
        // same value.
        String requestId = generateRequestId();

        // 如果是已知的 URL，添加公共参数
        if (UrlChecker.isKnownUrl(url)) {
            // This runs before the URL and the request body are made, so the merged fields go into
            // the query for HTTP_GET and into the form body for HTTP_POST. It writes into the
            // caller's params map, which must be non-null and mutable here.
            buildCommonParams(url, params);
        }

        // 处理 GET 请求参数
        url = buildUrlWithParams(type, url, params);

        // 构建请求
        Request.Builder builder = new Request.Builder().tag(requestId).url(url);

        // 添加自定义 Header
        addCustomHeaders(builder, headers);

        // 创建 OkHttp Request
        Request request = createOkHttpRequest(type, url, builder, params);

        // 发送请求
        Logger.log("NetModule", "start requestId:%s, url:%s,params:%s",
            requestId, url, params);

        // Once created, the client is kept in the field and shared by every later call on this
        // instance.
        if (httpClient == null) {
            httpClient = new OkHttpClient().newBuilder()
                .addInterceptor(new LoggingInterceptor()).build();
        }
        // enqueue does not block; the ResponseListener gets this client, the id, the caller's
        // callback and the request so it can match the reply to its call.
        httpClient.newCall(request).enqueue(
            new ResponseListener(this, requestId, callback, request));
        return requestId;
    }

    /**
     * 生成请求 ID
     */
    private String generateRequestId() {
        // The prefix comes from the in-memory cache, then from prefs under "deviceinfokey_lguid",
        // then from a new random UUID that is saved to prefs. Once found, it stays the same across
        // requests and restarts. For example, the third id in a process looks like
        // "<lguid>_<millis>_3".
        String lguid;
        if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.lguid)) {
            lguid = DeviceInfoCache.lguid;
        } else if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.lguid = PrefsProvider.get().getString("deviceinfokey_lguid", ""))) {
            lguid = DeviceInfoCache.lguid;
        } else {
            // 本地没有则生成新的并持久化
            if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.lguid = UUID.randomUUID().toString())) {
                PrefsProvider.get().putString("deviceinfokey_lguid", DeviceInfoCache.lguid);
            } else {
                DeviceInfoCache.lguid = "";
            }
            lguid = DeviceInfoCache.lguid;
        }
        // The counter is static, so ids from different NetClient instances keep counting from the
        // same number.
        requestCount++;
        long millis = System.currentTimeMillis();
        return lguid + "_" + millis + "_" + requestCount;
    }

    /**
     * 构建带参数的 URL
     */
    private String buildUrlWithParams(int type, String baseUrl, Map<String, String> params) {
        // Only HTTP_GET puts params into the query string. Any other type, a null map or an empty
        // map returns baseUrl unchanged.
        if (type != FeatureFlags.HTTP_GET || params == null || params.size() <= 0) {
            return baseUrl;
        }

        // For example, params {k=v} give "a/b?k=v" for "a/b", "a/b?x=1&k=v" for "a/b?x=1&", and
        // "a/b?x=1&k=v" for "a/b?x=1".
        if (!baseUrl.contains("?")) {
            String paramsValue = appendParams("?", params);
            return new StringBuilder(baseUrl).append(paramsValue).toString();
        } else if (baseUrl.endsWith("&")) {
            String paramsValue = appendParams("", params);
            return new StringBuilder(baseUrl).append(paramsValue).toString();
        } else {
            String paramsValue = appendParams("&", params);
            return new StringBuilder(baseUrl).append(paramsValue).toString();
        }
    }

    /**
     * 添加自定义 Header
     */
    private void addCustomHeaders(Request.Builder builder, Map<String, String> headers) {
        // A null map adds no headers, and a null value is sent as an empty header value.
        if (headers != null) {
            Iterator<String> it = headers.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = headers.get(key);
                value = (value == null) ? "" : value;
                builder.addHeader(key, value);
            }
        }
    }

    /**
     * 构建公共参数
     */
    private void buildCommonParams(String url, Map<String, String> params) {
        // Fields are collected in a separate map and merged only at the end, so any caller key
        // with the same name, such as "ver", is overwritten.
        HashMap<String, String> hashMap = new HashMap();
        String gaid = DeviceIdProvider.getGaid();
        String aid = DeviceIdProvider.getAid();

        Logger.log("NetModule", "obtainCommonHeaders androidAdId: %s, aid: %s", gaid, aid);

        hashMap.put("gaid", gaid);
        hashMap.put("aid", aid);

        // An empty or missing cached language is replaced by the default locale's language code.
        if (!DeviceInfoCache.isNotEmpty(DeviceInfoCache.language)) {
            DeviceInfoCache.language = Locale.getDefault().getLanguage();
        }
        if (DeviceInfoCache.language == null) {
            DeviceInfoCache.language = "";
        }
        hashMap.put("slan", DeviceInfoCache.language);

        hashMap.put("pf", "android");

        // 国家：依次尝试 SIM 卡、网络、系统语言
        String country;
        // A cached "Unknown" counts as not found, so detection runs again on each call until a
        // real country appears.
        if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.country) && !"Unknown".equals(DeviceInfoCache.country)) {
            country = DeviceInfoCache.country;
        } else {
            // The labelled block lets the first source that gives a non-empty code skip the rest.
            // The order is SIM, then network, then the default locale, then the first locale of
            // the system configuration.
            detect: {
                try {
                    TelephonyManager telephonyManager = DeviceInfoCache.getTelephonyManager();
                    String simCountryIso = telephonyManager.getSimCountryIso();
                    if (DeviceInfoCache.isNotEmpty(simCountryIso)) {
                        DeviceInfoCache.country = simCountryIso.toUpperCase(Locale.getDefault());
                        if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.country)) {
                            DeviceInfoCache.countrySource = "sim";
                            break detect;
                        }
                    }
                    String networkCountryIso = telephonyManager.getNetworkCountryIso();
                    if (DeviceInfoCache.isNotEmpty(networkCountryIso)) {
                        DeviceInfoCache.country = networkCountryIso.toUpperCase(Locale.getDefault());
                        if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.country)) {
                            DeviceInfoCache.countrySource = "net";
                            break detect;
                        }
                    }
                    String localeCountry = Locale.getDefault().getCountry();
                    if (TextUtils.isEmpty(localeCountry)) {
                        Locale locale = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration())
                                .get(0);
                        if (locale != null) {
                            localeCountry = locale.getCountry();
                        }
                    }
                    if (!TextUtils.isEmpty(localeCountry)) {
                        DeviceInfoCache.countrySource = "language";
                        DeviceInfoCache.country = localeCountry.toUpperCase(Locale.getDefault());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A country that came only from the language setting and reads US or GB is sent as
            // "OTHERS".
            if (DeviceInfoCache.countrySource == "language"
                    && ("US".equalsIgnoreCase(DeviceInfoCache.country) || "GB".equalsIgnoreCase(DeviceInfoCache.country))) {
                DeviceInfoCache.country = "OTHERS";
            }
            // "Unknown" is sent when every source failed, and it makes the next call try again.
            if (DeviceInfoCache.isEmpty(DeviceInfoCache.country)) {
                DeviceInfoCache.country = "Unknown";
            }
            country = DeviceInfoCache.country;
        }
        hashMap.put("cou", country);

        // SIM 卡国家码
        String simCountry;
        // Only a non-empty value is used from the cache, so a device without a SIM country queries
        // the TelephonyManager on every call.
        if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.simCountry)) {
            simCountry = DeviceInfoCache.simCountry;
        } else {
            try {
                DeviceInfoCache.simCountry = DeviceInfoCache.getTelephonyManager().getSimCountryIso();
            } catch (Throwable e) {
                Logger.error("DeviceUtils", e);
            }
            if (DeviceInfoCache.isEmpty(DeviceInfoCache.simCountry)) {
                DeviceInfoCache.simCountry = "";
            }
            simCountry = DeviceInfoCache.simCountry;
        }
        hashMap.put("s_cou", simCountry);

        // 网络国家码
        String networkCountry;
        // Same cache rule as the SIM country: an empty network country is looked up again on each
        // call.
        if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.networkCountry)) {
            networkCountry = DeviceInfoCache.networkCountry;
        } else {
            try {
                DeviceInfoCache.networkCountry = DeviceInfoCache.getTelephonyManager().getNetworkCountryIso();
            } catch (Throwable e) {
                Logger.error("DeviceUtils", e);
            }
            if (DeviceInfoCache.isEmpty(DeviceInfoCache.networkCountry)) {
                DeviceInfoCache.networkCountry = "";
            }
            networkCountry = DeviceInfoCache.networkCountry;
        }
        hashMap.put("n_cou", networkCountry);

        // 机型
        if (DeviceInfoCache.model == null) {
            DeviceInfoCache.model = Build.MODEL;
        }
        if (DeviceInfoCache.model == null) {
            DeviceInfoCache.model = "";
        }
        hashMap.put("mod", DeviceInfoCache.model);

        // 品牌
        if (DeviceInfoCache.brand == null) {
            DeviceInfoCache.brand = Build.BRAND;
        }
        if (DeviceInfoCache.brand == null) {
            DeviceInfoCache.brand = "";
        }
        hashMap.put("brd", DeviceInfoCache.brand);

        // 时区
        String timezone;
        // API level O and above reads the zone id through java.time; older levels use TimeZone. A
        // failure leaves the cache null, which becomes "".
        if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.timezone)) {
            timezone = DeviceInfoCache.timezone;
        } else {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    DeviceInfoCache.timezone = ZoneId.systemDefault().getId();
                } else {
                    DeviceInfoCache.timezone = TimeZone.getDefault().getID();
                }
            } catch (Throwable ignored) {
            }
            if (DeviceInfoCache.timezone == null) {
                DeviceInfoCache.timezone = "";
            }
            timezone = DeviceInfoCache.timezone;
        }
        hashMap.put("ltz", timezone);

        if (DeviceInfoCache.product == null) {
            DeviceInfoCache.product = Build.PRODUCT;
        }
        if (DeviceInfoCache.product == null) {
            DeviceInfoCache.product = "";
        }
        hashMap.put("prod", DeviceInfoCache.product);

        String board;
        // The board comes only from the cache; when nothing was stored there, an empty string is
        // cached and sent.
        if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.board)) {
            board = DeviceInfoCache.board;
        } else {
            if (DeviceInfoCache.board == null) {
                DeviceInfoCache.board = "";
            }
            board = DeviceInfoCache.board;
        }
        hashMap.put("board", board);

        String host;
        // Like board, the host is never detected here; it is either the cached value or "".
        if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.host)) {
            host = DeviceInfoCache.host;
        } else {
            if (DeviceInfoCache.host == null) {
                DeviceInfoCache.host = "";
            }
            host = DeviceInfoCache.host;
        }
        hashMap.put("host", host);

        hashMap.put("pkg", AppState.sApplicationContext.getPackageName());

        String version;
        if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.version)) {
            version = DeviceInfoCache.version;
        } else {
            // The version name is cached only when non-empty; otherwise "" is stored and looked up
            // again next time.
            if (DeviceInfoCache.isEmpty(DeviceInfoCache.version = AppVersionInfo.versionName)) {
                DeviceInfoCache.version = "";
            }
            version = DeviceInfoCache.version;
        }
        hashMap.put("ver", version);
        // The version code is sent as its decimal string.
        hashMap.put("verc", "" + AppVersionInfo.versionCode);

        String did = DeviceIdProvider.getDid();
        // A fresh UUID is made for every request, unlike sid below, which stays the same across
        // requests.
        String uuid = UUID.randomUUID().toString();

        hashMap.put("did", did);
        hashMap.put("uuid", uuid);

        String deviceId;
        // Same three-step lookup as the request-id prefix, but under the prefs key
        // "deviceinfokey_sid".
        if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.sid)) {
            deviceId = DeviceInfoCache.sid;
        } else if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.sid = PrefsProvider.get().getString("deviceinfokey_sid", ""))) {
            deviceId = DeviceInfoCache.sid;
        } else {
            // 本地没有则生成新的并持久化
            if (DeviceInfoCache.isNotEmpty(DeviceInfoCache.sid = UUID.randomUUID().toString())) {
                PrefsProvider.get().putString("deviceinfokey_sid", DeviceInfoCache.sid);
            } else {
                DeviceInfoCache.sid = "";
            }
            deviceId = DeviceInfoCache.sid;
        }
        hashMap.put("sid", deviceId);

        hashMap.put("os", "" + Build.VERSION.SDK_INT);

        // 运营商
        String carrier;
        // Any failure while reading the operator sends an empty "isp" value rather than aborting
        // the request.
        try {
            carrier = DeviceInfoCache.getTelephonyManager().getNetworkOperator();
        } catch (Throwable e) {
            e.printStackTrace();
            carrier = "";
        }
        hashMap.put("isp", carrier);

        // 渠道信息
        if (callback != null) {
            // When no ChannelInfo service is registered, "cha" and "sub" are still sent, as empty
            // strings.
            ChannelInfo channelInfo = ServiceLocator.getService(ChannelInfo.class);
            String channelId = "";
            String subChannel = "";
            if (channelInfo != null) {
                channelId = channelInfo.getPublisherPlatform();
                subChannel = channelInfo.getCampaignName();
            }
            hashMap.put("cha", channelId);
            hashMap.put("sub", subChannel);
        }

        // 直接日志上传
        if (url.startsWith(Constants.UrlConfig.STAT_URI)) {
            hashMap.put("log_raw", "1");
        }

        hashMap.put("subanm", Constants.SUB_ANM);

        // This writes into the map passed to send, so the caller sees the added fields after the
        // call returns.
        params.putAll(hashMap);
    }

    /**
     * 创建 OkHttp 请求
     */
    private Request createOkHttpRequest(int type, String url, Request.Builder builder, Map<String, String> params) {
        // HTTP_POST sends a form and every other type sends a GET. With null or empty params, a
        // POST still carries an empty form body.
        if (type == FeatureFlags.HTTP_POST) {
            if (params != null && params.size() > 0) {
                // Pairs are added in the map's iteration order, and a null value becomes an empty
                // field.
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                Iterator<String> it = params.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    String value = params.get(key);
                    value = (value == null) ? "" : value;
                    bodyBuilder.add(key, value);
                }
                return builder.post(bodyBuilder.build()).build();
            } else {
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                return builder.post(bodyBuilder.build()).build();
            }
        } else {
            return builder.get().build();
        }
    }

    /**
     * 解析响应 JSON
     */
    public static Response parseResponse(NetClient client, String responseStr, String data, String msg, String status, boolean suc) {
        // Each output starts from the passed-in value and is replaced as fields parse. A missing
        // key makes getString or getInt throw, which ends parsing with earlier replacements kept;
        // for example, {"data":"x"} updates data only. A status of 1 or 200 sets suc to true,
        // while any other status leaves the passed-in suc unchanged.
        String newData = data;
        String newMsg = msg;
        String newStatus = status;
        boolean newSuc = suc;
        try {
            JSONObject responseObj = new JSONObject(responseStr);
            String dataValue = responseObj.getString("data");
            if (dataValue != null) {
                newData = dataValue;
            }
            String msgValue = responseObj.getString("msg");
            if (msgValue != null) {
                newMsg = msgValue;
            }
            int newStatusCode = responseObj.getInt("status");
            // The status is kept in string form, so a status of 200 gives "200".
            newStatus = "" + newStatusCode;
            if ("1".equals(newStatus) || "200".equals(newStatus)) {
                newStatus = "" + newStatusCode;
                newSuc = true;
            }
            Logger.log("NetModule", "data:%s,msg:%s,status:%s,newstatus:%s",
                newData, newMsg, newStatus, newStatusCode);
        } catch (JSONException e) {
            Logger.log("NetModule", "parse fail finally,msg:%s", e.getLocalizedMessage());
        }
        return new Response(newSuc, newMsg, newData, newStatus);
    }

    /**
     * 检查是否是追踪的 URL
     */
    public boolean isTrackedUrl(Request request) {
        // False for a null request or URL; otherwise whatever UrlChecker says about the full URL
        // string.
        return request != null && request.url() != null
            && UrlChecker.isKnownUrl(request.url().toString());
    }

    /**
     * 追加参数到 URL
     */
    public final String appendParams(String url, Map<String, String> params) {
        // The url argument is only a prefix; buildUrlWithParams passes just the separator. Pairs
        // follow the map's iteration order, keys and values are percent-encoded, and a null value
        // becomes empty, so {k=null} gives "k=".
        StringBuilder builder = new StringBuilder(url);
        int i = 0;
        Iterator<String> iterator = params.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = params.get(key);
            value = (value == null) ? "" : value;
            // The separator goes only between pairs, so the prefix supplies the first one: "?"
            // with {a=1, b=x y} gives "?a=1&b=x%20y".
            if (i > 0) {
                builder.append("&");
            }
            builder.append(Uri.encode(key));
            builder.append("=");
            builder.append(Uri.encode(value));
            i++;
        }
        return builder.toString();
    }

    /**
     * 响应数据类
     */
    public static class Response {
        /**
         * An immutable result: status is the server's status as a string or the value passed in,
         * and suc is true when parsing saw status 1 or 200.
         */
        public final String data;
        public final String msg;
        public final String status;
        public final boolean suc;

        public Response(boolean suc, String msg, String data, String status) {
            this.suc = suc;
            this.msg = msg;
            this.data = data;
            this.status = status;
        }
    }
}
