package org.brivirel.common.utils;

import android.util.Log;

import com.tencent.mm.opensdk.utils.ILog;

/** The WeChat SDK's log, written to the platform's log under the SDK's tags. */
public class WechatLogImpl implements ILog {
    private static final WechatLogImpl INSTANCE = new WechatLogImpl();

    public static WechatLogImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    @Override
    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
