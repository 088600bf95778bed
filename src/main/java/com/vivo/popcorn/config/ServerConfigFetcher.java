/*
 * Builds a JSON record of the SDK version, Android version, device model and host app, then posts
 * it on a new thread. A successful reply stores the proxy state and real app id into the
 * ProxyConfig for the given app id. Control runs from sendDeviceInfo to ConfigRequestTask.run on
 * the background thread, then to post, then to handleResponse. A non-zero retcode, an empty data
 * array or bad JSON ends the task without writing config.
 */
package com.vivo.popcorn.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.vivo.mediabase.utils.JsonParserUtils;
import com.vivo.popcorn.BuildInfo;
import com.vivo.popcorn.base.store.ConfigManager2;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ServerConfigFetcher {

    /**
     * Shared client, created lazily by the first task that runs.
     */
    private static OkHttpClient httpClient = null;

    /**
     * One try covers every field, so an exception skips the remaining fields, but whatever was
     * added before it is still returned.
     */
    private static JSONObject buildDeviceInfo() {
        JSONObject deviceInfo = new JSONObject();
        try {
            deviceInfo.put("nSdkVersion", BuildInfo.versionCode());
            deviceInfo.put("strSdkVersionName", BuildInfo.versionName());
            deviceInfo.put("nAndroidSdkInt", Build.VERSION.SDK_INT);
            deviceInfo.put("strVivoModel", Build.MODEL);

            // Without a context, the package name and app version are left out, but the SDK and
            // device fields are still sent.
            Context context = ConfigManager2.getInstance().getContext();
            if (context != null) {
                String packageName = context.getPackageName();
                deviceInfo.put("strAppPackage", packageName);
                // Flag 0 asks for no extra package details; only versionCode is read.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    deviceInfo.put("nAppVersion", packageInfo.versionCode);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceInfo;
    }

    public static void sendDeviceInfo(String appId) {
        JSONObject deviceInfo = buildDeviceInfo();
        if (deviceInfo == null) {
            return;
        }
        try {
            // The request code and the caller's app id are added after the device fields.
            deviceInfo.put("code", "BC0003");
            deviceInfo.put("sAppId", appId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConfigRequestTask task = new ConfigRequestTask();
        task.url = "https://api.example/v1/get.do";
        task.jsonBody = deviceInfo.toString();
        task.appId = appId;
        // Each call starts a new thread that nothing here joins, so sendDeviceInfo returns before
        // the request completes.
        new Thread(task).start();
    }

    private static class ConfigRequestTask implements Runnable {
        private String url;
        private String jsonBody;
        private String appId;

        @Override
        public void run() {
            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(jsonBody)) {
                return;
            }

            if (httpClient == null) {
                httpClient = new OkHttpClient();
            }
            // post returns null when the request throws or code() is not 200, and stored config is
            // then left untouched.
            Response response = post(url, jsonBody);
            if (response == null) {
                return;
            }

            handleResponse(response);
        }

        private Response post(String url, String jsonBody) {
            if (httpClient == null) {
                httpClient = new OkHttpClient();
            }

            if (TextUtils.isEmpty(url) || TextUtils.isEmpty(jsonBody)) {
                return null;
            }

            // The JSON body is sent with a UTF-8 content type.
            final RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());
            Response response = null;
            try {
                final Request.Builder builder = new Request.Builder();
                final Request request = builder.url(url).post(body).build();
                response = httpClient.newCall(request).execute();
            } catch (Exception ignored) {
            }
            if (response == null) {
                return null;
            }

            // Only status 200 counts as success. For any other status the body is closed here,
            // because the caller receives null and cannot close it.
            if (response.code() != 200) {
                if (response.body() != null) {
                    response.body().close();
                }
                return null;
            }

            return response;
        }

        private void handleResponse(Response response) {
            try {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                // Reads the body in 4096-byte chunks until read returns 0 or -1, then decodes the
                // collected bytes with the platform default charset.
                while ((len = response.body().byteStream().read(buffer, 0, buffer.length)) > 0) {
                    data.write(buffer, 0, len);
                }
                JSONObject responseJson = new JSONObject(data.toString());
                if (JsonParserUtils.getInt("retcode", responseJson) != 0) {
                    return;
                }

                // Only the first element of the data array is used.
                JSONArray dataJson = responseJson.getJSONArray("data");
                if (dataJson == null || dataJson.length() < 1) {
                    return;
                }
                // nProxyState is stored whatever value JsonParserUtils returns, but sRealAppId is
                // stored only when non-empty, so a missing one leaves the previous value.
                int proxyState = JsonParserUtils.getInt("nProxyState", dataJson.getJSONObject(0));
                // Written to ProxyConfig.get(appId), so the store is chosen by the app id passed
                // to sendDeviceInfo, not by the host package name.
                ProxyConfig.get(appId).putInt("nProxyState", proxyState);
                String realAppId = JsonParserUtils.getRawString("sRealAppId", dataJson.getJSONObject(0));
                if (!TextUtils.isEmpty(realAppId)) {
                    ProxyConfig.get(appId).putString("sRealAppId", realAppId);
                }

            } catch (Exception e) {
                // parse json fail or target data not exists.
                e.printStackTrace();
            } finally {
                // Runs whether parsing succeeded or threw, so body() is always closed once handled.
                if (response.body() != null) {
                    response.body().close();
                }
            }

        }
    }

}
