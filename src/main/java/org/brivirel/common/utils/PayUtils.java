/*
 * Works out a rough amount level from a URL-encoded order string, and sorts payment URLs by their
 * scheme prefix. getAmountLevel decodes the order and first reads total_amount from a biz_content
 * JSON pair. If that fails, it scans the raw text for total_fee or total_amount and takes the
 * number after it with extractNumber. A remote config switch can turn the calculation off, and
 * each failure path returns -1.
 */
package org.brivirel.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.common.ConfigManager2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PayUtils {
    private static final String TAG = "PayUtils";

    /**
     * The level is the amount divided by 0.5 when tradeType is 1 and by 5.0 otherwise, cut to an
     * int. For example, total_amount "12.3" gives 24 for tradeType 1 and 2 for any other type.
     */
    public static int getAmountLevel(String orderInfo, Context context, int tradeType) {
        if (context == null) {
            return -1;
        }
        boolean getPayAmountLevelSwitch = ConfigManager2.getInstance(context).getBoolean("getPayAmountLevelSwitch", true);
        if (!getPayAmountLevelSwitch) {
            return -1;
        }
        String keyAmount = null;
        String decoded = null;
        try {
            // If decoding fails, decoded stays null, and the empty check below turns that into -1.
            decoded = URLDecoder.decode(orderInfo, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            Log.e(TAG, "orderInfo decode exception:" + e);
        }
        if (TextUtils.isEmpty(decoded)) {
            return -1;
        }
        String biz_content = null;
        String[] pairs = decoded.split("&");
        // Only the first pair that starts with biz_content= is used.
        for (String pair : pairs) {
            if (!TextUtils.isEmpty(pair) && pair.startsWith("biz_content=")) {
                biz_content = pair.substring("biz_content=".length());
                break;
            }
        }
        if (!TextUtils.isEmpty(biz_content)) {
            try {
                JSONObject bizContent = JSON.parseObject(biz_content);
                if (bizContent != null) {
                    String total_amount = bizContent.getString("total_amount");
                    if (!TextUtils.isEmpty(total_amount)) {
                        // A bad number or bad JSON goes to the catch below and falls through to
                        // the text scan instead of returning.
                        double amount = Double.parseDouble(total_amount);
                        int level = 1 == tradeType ? (int) (amount / 0.5) : (int) (amount / 5.0);
                        Log.i(TAG, "amount level from orderInfo bizContent:" + level);
                        return level;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "amount parse by bizContent exception:", e);
            }
        }
        if (decoded.contains("total_fee")) {
            keyAmount = "total_fee";
        }
        // This check comes after total_fee, so total_amount wins when both keys appear.
        if (decoded.contains("total_amount")) {
            keyAmount = "total_amount";
        }
        if (keyAmount == null) {
            return -1;
        }
        try {
            // indexOf finds the first match, which may sit inside JSON text. extractNumber skips
            // any characters such as = or quotes before the digits: the rest "=9.90&x=1" gives
            // "9.90", so level 19 for tradeType 1 and 1 otherwise.
            int index = decoded.indexOf(keyAmount);
            if (index < 0) {
                return -1;
            }
            String rest = decoded.substring(index + keyAmount.length());
            if (!TextUtils.isEmpty(rest)) {
                String number = extractNumber(rest);
                if (TextUtils.isEmpty(number)) {
                    return -1;
                }
                double amount = Double.parseDouble(number);
                int level = 1 == tradeType ? (int) (amount / 0.5) : (int) (amount / 5.0);
                Log.i(TAG, "amount level from orderInfo:" + level);
                return level;
            }
        } catch (Exception e) {
            Log.e(TAG, "amount parse exception:" + e);
        }
        return -1;
    }

    // Returns the first run of digits and dots in the string, or null if there is none.
    public static String extractNumber(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        // start marks the first digit. After that, digits and dots extend the run, and the first
        // other character sets end to the index before it. For example, "\":\"12.5\"}" yields
        // "12.5".
        int i = 0;
        int start = -1;
        int end = -1;
        while (true) {
            if (i >= str.length()) {
                break;
            }
            if (start == -1) {
                if (Character.isDigit(str.charAt(i))) {
                    start = i;
                }
            } else if (!Character.isDigit(str.charAt(i)) && str.charAt(i) != '.') {
                end = i - 1;
                break;
            }
            i++;
        }
        // The run reached the end of the string without a stop character.
        if (start > -1 && end == -1) {
            end = str.length() - 1;
        }
        if (start <= -1 || end >= str.length() || end < start) {
            return null;
        }
        return str.substring(start, end + 1);
    }

    public static boolean isWeixinPayUrl(String url) {
        // Only these two prefixes count, and the match is case-sensitive.
        return !TextUtils.isEmpty(url) && (url.startsWith("weixin://wap/pay") || url.startsWith("weixin://dl/business/"));

    }

    public static boolean isAlipayUrl(String url) {
        // Any URL that begins with the lowercase text alipay matches.
        return !TextUtils.isEmpty(url) && (url.startsWith("alipays:") || url.startsWith("alipay"));
    }

    
}
