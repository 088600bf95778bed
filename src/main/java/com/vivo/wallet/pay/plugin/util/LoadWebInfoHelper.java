package com.vivo.wallet.pay.plugin.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the H5 cashier's address and the cashier config from the wallet server
 * ({"cashierUrl": ..., "config": {...}, "interval": seconds}) and keeps them in SdkUtils' preferences.
 * The config's "walletNativeDisabledAppIds" / "payNativeDisabledAppIds" name the apps that are sent
 * to the H5 cashier instead of the wallet app / pay app.
 */
public class LoadWebInfoHelper {
    private static final String TAG = "LoadWebInfoHelper";
    private static final long DEFAULT_INTERVAL = 24 * 60 * 60 * 1000L;

    private LoadWebInfoHelper() {
    }

    public static LoadWebInfoHelper getInstance() {
        return Holder.INSTANCE;
    }

    public void startLoadH5CashierInfo(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadCashierInfo(appContext);
            }
        }, TAG).start();
    }

    /**
     * Loads again only once the interval the server last gave has passed.
     */
    public void startLoadConfigInfoWhenPay(Context context) {
        if (context == null || System.currentTimeMillis() < SdkUtils.getNextRequestTime(context)) {
            return;
        }
        startLoadH5CashierInfo(context);
    }

    public boolean checkCanJumpNative(Context context, int appId, boolean isVivoWallet) {
        String config = SdkUtils.getConfigData(context);
        if (TextUtils.isEmpty(config)) {
            return true;
        }
        try {
            JSONArray disabled = new JSONObject(config).optJSONArray(
                    isVivoWallet ? "walletNativeDisabledAppIds" : "payNativeDisabledAppIds");
            if (disabled != null) {
                for (int i = 0; i < disabled.length(); i++) {
                    if (disabled.optInt(i) == appId) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "checkCanJumpNative config error: " + e.getMessage());
        }
        return true;
    }

    private void loadCashierInfo(Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(SDKConstants.H5_CASHIER_INFO_URL).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "load cashier info failed: " + connection.getResponseCode());
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            JSONObject info = new JSONObject(out.toString("UTF-8"));
            String cashierUrl = info.optString("cashierUrl");
            if (!TextUtils.isEmpty(cashierUrl)) {
                SdkUtils.saveCashierUrl(context, cashierUrl);
            }
            JSONObject config = info.optJSONObject("config");
            if (config != null) {
                SdkUtils.saveConfigInfo(context, config.toString());
            }
            long interval = info.optLong("interval", 0) * 1000L;
            SdkUtils.saveNextRequestTime(context, System.currentTimeMillis()
                    + (interval > 0 ? interval : DEFAULT_INTERVAL));
        } catch (Exception e) {
            Log.e(TAG, "load cashier info error: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static class Holder {
        private static final LoadWebInfoHelper INSTANCE = new LoadWebInfoHelper();
    }
}
