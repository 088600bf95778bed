/*
 * A one-shot thread carries one failure report. The constructor captures every value. run() logs
 * them at warning level, wraps the package name, version name, version code and line flag in an
 * ExceptionContext, and hands everything to LogSystemHelper.transferInner on this thread. As with
 * any Thread, start() may be called only once per instance.
 */
package com.vivo.hybrid.game.runtime.analytics;

import android.content.Context;

import com.vivo.hybrid.logsystem.ExceptionContext;
import com.vivo.hybrid.logsystem.LogSystemHelper;
import com.vivo.logging.LogUtils;

public class ReportFailMessageThread extends Thread {
    private static final String TAG = "ReportFailMessageThread";

    private String mRpkPkgName;
    private String mRpkPkgVerName;
    private int mRpkPkgVerCode;
    private int type;
    private int errorCode;
    private String detailMessages;
    private Exception exc;
    /**
     * The context is kept until run() finishes, so it lives as long as the report takes.
     */
    private final Context context;
    private boolean mNeedRemoveLines;

    public ReportFailMessageThread(Context context, int type, int errorCode, String detailMessages, Exception exc,
                                   String rpkPkgName, String pkgVerName, int pkgVerCode, boolean needRemoveLines) {
        this.context = context;
        this.type = type;
        this.errorCode = errorCode;
        this.detailMessages = detailMessages;
        this.exc = exc;
        mRpkPkgName = rpkPkgName;
        mRpkPkgVerName = pkgVerName;
        mRpkPkgVerCode = pkgVerCode;
        mNeedRemoveLines = needRemoveLines;
    }

    @Override
    public void run() {
        LogUtils.logWarning(TAG, "mRpkPkgName=" + mRpkPkgName + ",mRpkPkgVerName=" + mRpkPkgVerName + "" +
                ",mRpkPkgVerCode=" + mRpkPkgVerCode + ",type=" + type + ",errorCode=" + errorCode + ",detail" +
                "Messages" + "" + "=" + detailMessages + ",exc=" + exc);
        // The first ExceptionContext argument is always the literal "-1". The line-removal flag is
        // passed through unchanged.
        ExceptionContext exceptionContext = new ExceptionContext("-1", mRpkPkgName, mRpkPkgVerName, mRpkPkgVerCode, mNeedRemoveLines);
        LogSystemHelper.transferInner(context, type, errorCode, detailMessages, exc, exceptionContext);
    }
}
