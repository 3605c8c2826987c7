/*
 * Sends a batch of events as one POST and keeps the server-clock values that Event uses for
 * server_time. send holds the class lock for the whole request, gzip-compresses the body outside
 * debug mode, signs cgi, timestamp and body through WebUtil.encrypt, puts the remaining params in
 * the query string, and reports the HTTP result through the callback. buildUrl and getSignKey are
 * shared with TimeSyncTask, which also writes serverTimestamp and serverTimeSyncedAt and sets
 * sending during its own request.
 */
package com.base.log.comman;

import android.content.Context;
import android.text.TextUtils;

import com.base.device.FingerInfo;
import com.base.log.EventManager;
import com.base.log.config.LogConfig;
import com.base.network.HeaderManager;
import com.base.util.DebugInfoUtil;
import com.base.util.GzipUtil;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class EventUploader {


    public interface UploadCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Filled on the first getSignKey call and then reused, so a later change to the configured
     * signKey is not picked up.
     */
    static String cachedKey = null;
    /**
     * Once compression throws it stays off for the rest of the process, and later batches go out
     * as plain JSON.
     */
    private static boolean mIsZipEnable = true;
    private static boolean mIsZipErrorUnreported = true;

    /**
     * Server time in seconds from the last sync; 0 means no sync yet, and Event then leaves out
     * server_time.
     */
    long serverTimestamp = 0;
    /**
     * Local time in seconds when serverTimestamp was last stored.
     */
    long serverTimeSyncedAt = 0;
    final int timeoutMs = 8000;
    /**
     * Set by TimeSyncTask around its request; while it is true send returns without sending.
     */
    boolean sending = false;


    static final class UploaderHolder {
        static EventUploader instance = new EventUploader();
    }
    public static EventUploader getInstance() {

        return UploaderHolder.instance;
    }

    public final void send(Context context, String zipJson, UploadCallback callback) {
        // The lock is on the class, so at most one send runs at a time across all threads.
        synchronized (EventUploader.class) {
            // This early return calls neither onSuccess nor onFailure, so a caller waiting on the
            // callback hears nothing.
            if (sending || StringUtil.isBlank(zipJson)) {
                return;
            }

            //取发送的url
            String url;
            OutputStream os = null;
            BufferedWriter bw = null;
            HttpURLConnection conn = null;

            try {
                LogUtil.d("zip sendEvent: puid=" + FingerInfo.getFinger(context).getUid(context));
                LogUtil.d("zip sendEvent: zipJson=" + zipJson);


                byte[] data = null;
                int len = 0;
                // In debug mode data stays null and len stays 0, so the body goes out uncompressed
                // as plain JSON.
                if (!DebugInfoUtil.isDebugEnable(context)) {
                    if (mIsZipEnable) {
                        try {
                            data = GzipUtil.compressForGzip(zipJson);
                            mIsZipEnable = true;
                        } catch (Exception e) {
                            // Clearing the unreported flag here keeps the check below from
                            // reporting the same failure a second time.
                            mIsZipEnable = false;
                            mIsZipErrorUnreported = false;
                            EventManager.getInstance().trackEvent("SDK_eventZipError", null);
                        }
                    }
                    // len 0 is what selects the plain-JSON content type and writer further down.
                    len = data != null ? data.length : 0;
                    // mIsZipErrorUnreported limits this report to once per process.
                    if (len == 0 && mIsZipErrorUnreported) {
                        mIsZipErrorUnreported = false;
                        mIsZipEnable = false;
                        EventManager.getInstance().trackEvent("SDK_eventZipError", null);
                    }
                }
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("cgi", CgiNameBuilder.build());
                params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                // body takes part in the signature but is removed before buildUrl, so it travels
                // only in the request body.
                params.put("body", zipJson);

                //加密计算
                WebUtil.encrypt(params, "key", getSignKey());
                //移除不参与编码的值
                params.remove("body");

                // A configured logUrl wins; otherwise "log" is appended to baseUrl with no
                // separator added.
                String base_url = !StringUtil.isBlank(LogConfig.getInstance().logUrl) ? LogConfig.getInstance().logUrl : LogConfig.getInstance().baseUrl + "log";
                url = buildUrl(base_url, params);

                URL u = new URL(url);
                conn = (HttpURLConnection) u.openConnection();
                // 添加请求头
                conn.setRequestProperty("User-agent", "Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16S) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.98 Mobile Safari/537.36");
                conn.setRequestProperty("Upgrade-Insecure-Requests", "1");
                conn.setRequestProperty("Accept", "application/json");
                conn.setRequestProperty("Accept-Encoding", "deflate, sdch");
                conn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");

                // The declared length follows the form that will be written: the compressed byte
                // count, or the JSON's byte count.
                if (len > 0){
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    conn.setRequestProperty("Content-length", String.valueOf(len));
                }else {
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Content-length", String.valueOf(zipJson.getBytes().length));
                }

                // 添加参数
                conn.setConnectTimeout(timeoutMs);
                conn.setReadTimeout(timeoutMs);
                if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD){
                    conn.setRequestProperty("Connection", "close");
                }

                conn.setRequestMethod("POST");
                conn.setDoOutput(true);

                // Applied after the fixed headers, so a same-named header from HeaderManager
                // replaces the one set above; blank values are skipped.
                for (Map.Entry<String, String> item : HeaderManager.getInstance().getHeadersMap().entrySet()) {
                    if (!StringUtil.isBlank(item.getValue())) {
                        conn.setRequestProperty(item.getKey(), item.getValue());
                    }
                }

                if (!TextUtils.isEmpty(zipJson)) {

                    // Opening the output stream sends the request line and headers, so every
                    // header must be set before this point.
                    os = conn.getOutputStream();

                    if (len > 0) {
                        os.write(data);
                        os.flush();
                        os.close();
                    } else {
                        bw = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                        bw.write(zipJson);
                        bw.flush();
                        bw.close();
                    }
                }

                // 获取返回值
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;

                // The body is read before getResponseCode; an error status of 400 or above makes
                // getInputStream throw, so such responses reach onFailure through the catch.
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }

                LogUtil.d(" return: " + response.toString());
                int responseCode = conn.getResponseCode();
                // 返回200/202/201的，认为成功
                boolean isSuccess = responseCode == HttpURLConnection.HTTP_ACCEPTED || responseCode == HttpURLConnection.HTTP_CREATED || responseCode == HttpURLConnection.HTTP_OK;

                if (isSuccess) {
                    LogUtil.d("sendEvent succeed response:" + response.toString());
                    callback.onSuccess();
                }else{
                    LogUtil.d("sendEvent fail response:" + response.toString());
                    callback.onFailure();
                }

            } catch (Exception e) {
                // Any exception, from URL building through reading the reply, ends in onFailure.
                e.printStackTrace();
                LogUtil.d("sendEvent fail " + e.getMessage());
                callback.onFailure();
            } finally {
                // The streams are normally closed right after writing; closing again here covers
                // an exception thrown mid-write.
                if (bw != null) {
                    try {
                        bw.flush();
                    } catch (IOException ignored) {
                    }
                    try {
                        bw.close();
                    } catch (IOException ignored) {
                    }
                }
                if (os != null) {

                    try {
                        os.flush();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        os.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }


    }

    /**
     * Appends keys and values as they are, with no encoding, in the map's insertion order. For
     * example, {cgi=a, timestamp=9} gives base?cgi=a&timestamp=9, and an empty map returns baseUrl
     * unchanged.
     */
    static String buildUrl(String baseUrl, LinkedHashMap<String, String> params) {
        boolean isFirst = true;
        StringBuilder urlBuilder = new StringBuilder(baseUrl);
        for (Map.Entry<String, String> param: params.entrySet()) {
            if (isFirst) {
                isFirst = false;
                urlBuilder.append("?");
            } else {
                urlBuilder.append("&");
            }
            urlBuilder.append(param.getKey());
            urlBuilder.append("=");
            urlBuilder.append(param.getValue());
        }
        return urlBuilder.toString();
    }

    /**
     * Uses the configured signKey when it is not blank, else the built-in default, and caches
     * whichever it picked.
     */
    static String getSignKey() {
        if (cachedKey == null) {
            if (!StringUtil.isBlank(LogConfig.getInstance().signKey)) {
                cachedKey = LogConfig.getInstance().signKey;
            } else {
                //默认参数 key
                cachedKey = "YOUR_SIGN_KEY";
            }
        }
        return cachedKey;
    }


}
