/*
 * Drives the install of the com.vivo.singularity package and shows either a spinner or a tappable
 * retry screen while it runs. onCreate starts the install through DownloadRecordManager with the
 * intent passed in the "intent" extra, registers itself under one key as both callback and
 * listener, and starts polling on a background HandlerThread. The download poll reads the status
 * of the static pendingInstall that onInstalling sets; after onDownloaded it polls whether the
 * package still needs an update, and a resume after onPrepare schedules a single delayed check. It
 * finishes when the package no longer needs an update, on install success or on cancel, and
 * failures show the retry view.
 */
package org.dornetor.vivo.main.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.PackageUtils2;

import java.io.File;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;
import org.dornetor.vivo.main.install.DownloadRecordManager;
import org.dornetor.vivo.main.apk.ApkInfoBean;

public class InstallActivity extends AppCompatActivity implements
        DownloadRecordManager.InstallListener2,
        DownloadRecordManager.InstallCallback {

    private final long pollInterval = 1 * 1000;
    /**
     * One full turn per cycle for the loading spinner.
     */
    private final float startAngle = 0f;
    private final float endAngle = 360f;
    // 安装成功后6秒轮询是否安装完成
    private final long resumeDelay = 6 * 1000;
    /**
     * Interval between repeated download-status and install-state polls.
     */
    private final long pollDelay = 3 * 1000;
    /**
     * Message codes for the background handler: a single check after a resume, a repeating install
     * check, and a repeating download-status check.
     */
    private final int MSG_INSTALL_WAIT = 10000;
    private final int MSG_INSTALL_CHECK = 10001;
    private final int MSG_DOWNLOAD_CHECK = 10002;
    /**
     * Names the HandlerThread and keys this activity's registrations in DownloadRecordManager;
     * onDestroy removes them under the same key.
     */
    private final String listenerKey = "installActivity";
    /**
     * Static, so it outlives this instance. It is set by onInstalling and cleared when the
     * download status is 1001 or the install check passes; while it is null, the download poll
     * only logs and reschedules.
     */
    private static ApkInfoBean pendingInstall;
    /**
     * Set by onPrepare. onResume checks the install state only while this is true, and a retry tap
     * resets it.
     */
    private boolean installStarted = false;
    private Intent installIntent = null;

    private ImageView loadingView;
    private View progressView;
    private View failView;
    InstallBroadcastReceiver installReceiver;
    private HandlerThread handlerThread;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkLogger.info("InstallActivity", "onCreate onCreate");

        // Polling runs on this thread, so handler branches that touch views post that work back
        // with runOnUiThread.
        handlerThread = new HandlerThread(listenerKey);
        handlerThread.start();

       // Must follow start(), because getLooper returns null for a thread that was never started.
       createHandler();
       // getParcelableExtra yields null when the launching intent carries no "intent" extra, and
       // that null is passed on as is.
       installIntent = getIntent().getParcelableExtra("intent");
       DownloadRecordManager.init(this).installSingularity(this, false, installIntent);
       DownloadRecordManager.getInstance(this).putInstallCallback(listenerKey, this);
       DownloadRecordManager.getInstance(this).putListener(listenerKey, this);

        // Inflated without a parent and added over the content at full size. It starts hidden and
        // becomes visible only through showLoadingView or a retry tap.
        progressView = LayoutInflater.from(this).inflate(R.layout.dornetor_activity_install, null);
        addContentView(progressView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Looked up from the window after addContentView, so it resolves inside progressView.
        loadingView = findViewById(R.id.loading_view);
        progressView.setVisibility(View.GONE);
        // Without a network the fail view appears at once, but the install request above has
        // already been made and the poll below still starts.
        if (!NetworkUtils.isNetworkAvailable(InstallActivity.this)) {
            showNetworkError();
        }
        initLayout();
        // Starts the repeating download-status poll on the background thread.
        handler.sendEmptyMessage(MSG_DOWNLOAD_CHECK);
    }

    private void createHandler(){
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Repeats every pollDelay while the package still needs an update; once it no
                    // longer does, the pending bean is cleared and the activity finishes.
                    case MSG_INSTALL_CHECK:
                        if (PackageUtils2.needsSingularityUpdate(getApplicationContext(), "com.vivo.singularity")) {
                            sendEmptyMessageDelayed(MSG_INSTALL_CHECK, pollDelay);
                        } else {
                            //版本满足
                            removeMessages(MSG_INSTALL_CHECK);
                            pendingInstall = null;
                            finish();
                        }
                        break;
                    // Single check scheduled by onResume; its result picks either the fail view or
                    // a success toast and finish, both on the UI thread.
                    case MSG_INSTALL_WAIT:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //安装半个多少了，应该版本更新了，检查一下
                                SdkLogger.info("InstallActivity", "INSTALL_WAIT");
                                if (PackageUtils2.needsSingularityUpdate(getApplicationContext(), "com.vivo.singularity")) {
                                    SdkLogger.info("InstallActivity", "INSTALL_WAIT not insd!");
                                    showFailView();
                                } else {
                                    Toast.makeText(InstallActivity.this, R.string.dornetor_install_success, Toast.LENGTH_LONG).show();
                                    SdkLogger.info("InstallActivity", "INSTALL_WAIT succ");
                                    finish();
                                }
                            }
                        });
                        break;
                    // Every pass reschedules itself after pollDelay except STATUS_SUCCESSFUL,
                    // which breaks out before the reschedule. For example, RUNNING or PENDING
                    // shows the spinner and polls again, and FAILED or PAUSED shows the fail view
                    // and also polls again.
                    case MSG_DOWNLOAD_CHECK:
                        SdkLogger.info("InstallActivity", "CHECK_DOWNLOAD");
                        if (pendingInstall != null) {
                            int currentStatus = DownloadRecordManager.getInstance(InstallActivity.this)
                                    .getDownloadStatus(pendingInstall).getStatus();
                            SdkLogger.info("InstallActivity", "CHECK_DOWNLOAD currentStatus = " + currentStatus);
                            // Status 1001 drops pendingInstall and shows the fail view; later
                            // passes then take the null branch and only log.
                            if (currentStatus == 1001) {
                                removeMessages(MSG_DOWNLOAD_CHECK);
                                pendingInstall = null;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showFailView();
                                    }
                                });
                            } else if (currentStatus == DownloadManager.STATUS_RUNNING
                                       || currentStatus == DownloadManager.STATUS_PENDING
                                       || currentStatus == DownloadManager.STATUS_SUCCESSFUL) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showLoadingView();
                                    }
                                });
                                // This break leaves the switch and skips the reschedule at the
                                // bottom, so a finished download ends this poll; onDownloaded also
                                // cancels it and starts the install check.
                                if (currentStatus == DownloadManager.STATUS_SUCCESSFUL) {
                                    removeMessages(MSG_DOWNLOAD_CHECK);
                                    break;
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showFailView();
                                    }
                                });
                            }
                        } else {
                            SdkLogger.info("InstallActivity", "InstallActivity.sInfoBean is NULL");
                        }
                        sendEmptyMessageDelayed(MSG_DOWNLOAD_CHECK, pollDelay);
                        break;
                    default:
                }
            }
        };
    }

    private void showNetworkError() {
        Toast.makeText(this, R.string.dornetor_network_error_msg, Toast.LENGTH_LONG).show();
        showFailView();
    }

    private void initLayout() {
    }

    /**
     * Spins loadingView about its own center, one turn per second, until clearAnimation is called
     * in showFailView or onInstallResult.
     */
    private void startLoadingAnimation() {
        Animation animation = new RotateAnimation(startAngle, endAngle,
                                                  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        if (loadingView != null) {
            loadingView.startAnimation(animation);
        }
    }

    @Override
    public void onPrepare(ApkInfoBean apkInfo) {
        SdkLogger.info("InstallActivity", "onInstallStart");
        installStarted = true;
    }

    @Override
    protected void onResume() {
        SdkLogger.info("InstallActivity", "onResume");
        // Once onPrepare has run, each resume checks the package: if it still needs an update, the
        // spinner stays up and a single MSG_INSTALL_WAIT check is scheduled resumeDelay later;
        // otherwise the activity finishes at once.
        if (installStarted) {
            // True here means the package still needs an update, as returned by
            // needsSingularityUpdate.
            boolean hasInstalled = PackageUtils2.needsSingularityUpdate(getApplicationContext(), "com.vivo.singularity");
            if (hasInstalled) {
                showLoadingView();
                // Removing the pending message first means repeated resumes leave only the latest
                // timer queued.
                handler.removeMessages(MSG_INSTALL_WAIT);
                handler.sendEmptyMessageDelayed(MSG_INSTALL_WAIT, resumeDelay);
            } else {
                finish();
            }
        }
        super.onResume();
    }
/**
* 错误显示 failView。其中相关显示操作在主线程中完成
* **/
    private void showFailView() {
        // The first call inflates the fail view, hides progress and adds the fail view over the
        // content; later calls only switch visibility, so the view is added once.
        if (failView == null) {
            failView = LayoutInflater.from(InstallActivity.this).inflate(R.layout.dornetor_fail_install, null);
            failView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A retry restarts the install and the download poll, shows the spinner, and
                    // resets installStarted so resumes are ignored until onPrepare fires again.
                    if (NetworkUtils.isNetworkAvailable(InstallActivity.this)) {
                        DownloadRecordManager.init(InstallActivity.this).installSingularity(InstallActivity.this, false, installIntent);
                        handler.sendEmptyMessage(MSG_DOWNLOAD_CHECK);
                        progressView.setVisibility(View.VISIBLE);
                        startLoadingAnimation();
                        failView.setVisibility(View.GONE);
                        installStarted = false;
                    } else {
                        Toast.makeText(InstallActivity.this, R.string.dornetor_network_error_msg, Toast.LENGTH_LONG).show();

                    }

                }
            });
            progressView.setVisibility(View.GONE);
            if (loadingView != null) {
                loadingView.clearAnimation();
            }
            addContentView(failView,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            if (loadingView != null) {
                loadingView.clearAnimation();
            }
            progressView.setVisibility(View.GONE);
            failView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run on the UI thread; the handler and callbacks reach it through runOnUiThread. It
     * relies on progressView, which onCreate sets.
     */
    private void showLoadingView() {
        progressView.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        if (failView != null) {
            failView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onInstallResult(ApkInfoBean apkInfo, boolean success, int errorStatus) {
        SdkLogger.info("InstallActivity", "onInstallEnd success = " + success + ", resultCode = " + errorStatus);
        // View work is posted to the UI thread; on success finish is called directly and the fail
        // view is never shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.clearAnimation();
                }
            }
        });
        if (success) {
            finish();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFailView();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Quitting the thread drops any queued polls; the registrations are removed under the same
        // key used in onCreate before requestDismiss.
        SdkLogger.info("InstallActivity", "onDestroy");
        super.onDestroy();
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
        DownloadRecordManager.getInstance(this).removeInstallCallback(listenerKey);
        DownloadRecordManager.getInstance(this).removeListener(listenerKey);
        DownloadRecordManager.getInstance(this).requestDismiss();
    }

    @Override
    public void onInstalling(ApkInfoBean apkInfo) {
        SdkLogger.info("InstallActivity", "onStarted");
        // Stores the bean that the download poll reads; until this runs, each poll pass only logs.
        pendingInstall = apkInfo;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingView();
            }
        });
    }

    @Override
    public void onDownloaded(ApkInfoBean apkInfo, File file) {
        SdkLogger.info("InstallActivity", "onSuccess");
        // Switches from the download poll to the install poll. The null check covers a call that
        // arrives before createHandler has run.
        if (handler != null) {
            handler.removeMessages(MSG_DOWNLOAD_CHECK);
            handler.sendEmptyMessage(MSG_INSTALL_CHECK);
        }
    }

    @Override
    public void onCancel() {
        SdkLogger.info("InstallActivity", "onDownloadCancel");
        // A cancelled download closes the screen without showing the fail view.
        finish();
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        SdkLogger.info("InstallActivity", "onFailed code = " + errorCode + ", msg = " + errorMessage);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showFailView();
            }
        });
    }

    @Override
    public void onBackPressed() {
        SdkLogger.info("InstallActivity", "onBackPressed");
        super.onBackPressed();
    }

    /**
     * Finishes the activity when a package-added broadcast names com.vivo.singularity. Its
     * activity field must be set before a broadcast arrives, because onReceive dereferences it.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        InstallActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            SdkLogger.info("InstallActivity", "install onReceive");
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                // Package-added broadcasts carry data of the form package:name, so the
                // scheme-specific part is the package name.
                String pkgName = intent.getData().getSchemeSpecificPart();
                SdkLogger.info("InstallActivity", "install onReceive pkg = " + pkgName);
                if ("com.vivo.singularity".equals(pkgName)) {
                    activity.finish();
                }
            } else {
                SdkLogger.info("InstallActivity", "install onReceive not pkg added.");
            }
        }
    }
}
