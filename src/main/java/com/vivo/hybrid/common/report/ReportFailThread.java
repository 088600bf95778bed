/*
 * Thread that carries the fields of one failure report. When run, it logs them and forwards them
 * to LogSystemHelper.transferInner together with an ExceptionContext. All fields are set once in
 * the constructor. Calling start() moves the send off the caller's thread.
 */
package com.vivo.hybrid.common.report;

import android.content.Context;

import com.vivo.hybrid.logsystem.ExceptionContext;
import com.vivo.hybrid.logsystem.LogSystemHelper;
import com.vivo.hybrid.log.Logger;

public class ReportFailThread extends Thread {
    private final Context context;
    private int type;
    private int errorCode;
    private String detailMessages;
    private Exception exception;
    private String rpkPkgName;
    private String rpkPkgVerName;
    private int rpkPkgVerCode;
    private boolean silent;

    public ReportFailThread(Context context, int type, int errorCode, String detailMessages,
                            Exception exc, String rpkPkgName, String rpkPkgVerName, int rpkPkgVerCode, boolean silent) {
        this.context = context;
        this.type = type;
        this.errorCode = errorCode;
        this.detailMessages = detailMessages;
        this.exception = exc;
        this.rpkPkgName = rpkPkgName;
        this.rpkPkgVerName = rpkPkgVerName;
        this.rpkPkgVerCode = rpkPkgVerCode;
        this.silent = silent;
    }

    @Override
    public void run() {
        // The exception is logged through string concatenation, so only its toString appears here,
        // not its stack trace.
        Logger.i("ReportFailMessageThread", "mRpkPkgName=" + this.rpkPkgName + ",mRpkPkgVerName=" + this.rpkPkgVerName + ",mRpkPkgVerCode=" + this.rpkPkgVerCode + ",type=" + this.type + ",errorCode=" + this.errorCode + ",detailMessages=" + this.detailMessages + ",exc=" + this.exception);
        // The first ExceptionContext argument is always "-1". Package name, version name, version
        // code and the silent flag come straight from the constructor.
        ExceptionContext exceptionContext = new ExceptionContext("-1", this.rpkPkgName, this.rpkPkgVerName, this.rpkPkgVerCode, this.silent);
        LogSystemHelper.transferInner(this.context, this.type, this.errorCode, this.detailMessages, this.exception, exceptionContext);
    }
}
