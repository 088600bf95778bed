package com.vivo.hybrid.game.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.platform.utils.ActivityUtils;
import com.vivo.logging.LogUtils;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonHelper {
    private static String sUuid = "";

    /** Fixes this process's uuid when the runtime starts, so that all its reports carry the same one. */
    public static void init() {
        getUuid();
    }

    /**
     * 获取uuid
     *
     * @return uuid
     */
    public static String getUuid() {
        if (!TextUtils.isEmpty(sUuid)) {
            return sUuid;
        }

        sUuid = UUID.randomUUID().toString();
        sUuid = sUuid.replace("-", "");
        return sUuid;
    }

    /**
     * 检查手机电量情况
     *
     * @param context 上下文
     * @return 电池电量是否高于 atLeastLevel
     */
    public static boolean isBatteryLevelAbove(Context context, int atLeastLevel) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        int level = 0;
        // 获得手机电量
        if (batteryStatus != null) {
            level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
        return level > atLeastLevel;
    }

    /**
     * 获取指定目录内剩余空间
     *
     * @param dirPath 需要计算的目录路径
     * @return 剩余空间字节数，异常、不存在时，返回0
     */
    public static long getAvailableStorage(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            return 0;
        }

        StatFs sf;
        try {
            sf = new StatFs(dirPath);
        } catch (Exception e) {
            LogUtils.logError("CommonHelper", "Exception", e);
            e.printStackTrace();
            return 0;
        }
        long blockSize = sf.getBlockSizeLong();
        long availCount = sf.getAvailableBlocksLong();
        return availCount * blockSize;
    }


    /**
     * 判断当前时间是否处于 0、4、5、6、7 点的前 10 分钟内，如果处于则拒绝请求
     *
     * @return 是否拒绝请求
     */
    public static boolean isRequestForbiddenNow() {
        int[] timeNumbers = {0, 4, 5, 6, 7};
        boolean cannotRequestInBackground = false;
        Calendar c = Calendar.getInstance();
        int nowHour = c.get(Calendar.HOUR_OF_DAY);
        int nowMinute = c.get(Calendar.MINUTE);
        LogUtils.logInfo("CommonHelper", "cannotRequestInBackground nowHour " + nowHour + " nowMinute" + " " + nowMinute);
        for (int i = 0; i <= 4; i++) {
            if (nowHour == timeNumbers[i] && nowMinute < 10) {
                cannotRequestInBackground = true;
                break;
            }
        }
        LogUtils.logInfo("CommonHelper", "cannotRequestInBackground cannotRequest" + " " + cannotRequestInBackground);
        return cannotRequestInBackground;
    }

    /**
     * 截取字符串
     *
     * @return 字符串
     */
    public static String truncate(String message, int limit) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }

        // 为保证截取的字符串长度为limit，此处不能以limit-3的长度来计算。然后后续直接拼接 "..."
        return message.length() > limit ? (message.substring(0, limit)).concat("...") : message;
    }

    /**
     * 如果是开发者调试版本，则追加对应尾缀
     *
     * @param applicationInfo 当前游戏的构建类型
     * @param source          源字符串
     * @return 结果字符串
     */
    public static String appendBuildTypeSuffix(final Context context, final String applicationInfo, String source) {
        String result = source;
        if (context != null && DebugManager.getInstance().isDebugOpen()) {
            if (!"release".equals(applicationInfo)) {
                if ("dev".equals(applicationInfo)) {
                    result = source + context.getString(R.string.game_build_type_dev);
                } else if ("test".equals(applicationInfo)) {
                    result = source + context.getString(R.string.game_build_type_test);
                } else if ("trial".equals(applicationInfo)) {
                    result = source + context.getString(R.string.game_build_type_trial);
                }
            }
        }
        return result;
    }

    /**
     * 获取手机IP
     *
     * @return ip
     */
    public static String getLocalIpAddress() {
        String hostIp = "";
        try {
            // 遍历网络接口获取IP
            Enumeration nis = NetworkInterface.getNetworkInterfaces();
            InetAddress ia = null;
            while (nis.hasMoreElements()) {
                NetworkInterface ni = (NetworkInterface) nis.nextElement();
                Enumeration<InetAddress> ias = ni.getInetAddresses();
                while (ias.hasMoreElements()) {
                    ia = ias.nextElement();
                    // 返回第一个非回环的IPv4地址
                    if (!ia.isLoopbackAddress() && ia instanceof Inet4Address) {
                        hostIp = ia.getHostAddress().toString();
                        return hostIp;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断当前调用方是否在白名单中
     *
     * @param activity 当前执行的activity
     * @return 是否为白名单调用方
     */
    public static boolean isCallerWhitelisted(Activity activity) {
        if (activity == null) {
            return false;
        }
        String callerPkg = ActivityUtils.getCallingPackage(activity);
        if (TextUtils.isEmpty(callerPkg)) {
            return true;
        }
        //自己的拉起可以直接启动
        if (callerPkg.equals("com.vivo.hybrid") || callerPkg.equals("com.vivo.browser") || callerPkg.equals("com.vivo.minibrowser") || callerPkg.equals("com.vivo.minigamecenter")) {
            return true;
        }
        String callerList = GameConfig.getInstance().getString("openWebWhiteList");
        //控制参数为空时只有上面定义的方式可以启动快游戏
        if (!TextUtils.isEmpty(callerList)) {
            String[] pkgsArray = callerList.split(",");
            if (pkgsArray != null && pkgsArray.length > 0) {
                for (String s : pkgsArray) {
                    if (TextUtils.equals(s, callerPkg)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }



    /**
     * json转map，JSONArray 类型的值会被跳过，其余值转为字符串
     *
     * @param jsonObject JSONObject
     * @return Map
     */
    public static Map<String, String> jsonToMap(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            Map<String, String> map = new HashMap<>();
            Iterator<String> keysIterator = jsonObject.keys();
            while (keysIterator.hasNext()) {
                String key = keysIterator.next();
                Object value = jsonObject.get(key);
                if (value instanceof JSONArray) {
                    // 跳过数组类型
                } else {
                    map.put(key, value.toString());
                }
            }
            return map;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Focus the editText.
     *
     * @param editText    The editText to be focused.
     * @param showKeyBord Show key bord when focus it. If true will show keybord with focus.
     */
    public static void focusEditText(EditText editText, boolean showKeyBord) {
        if (editText == null) {
            return;
        }
        int editTextLength = editText.getText() == null ? 0 : editText.getText().length();
        // avoid index out of bound
        int length = Math.max(0, editTextLength);
        // reset focusable value
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // request focus
        editText.requestFocus();
        // make cursor to the end
        editText.setSelection(length);
        // show keyboard
        if (showKeyBord) {
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }

    /**
     * 设置View为圆角背景
     *
     * @param view
     * @param cornerResId 圆角大小id
     * @param colorResId  圆角背景颜色
     */
    public static void setRoundedBackground(View view, int cornerResId, int colorResId) {
        if (view == null) {
            return;
        }
        Resources resources = view.getResources();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(resources.getDimensionPixelSize(cornerResId));
        gradientDrawable.setColor(resources.getColor(colorResId));
        view.setBackground(gradientDrawable);
    }

    /**
     * 跳转快应用游戏
     *
     * @param context context
     * @param appId   appId
     */
    public static void launchGame(Context context, String appId, String type) {
        try {
            String hapPackage = "com.vivo.hybrid";
            final String deeplinkUrl = String.format("hap://app/%s/?__SRC__={packageName:%s,type:%s}",
                    appId, hapPackage, type);
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkUrl));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setPackage(hapPackage);
            if (i.resolveActivity(context.getPackageManager()) != null) {
                LogUtils.logInfo("CommonHelper", "success to reload game : " + deeplinkUrl);
                context.startActivity(i);
            }
        } catch (Exception e) {
            LogUtils.logError("CommonHelper", "launchGame error", e);
        }
    }

    /**
     * 空实现
     */
    public static void noOp() {
    }
}
