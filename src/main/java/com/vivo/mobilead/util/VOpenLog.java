package com.vivo.mobilead.util;

import vivo.util.VivoLog;

public final class VOpenLog {

    private static final String PRE_TAG = "";

    private static boolean sEnableLog = false;

    /**
     * 开启或者关闭sdk日志打印，默认关闭
     *
     * @param enableLog true：开启  false:关闭
     */
    public static void setEnableLog(boolean enableLog) {
        sEnableLog = enableLog;
    }

    /**
     * 日志打印方法封装，info等级
     *
     * @param tag 关键字
     * @param msg 打印内容
     */
    public static void i(String tag, String msg) {
        if (!sEnableLog) {
            return;
        }
        VivoLog.info(PRE_TAG + tag, msg);
    }

    /**
     * 日志打印方法封装，debug等级
     *
     * @param tag 关键字
     * @param msg 打印内容
     */
    public static void d(String tag, String msg) {
        if (!sEnableLog) {
            return;
        }
        VivoLog.debug(PRE_TAG + tag, msg);
    }

    /**
     * 日志打印方法封装，error等级
     *
     * @param tag 关键字
     * @param msg 打印内容
     */
    public static void e(String tag, String msg) {
        if (!sEnableLog) {
            return;
        }
        VivoLog.error(PRE_TAG + tag, msg);
    }

    /**
     * 日志打印方法封装，warning等级
     *
     * @param tag 关键字
     * @param msg 打印内容
     */
    public static void w(String tag, String msg) {
        if (!sEnableLog) {
            return;
        }
        VivoLog.warn(PRE_TAG + tag, msg);
    }

    /**
     * 日志打印方法封装，verbose等级
     *
     * @param tag 关键字
     * @param msg 打印内容
     */
    public static void v(String tag, String msg) {
        if (!sEnableLog) {
            return;
        }
        VivoLog.verbose(PRE_TAG + tag, msg);
    }
}
