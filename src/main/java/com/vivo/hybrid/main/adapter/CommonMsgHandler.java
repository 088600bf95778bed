/*
 * Forwards the nested web view report message to AieHelper, adding the package and page info that
 * the UEIP manager singleton currently holds; messages with any other tag are ignored.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.AieHelper;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.traffic.ueip.VivoUEIPManager;

import org.brivirel.common.CommonMsgProvider;

public class CommonMsgHandler implements CommonMsgProvider {
    private Context context;

    public CommonMsgHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(String tag, Object... msg) {
        // Only this exact tag is handled, and other tags return without doing anything.
        if (TextUtils.equals("NestedWebView_AIE_report", tag)) {
            try {
                // msg[0] must be a String. An empty msg array throws
                // ArrayIndexOutOfBoundsException and a non-String throws ClassCastException; both
                // are caught below and logged.
                String url = (String) msg[0];
                if (!TextUtils.isEmpty(url)) {
                    // A non-empty URL is reported with code 3 and the URL, while an empty or null
                    // URL is reported with code 2 and no URL.
                    AieHelper.reportAieEventWithPath(context, VivoUEIPManager.getInstance().getPackageInfo(), 3,
                            VivoUEIPManager.getInstance().getPageInfo(), url);
                } else {
                    AieHelper.reportAieEventWithPath(context, VivoUEIPManager.getInstance().getPackageInfo(), 2,
                            VivoUEIPManager.getInstance().getPageInfo(), null);
                }
            } catch (Exception e) {
                Logger.warn("CommonMsgProvider", "Failed to handle common msg: ", e);
            }
        }
    }
}
