// Stand-in for com.vivo.ic.crashcollector.CrashCollector of the vendor crash collector SDK (which
// uploads crash reports to the vendor's server). This one sends nothing: it catches uncaught
// exceptions, asks the added strategies' callbacks for their extra text, writes the report to the
// log and hands the exception on to the handler that was there before.
package com.vivo.ic.crashcollector;

import android.app.Application;
import android.util.Log;

import com.vivo.ic.crashcollector.model.InitParam;
import com.vivo.ic.crashcollector.strategy.CrashStrategy;
import com.vivo.ic.crashcollector.utils.Identifer;
import com.vivo.ic.crashcollector.utils.OnCrashCallBack;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CrashCollector {

    private static final String TAG = "CrashCollector";

    public interface EnableReport {
        boolean isEnable();
    }

    private static final CrashCollector sInstance = new CrashCollector();

    private final List<CrashStrategy> mStrategies = new CopyOnWriteArrayList<>();
    private volatile InitParam mInitParam = new InitParam.ParamBuilder().build();
    private Application mApplication;
    private Identifer mIdentifer;
    private EnableReport mEnableReport;
    private boolean mSendLog;

    public static CrashCollector getInstance() {
        return sInstance;
    }

    public synchronized void init(Application application, boolean debug, boolean catchJavaCrash,
            Identifer identifer, EnableReport enableReport) {
        if (mApplication != null) {
            return;
        }
        mApplication = application;
        mIdentifer = identifer;
        mEnableReport = enableReport;
        if (catchJavaCrash) {
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                try {
                    report("java", Log.getStackTraceString(e), thread);
                } catch (Throwable ignore) {
                    // the report must not hide the crash
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            });
        }
    }

    /** Builds the report text; logged when reporting is allowed and logs are to be sent. */
    public String report(String crashType, String stack, Thread thread) {
        StringBuilder sb = new StringBuilder(crashType).append(" crash");
        InitParam.RpkPkgNameInter pkg = mInitParam.getRpkPkgNameInter();
        if (pkg != null) {
            sb.append(" rpk=").append(pkg.getRpkPkgName());
        }
        for (CrashStrategy strategy : mStrategies) {
            OnCrashCallBack callBack = strategy.getOnCrashCallBack();
            if (callBack != null) {
                sb.append(' ').append(callBack.onCrashCallBack(crashType, stack, thread));
            }
        }
        String text = sb.append('\n').append(stack).toString();
        if (mSendLog && (mEnableReport == null || mEnableReport.isEnable())) {
            Log.e(TAG, text);
        }
        return text;
    }

    public void setSendLog(boolean sendLog) {
        mSendLog = sendLog;
    }

    public void setInitParam(InitParam initParam) {
        if (initParam != null) {
            mInitParam = initParam;
        }
    }

    public InitParam getInitParam() {
        return mInitParam;
    }

    public void addCrashStrategy(CrashStrategy strategy) {
        if (strategy != null) {
            mStrategies.add(strategy);
        }
    }
}
