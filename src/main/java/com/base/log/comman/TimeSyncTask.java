/*
 * Fetches the server clock with a signed GET and stores it on EventUploader, so events created
 * afterwards carry an estimated server_time. It sets the uploader's sending flag for the length of
 * its request, which makes EventUploader.send return early, and gives up at once if the flag is
 * already set. The URL comes from the same cgi, timestamp and signature parameters and the same
 * buildUrl as uploads, and the request uses the same fixed and HeaderManager headers.
 */
package com.base.log.comman;

import android.content.Context;

import com.base.log.config.LogConfig;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeSyncTask implements Runnable {
    final EventUploader uploader;
    final Context context;

    public TimeSyncTask(EventUploader uploader, Context context){
        this.uploader = uploader;
        this.context = context;
    }

    @Override
    public final void run() {

        HttpURLConnection connAnalyzeServerTime = null;
        String urlAnalyzeServerTime;

        //获取Time Stamp
        BufferedReader inTime = null;
        // Up to three attempts; each network or parse failure uses one, and a parsed reply ends
        // the loop.
        int tryTime = 3;
        boolean isTimeSuccess = false;
        while (tryTime > 0 && !isTimeSuccess) {
            try {
                // The flag is already held, so this run ends without a request and leaves the flag
                // as it is.
                if (uploader.sending) {
                    break;
                }

                // While this is true, EventUploader.send returns without sending and without
                // calling its callback.
                uploader.sending = true;

                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("cgi", CgiNameBuilder.build());
                params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));

                //加密计算
                WebUtil.encrypt(params, "key", EventUploader.getSignKey());
                // A configured timeUrl wins; otherwise "time" is appended to baseUrl with no
                // separator added.
                String base_url = !StringUtil.isBlank(LogConfig.getInstance().timeUrl) ? LogConfig.getInstance().timeUrl : LogConfig.getInstance().baseUrl + "time";
                urlAnalyzeServerTime = EventUploader.buildUrl(base_url, params);
                LogUtil.d("url_analyze_server_time:" + urlAnalyzeServerTime);
                URL urlAnalyzeTime = new URL(urlAnalyzeServerTime);
                connAnalyzeServerTime = (HttpURLConnection) urlAnalyzeTime.openConnection();

                // 添加请求头
                connAnalyzeServerTime.setRequestProperty("User-agent", "Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16S) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.98 Mobile Safari/537.36");
                connAnalyzeServerTime.setRequestProperty("Upgrade-Insecure-Requests", "1");
                connAnalyzeServerTime.setRequestProperty("Accept", "application/json");
                connAnalyzeServerTime.setRequestProperty("Accept-Encoding", "deflate, sdch");
                connAnalyzeServerTime.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.8");

                //添加参数
                connAnalyzeServerTime.setConnectTimeout(uploader.timeoutMs);
                connAnalyzeServerTime.setReadTimeout(uploader.timeoutMs);
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD) {
                    connAnalyzeServerTime.setRequestProperty("Connection", "close");
                }

                connAnalyzeServerTime.setRequestMethod("GET");

                for (Map.Entry<String, String> item : HeaderManager.getInstance().getHeadersMap().entrySet()) {
                    if (!StringUtil.isBlank(item.getValue())) {
                        connAnalyzeServerTime.setRequestProperty(item.getKey(), item.getValue());
                    }
                }

                // An error status makes getInputStream throw, which the outer catch counts as a
                // failed attempt.
                inTime = new BufferedReader(
                        new InputStreamReader(connAnalyzeServerTime.getInputStream()));
                StringBuilder timeResult = new StringBuilder();
                String timeLine;
                while ((timeLine = inTime.readLine()) != null) {
                    timeResult.append(timeLine);
                }
                LogUtil.d("initServerTimereturn: " + timeResult.toString());

                String result = timeResult.toString();

                // Cleared before parsing, so a JSON error, which is caught just below, still
                // releases the flag.
                uploader.sending = false;
                JSONObject timeObj = null;
                try {
                    timeObj = new JSONObject(result);
                    // A reply without timestamp keeps the previous value: after an earlier sync,
                    // {} leaves serverTimestamp as it was, still counts as success and restamps
                    // serverTimeSyncedAt.
                    uploader.serverTimestamp = timeObj.optLong("timestamp", uploader.serverTimestamp);
                    if (uploader.serverTimestamp != 0) {
                        // Stored with serverTimestamp so Event can add the seconds elapsed since
                        // this moment.
                        uploader.serverTimeSyncedAt = System.currentTimeMillis() / 1000;
                    }
                    isTimeSuccess = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    tryTime--;
                }
            } catch (Exception e) {
                // Any other failure, such as a timeout or a bad URL, clears the flag so send is no
                // longer blocked, and uses up an attempt.
                LogUtil.d("initServerTime:retry: "+tryTime+" ex:"+e.getMessage());
                uploader.sending = false;
                e.printStackTrace();
                tryTime--;
            } finally {
                // The reader and connection are released after every attempt; no delay separates
                // one attempt from the next.
                try {
                    if (null != inTime) {
                        inTime.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (null != connAnalyzeServerTime) {
                        connAnalyzeServerTime.disconnect();
                    }
                } catch (Exception ignored) {

                }
            }
        }
    }


}
