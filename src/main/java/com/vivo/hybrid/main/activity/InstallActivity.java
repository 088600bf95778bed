/*
 * Screen that gets a package fetched and installed through ApkInstallManager, and closes once that
 * package is on the device. onCreate starts a HandlerThread whose Handler runs self-repeating
 * checks on download status, download progress and installation. It also registers this activity
 * with the manager under mPageKey and registers a package-added receiver. Manager callbacks set
 * the static install flags and sInfoBean, then hand view work to the main thread through
 * runOnUiThread, where refreshUi switches between a download view and an installing view. A
 * confirm dialog chooses between installing a cached file and downloading, and the dialog's shows,
 * dismisses and button choices are reported in the background.
 */
package com.vivo.hybrid.main.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.torviria.widget.dialog.VAlertDialogBuilder;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.common.util.PackageUtils2;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.apk.ApkInstallManager;
import com.vivo.hybrid.main.apk.ApkSizeText;
import com.vivo.hybrid.main.apk.info.ApkInfoBean;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.io.File;

import org.brivirel.common.b.PlatformExecutors;
import org.brivirel.statistics.LaunchFunnelStatisticsProvider;
import org.brivirel.runtime.ProviderManager;

/**
 * Implements both manager interfaces so the manager's callbacks land here. Each callback that
 * touches views wraps that work in runOnUiThread instead of assuming it runs on the main thread.
 */
public class InstallActivity extends AppCompatActivity implements ApkInstallManager.DownloadListener2, ApkInstallManager.InstallCallback {

    private static final String TAG = "InstallActivity";
    /**
     * Used as the duration of one full turn of the loading spinner, so the icon turns once per
     * second.
     */
    private static final long SINGULARITY_CHECK_INTERVAL = 1000;//单位为ms
    private final float ROTATION_FROME_DEGREE = 0f;
    private final float ROTATION_TO_DEGREE = 360f;
    /**
     * Delay before MSG_CHECK_INSTALL_WAIT decides whether installing failed. It is also the extra
     * wait added while the confirm dialog is still open.
     */
    private final long SINGULARITY_INSTALL_TIMEOUT = 6000;
    /**
     * Poll period shared by MSG_CHECK_INSTALL and MSG_CHECK_DOWNLOAD.
     */
    private final long SINGULARITY_INSTALL_DELAY = 3000;
    /**
     * What codes for mHandler. This value also ends up as the text of the "0" error report.
     */
    private final int MSG_CHECK_INSTALL_WAIT = 10000;
    private final int MSG_CHECK_INSTALL = 10001;
    private final int MSG_CHECK_DOWNLOAD = 10002;
    private final int MSG_CHECK_PROGRESS = 10003;
    /**
     * Static, so an install started under one instance is still seen by a recreated one. onCreate
     * and onResume read these flags to restore the installing view, and onInstallResult clears
     * both.
     */
    private static volatile boolean sSystemInstalling = false;
    private static volatile boolean sAppStoreInstalling = false;
    /**
     * Serves as both the name of the polling thread and the key under which this screen registers
     * and later removes its callback and listener.
     */
    private final String mPageKey = "installActivity";

    private DownloadManager mDownloadManager;

    private View mApkInfoView;
    private TextView mApkInfoText;
    private ImageView mApkHintIcon;
    private ImageView mLoadingIcon;
    private TextView mLoadingTitle;
    private ProgressBar mProgressBar;
    private TextView mLoadingText;
    private Button mRetryButton;
    /**
     * Static and shared across instances. onDownloadFinished sets it, both polls and refreshUi
     * read it, and it is set back to null once installation is seen or the download status reads
     * 1001.
     */
    private static ApkInfoBean sInfoBean;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private String mPassAppid;
    private String mPassRpkver;
    private Intent mIntent = null;
    /**
     * Set by the dialog buttons: true after a silent-download choice, false after a system install
     * or quit. When true, onDownloadStart and onSystemInstall skip the dialog, and refreshUi shows
     * the installing text.
     */
    private boolean mUseDownloadFlow = false;

    /**
     * Whether the most recently built dialog found a cached file. It is sent with the dialog-show
     * report.
     */
    boolean mApkExist = false;
    private Dialog mConfirmDialog;
    /**
     * Status code of the last reported error. It starts at "-1" so that the first error of any
     * code gets reported.
     */
    private String mLastStatus = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "InstallActivity onCreate");
        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The thread must be started before initHandler, because the Handler is built on its
        // looper and the messages sent below depend on it.
        mHandlerThread = new HandlerThread(mPageKey);
        mHandlerThread.start();
        initHandler();
        // The launching data arrives as a nested Intent under the extra "intent". If it is absent,
        // mPassAppid and mPassRpkver stay null, and a null mIntent is what the start call and the
        // retry button pass on.
        Intent passIntent = getIntent().getParcelableExtra("intent");
        mIntent = passIntent;
        if (passIntent != null) {
            mPassAppid = passIntent.getStringExtra("pass_appid");
            mPassRpkver = mIntent.getStringExtra("pass_rpkver");
        }

        setContentView(R.layout.activity_install);
        setTitle(" ");
        mApkInfoView = findViewById(R.id.apk_info_view);
        mApkHintIcon = (ImageView)findViewById(R.id.iv_apk_hint);
        mApkInfoText = (TextView)findViewById(R.id.tv_apk_info);
        mLoadingIcon = (ImageView)findViewById(R.id.iv_loading_view);
        mLoadingTitle = (TextView)findViewById(R.id.tv_loading_title);
        mProgressBar = (ProgressBar)findViewById(R.id.pb_download);
        mLoadingText = (TextView)findViewById(R.id.tv_loading_text);
        mRetryButton = (Button)findViewById(R.id.btn_v5_retry);
        // Registered before the check starts, as its answer comes on the manager's thread.
        ApkInstallManager.getInstance(this).setInstallCallback(mPageKey, this);
        ApkInstallManager.getInstance(this).setDownloadListener(mPageKey, this);
        ApkInstallManager.getInstance(this).startSingularityFromIntent(this, false, mIntent);
        // Retry works only with a network. It restarts the manager's flow with the same intent and
        // queues an immediate download check, on top of the one already repeating.
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable(InstallActivity.this)) {
                    if (NetworkUtils.isMobileConnected(InstallActivity.this) && sInfoBean != null &&
                            ApkInstallManager.getInstance(InstallActivity.this).getDownloadInfo(sInfoBean).getStatus() == 4) {
                        Toast.makeText(InstallActivity.this, R.string.wifi_retry_msg,
                                Toast.LENGTH_SHORT).show();
                    }
                    ApkInstallManager.getInstance(InstallActivity.this).startSingularityFromIntent(InstallActivity.this, false, mIntent);
                    mHandler.sendEmptyMessage(MSG_CHECK_DOWNLOAD);
                } else {
                    Toast.makeText(InstallActivity.this, R.string.network_error_msg,
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Without a network the error view shows at once, but the registrations and polls below
        // still run.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNetworkError();
        }
        registerInstallReceiver();
        // Both polls start now and re-post themselves. They show nothing until onDownloadFinished
        // sets sInfoBean.
        mHandler.sendEmptyMessage(MSG_CHECK_DOWNLOAD);
        mHandler.sendEmptyMessage(MSG_CHECK_PROGRESS);
        // The static flags can still be set from an earlier instance. In that case the installing
        // view is restored and install polling resumes right away.
        if (sSystemInstalling || sAppStoreInstalling) {
            Logger.i(TAG, "onCreate Install has started");
            refreshUi();
            mHandler.sendEmptyMessage(MSG_CHECK_INSTALL);
        }
        reportLaunchFunnel();
    }

    /**
     * Looks the statistics provider up by name and skips the report when none is registered.
     */
    private void reportLaunchFunnel() {
        LaunchFunnelStatisticsProvider statisticsProvider = (LaunchFunnelStatisticsProvider) ProviderManager.getDefault().getProvider("launch_funnel_statistics");
        if (statisticsProvider != null) {
            statisticsProvider.reportFunnel("V5", mPassAppid, "1", "0", "", null);
        }
    }

    /**
     * All four messages arrive on mHandlerThread. The download and install queries run there,
     * while view work goes to the main thread. MSG_CHECK_INSTALL_WAIT does its whole package check
     * on the main thread.
     */
    private void initHandler() {
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Fires 6000 ms after onResume while a system install is marked as running. It
                    // finishes the screen if the target package no longer needs updating, and
                    // otherwise shows error "0".
                    case MSG_CHECK_INSTALL_WAIT:
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.i(TAG, "INSTALL_WAIT");
                                if (PackageUtils2.needsSingularityUpdate(getApplicationContext(),
                                        "com.vivo.singularity")) {
                                    Logger.i(TAG, "INSTALL_WAIT not install!");
                                    //Singularity not installed.
                                    if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
                                        Logger.i(TAG, "INSTALL_WAIT mConfirmDialog showing!");
                                        // While the user still has the dialog open, the timeout is
                                        // deferred by another 6000 ms instead of reporting an
                                        // error.
                                        sendEmptyMessageDelayed(MSG_CHECK_INSTALL_WAIT, SINGULARITY_INSTALL_TIMEOUT);
                                    } else {
                                        showInstallError("0", MSG_CHECK_INSTALL_WAIT + "");
                                    }
                                } else {
                                    //Singularity installed success.
                                    Toast.makeText(InstallActivity.this, R.string.install_success,
                                            Toast.LENGTH_LONG).show();
                                    Logger.i(TAG, "INSTALL_WAIT succ");
                                    finish();
                                }
                            }
                        });
                        break;
                    // Checks every 3000 ms until the target package no longer needs updating, then
                    // clears the shared bean and finishes. It is started from onCreate and
                    // onDownloadSuccess.
                    case MSG_CHECK_INSTALL:
                        if (PackageUtils2.needsSingularityUpdate(getApplicationContext(),
                                "com.vivo.singularity")) {
                            //Singularity has not installed, continue checking.
                            sendEmptyMessageDelayed(MSG_CHECK_INSTALL, SINGULARITY_INSTALL_DELAY);
                        } else {
                            //Singularity has installed, finish activity.
                            removeMessages(MSG_CHECK_INSTALL);
                            sInfoBean = null;
                            finish();
                        }
                        break;
                    case MSG_CHECK_DOWNLOAD:
                         Logger.i(TAG, "CHECK_DOWNLOAD");
                        if (null != sInfoBean) {
                            final int currentStatus = ApkInstallManager.getInstance(InstallActivity.this).getDownloadInfo(sInfoBean).getStatus();
                             Logger.i(TAG, "CHECK_DOWNLOAD currentStatus = " + currentStatus);
                            // Branches on the manager's status value. 1001 drops sInfoBean and
                            // reports error "1"; 1 or 2 refresh the download view; 8 breaks out
                            // before the re-post; any other value reports error "2". Because
                            // showInstallError reports only changes, a value of 16 seen on every
                            // poll reports "2" once.
                            if (currentStatus == 1001) {
                                removeMessages(MSG_CHECK_DOWNLOAD);
                                sInfoBean = null;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showInstallError("1", MSG_CHECK_DOWNLOAD + " " + currentStatus);
                                    }
                                });
                            } else if (currentStatus == 2 || currentStatus == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        refreshUi();
                                    }
                                });
                            } else if (currentStatus == 8) {
                                removeMessages(MSG_CHECK_DOWNLOAD);
                                break;
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showInstallError("2", MSG_CHECK_DOWNLOAD + " " + currentStatus);
                                    }
                                });
                            }
                        } else {
                            Logger.i(TAG, "InstallActivity.sInfoBean is NULL");
                        }
                        // Every path except status 8 reaches this re-post, including the null-bean
                        // case, so the check keeps running every 3000 ms.
                        sendEmptyMessageDelayed(MSG_CHECK_DOWNLOAD, SINGULARITY_INSTALL_DELAY);
                        break;
                    case MSG_CHECK_PROGRESS:
                        if (null != sInfoBean) {
                            // Returns bytes so far, total bytes and status for the manager's
                            // download id. Sizes are turned into millions of bytes below.
                            int[] query = queryDownloadStatus(sInfoBean.getDownloadId());
                            float currentValue = query[0] / 1000f / 1000f;
                            float totalValue = query[1] / 1000f / 1000f;
                            // queryDownloadStatus returns -1 for both sizes when no row matches,
                            // so the title and bar only change once both values are positive.
                            if (currentValue > 0f && totalValue > 0f) {
                                String title = getString(R.string.downloading_title, currentValue, totalValue);
                                // For example, 5,000,000 of 20,000,000 bytes gives 5.0 and 20.0
                                // for the title and progress (int)(500 / 20.0) = 25.
                                int progress = (int)(currentValue * 100 / totalValue);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mLoadingTitle.setText(title);
                                        mProgressBar.setProgress(progress);
                                    }
                                });
                                // Drops queued progress messages once the bar is full. The re-post
                                // below still runs afterwards.
                                if (progress >= 100) {
                                    mHandler.removeMessages(MSG_CHECK_PROGRESS);
                                }
                            }
                        }
                        // With TalkBack on, this polls every 5000 ms instead of 500 ms, so the
                        // title text changes ten times less often.
                        if(SystemPropertiesUtils.isTalkBackEnabled(getApplicationContext())){
                            mHandler.sendEmptyMessageDelayed(MSG_CHECK_PROGRESS, 5000);
                        }else {
                            mHandler.sendEmptyMessageDelayed(MSG_CHECK_PROGRESS, 500);
                        }
                        break;
                }
            }
        };
    }

    /**
     * ACTION_PACKAGE_ADDED broadcasts carry a "package:" data URI, so the filter must name that
     * scheme or it would match nothing.
     */
    private void registerInstallReceiver() {
        mReceiver = new InstallBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Goes through showInstallError with status "3", so repeated network errors are reported once
     * until another code comes in between.
     */
    private void showNetworkError() {
        Toast.makeText(this, R.string.network_error_msg, Toast.LENGTH_LONG).show();
        showInstallError("3", "network disconnected error.");
    }

    private void startLoadingAnimation() {
        // Turns 0 to 360 degrees around the icon's own center. With the linear interpolator, each
        // one-second turn runs at constant speed.
        Animation animation = new RotateAnimation(ROTATION_FROME_DEGREE, ROTATION_TO_DEGREE,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setFillAfter(true);
        animation.setDuration(SINGULARITY_CHECK_INTERVAL);
        animation.setRepeatMode(Animation.RESTART);
        // Repeats without end until refreshUi's download branch or onInstallResult calls
        // clearAnimation.
        animation.setRepeatCount(Animation.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        if (mLoadingIcon != null) {
            mLoadingIcon.startAnimation(animation);
        }
    }

    @Override
    public void onSystemInstallStart(ApkInfoBean info) {
        Logger.i(TAG, "onSystemInstallStart");
        sSystemInstalling = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });

    }

    @Override
    public void onInstallPrepared(ApkInfoBean info) {
        sAppStoreInstalling = true;
        Logger.i(TAG, "onAppStoreInstallStart");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume");
        if (sSystemInstalling) {
            if (PackageUtils2.needsSingularityUpdate(getApplicationContext(),
                    "com.vivo.singularity")) {
                refreshUi();
                mHandler.removeMessages(MSG_CHECK_INSTALL_WAIT);// 每次resume重新计时
                mHandler.sendEmptyMessageDelayed(MSG_CHECK_INSTALL_WAIT, SINGULARITY_INSTALL_TIMEOUT);
            } else {
                finish();
            }
        }
        // A dialog still open on return counts as a new show. This pairs with the dismiss report
        // sent from onPause.
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            reportDialogShow();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause");
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            reportDialogDismiss();
        }
    }

    /**
     * Returns {bytes so far, total bytes, status} for one download id, or {-1, -1, 0} when the
     * query returns no row.
     */
    private int[] queryDownloadStatus(long id) {
        int[] bytesAndStatus = new int[] { -1, -1, 0 };
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                // Uses getColumnIndex here, while the two size columns use getColumnIndexOrThrow,
                // which throws IllegalArgumentException if the column is missing.
                bytesAndStatus[2] = c.getInt(c
                        .getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            // The finally block closes the cursor even when a column lookup throws.
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }
    /**
     * Must run on the main thread because it changes views. It leaves only the error text and the
     * retry button showing.
     */
    private void showInstallError(String status, String msg) {
        mApkHintIcon.setVisibility(View.INVISIBLE);
        mApkInfoText.setVisibility(View.INVISIBLE);
        mLoadingIcon.setVisibility(View.GONE);
        mLoadingTitle.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mLoadingText.setVisibility(View.VISIBLE);
        mLoadingText.setText(R.string.install_error_hint);
        mRetryButton.setVisibility(View.VISIBLE);
        // Reports only when the code differs from the last one reported. For example, "2", "2",
        // "5", "2" sends three reports.
        if(!mLastStatus.equals(status)){
            mLastStatus = status;
            final String appId = mPassAppid;
            final String rpkVer = mPassRpkver;
            // The report runs on a background executor. appId and rpkVer are copied into locals
            // first, and status and msg are captured as they are.
            PlatformExecutors.background().post(new Runnable() {
                @Override
                public void run() {
                    ReportHelper2.reportErrorResult(appId, rpkVer, status, msg);
                }
            });
        }
    }

    /**
     * Installing view when either static flag is set: spinner and installing or preparing text.
     * Otherwise it shows the download view with the progress bar and title, and stops the spinner.
     */
    private void refreshUi() {
        if (sSystemInstalling || sAppStoreInstalling) {
            showAppInfo(sInfoBean);
            mApkHintIcon.setVisibility(View.INVISIBLE);
            mApkInfoText.setVisibility(View.INVISIBLE);
            mLoadingIcon.setVisibility(View.VISIBLE);
            startLoadingAnimation();
            mProgressBar.setVisibility(View.GONE);
            mLoadingTitle.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.VISIBLE);
            // installing_hint once a path was chosen in the dialog, preparing_hint otherwise.
            mLoadingText.setText(mUseDownloadFlow ?
                    R.string.installing_hint : R.string.preparing_hint);
            mRetryButton.setVisibility(View.GONE);
        } else {
            mApkHintIcon.setVisibility(View.VISIBLE);
            mApkInfoText.setVisibility(View.VISIBLE);
            showAppInfo(sInfoBean);
            mLoadingIcon.clearAnimation();
            mLoadingIcon.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadingTitle.setVisibility(View.VISIBLE);
            mLoadingText.setVisibility(View.VISIBLE);
            mLoadingText.setText(R.string.downloading_hint);
            mRetryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing until a bean is known. apkSize is in millions of bytes; for example, 12,500,000
     * bytes shows as 12.5.
     */
    private void showAppInfo(ApkInfoBean info) {
        if (info == null) {
            return;
        }
        final String versionName = info.getVersionName();
        final float apkSize = info.getApkSize() / 1000f / 1000f;
        String text = getString(R.string.apk_info, versionName, apkSize);
        mApkInfoText.setText(text);
        // Each time accessibility node info is built for the info view, its content description is
        // set to the same text shown on screen.
        mApkInfoView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                mApkInfoView.setContentDescription(text);
            }
        });
    }

    @Override
    public void onInstallResult(ApkInfoBean info, boolean success, int resultCode) {
        Logger.i(TAG, "onInstallEnd success = " + success + ", resultCode = " + resultCode);
        runOnUiThread((new Runnable() {
            @Override
            public void run() {
                if (mLoadingIcon != null) {
                    mLoadingIcon.clearAnimation();
                }
            }
        }));
        if (success) {
            finish();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInstallError("4", "resultCode," + resultCode);
                }
            });
        }
        // Cleared after both success and failure, so a later onCreate or onResume does not bring
        // the installing view back.
        sSystemInstalling = false;
        sAppStoreInstalling = false;
    }

    @Override
    protected void onDestroy() {
        Logger.i(TAG, "onDestroy");
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // The queue is emptied before quit so no pending poll is left on the looper being stopped.
        mHandler.removeCallbacksAndMessages(null);
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        ApkInstallManager.getInstance(this).removeInstallCallback(mPageKey);
        ApkInstallManager.getInstance(this).removeDownloadListener(mPageKey);
        dismissConfirmDialog();
    }

    /**
     * Registered in onCreate. Once the target package is added, it finishes the screen
     * independently of the install polls.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i(TAG, "install onReceive");
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                Logger.i(TAG, "install onReceive pkg = " + packageName);
                if ("com.vivo.singularity".equals(packageName)) {
                    finish();
                }
            } else {
                Logger.i(TAG, "install onReceive not pkg added.");
            }
        }
    }
    InstallBroadcastReceiver mReceiver;

    /**
     * Thin wrapper over showAppInfo, used by onDownloadStart on the main thread.
     */
    private void refreshAppInfo(ApkInfoBean info) {
        showAppInfo(info);
    }

    @Override
    public void onDownloadStart(final ApkInfoBean info) {
        runOnUiThread(() -> refreshAppInfo(info));
        boolean v5LaunchChooseInstall = ("true".equals(ConfigManager2.getInstance(InstallActivity.this).getString("v5LaunchChooseInstall")));
        Logger.i(TAG, "onConfirm: v5LaunchChooseInstall = " + v5LaunchChooseInstall);
        final boolean isCached = ApkInstallManager.isApkCached(InstallActivity.this, info);
        // The dialog is skipped when a cached file exists and the config string is not "true", or
        // when the user already chose a path. For example, cached with config "true" and no
        // earlier choice shows the dialog.
        if((isCached && !v5LaunchChooseInstall) || mUseDownloadFlow) {
            //缓存文件存在且ab不去开关则直接安装缓存文件
            ApkInstallManager.getInstance(InstallActivity.this).setPerfCode(0);
            ApkInstallManager.getInstance(InstallActivity.this).requestSilentDownload(info, isCached);
        } else {
            // Clears both install flags before asking, so the next refreshUi shows the download
            // view and onResume arms no timeout.
            sSystemInstalling = false;
            sAppStoreInstalling = false;
            //弹框选择
            postConfirmDialog(info, InstallActivity.this, null, false);
        }
    }

    @Override
    public void onSystemInstall(final ApkInfoBean info, final Context context, final File apkFile) {
        if (mUseDownloadFlow) {
            ApkInstallManager.getInstance(InstallActivity.this).systemInstall(info, context, apkFile);
        } else {
            postConfirmDialog(info, InstallActivity.this, apkFile, true);
        }
    }

    /**
     * Moves dialog creation to the main thread, since callbacks may call this from elsewhere.
     */
    private void postConfirmDialog(final ApkInfoBean info, Context context, File apkFile, boolean systemInstall) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showConfirmDialog(info, context, apkFile, systemInstall);
            }
        });
    }

    /**
     * Posted to the main thread so that onDestroy can call it. The dialog is dismissed only if it
     * is showing.
     */
    private void dismissConfirmDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
                    mConfirmDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDownloadFinished(ApkInfoBean info) {
        Logger.i(TAG, "onStarted");
        sInfoBean = info;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshUi();
            }
        });
    }

    @Override
    public void onDownloadSuccess(final ApkInfoBean info, File apkFile) {
        Logger.i(TAG, "onSuccess");
        if (mHandler != null) mHandler.removeMessages(MSG_CHECK_DOWNLOAD);
        if (mHandler != null) mHandler.sendEmptyMessage(MSG_CHECK_INSTALL);
    }


    /**
     * Only finishes the screen. The quit button calls it, and onDestroy then closes the dialog.
     */
    public void cancelDownload() {
        Logger.i(TAG, "onDownloadCancel");
        finish();
    }

    @Override
    public void onError(int code, final String msg) {
        Logger.i(TAG, "onFailed code = " + code + ", msg = " + msg);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showInstallError("5", "" + code + msg);
                Toast.makeText(InstallActivity.this, R.string.status_retry_msg,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Built on each call, but only shown when no other confirm dialog is showing and the activity
     * is not finishing.
     */
    private void showConfirmDialog(final ApkInfoBean info, final Context context, final File apkFile, final boolean isSystemInstall) {
        VAlertDialogBuilder dialogBuilder = new VAlertDialogBuilder(this, R.style.Custom_Vigour_VDialog_Alert_Mark)
                .setTitle(R.string.find_version)
                .setCancelable(false);

        // This subtitle stays for the cached case. The not-cached branch replaces it with the size
        // text.
        final String versionName = info.getVersionName();
        dialogBuilder.setSubTitle(getString(R.string.version) + versionName);

        mApkExist = false;
        // A cached file offers "install now"; otherwise the dialog offers "update now", which
        // downloads.
        if (ApkInstallManager.isApkCached(this, info)) {
            mApkExist = true;
            dialogBuilder.setMessage(R.string.dialog_install_hint);
            dialogBuilder.setPositiveButton(R.string.install_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.i(TAG, "apk Exist onclick which = " + which+" isSystemInstall: "+isSystemInstall);
                            // Click flags are read and cleared by reportDialogDismiss, which the
                            // dismiss listener calls right after dialog.dismiss().
                            mInstallClick = true;
                            ApkInstallManager.getInstance(InstallActivity.this).setPerfCode(1);
                            // In the system-install form, the cached file goes to the system
                            // installer. Otherwise a silent download is requested with the cached
                            // flag set.
                            if(isSystemInstall){
                                ApkInstallManager.getInstance(InstallActivity.this).systemInstall(info, context, apkFile);
                                mUseDownloadFlow = false;
                            }else {
                                ApkInstallManager.getInstance(InstallActivity.this).requestSilentDownload(info, true);
                                mUseDownloadFlow = true;
                            }
                            dialog.dismiss();
                        }
                    });
        } else {
            dialogBuilder.setSubTitle(ApkSizeText.buildSizeText(context, versionName, info.getApkSize()));
            mApkExist = false;
            dialogBuilder.setMessage(R.string.dialog_download_hint);
            dialogBuilder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.i(TAG, "apk not Exist onclick which = " + which);
                            mDownloadClick = true;
                            ApkInstallManager.getInstance(InstallActivity.this).setPerfCode(2);
                            ApkInstallManager.getInstance(InstallActivity.this).requestSilentDownload(info, false);
                            dialog.dismiss();
                            mUseDownloadFlow = true;
                            // After the download choice, focus moves to the info view, and 100 ms
                            // later it gets a hover-enter accessibility event so a screen reader
                            // can pick it up.
                            mApkInfoView.requestFocus();
                            mApkInfoView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mApkInfoView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                                }
                            }, 100);
                        }
                    });
        }

        // Quit finishes the screen without dismissing the dialog here; onDestroy does that.
        dialogBuilder.setNegativeButton(R.string.dlg_btn_quit,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mQuitClick = true;
                        Logger.i(TAG, "confirmDialog quit");
                        cancelDownload();
                        mUseDownloadFlow = false;
                    }
                });

        final Dialog dialog = dialogBuilder.create();
        // Together with setCancelable(false), only the two buttons can close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Logger.i(TAG, "onDialogShow ");
                reportDialogShow();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.i(TAG, "onDialogDismiss ");
                reportDialogDismiss();
            }
        });

        // If a dialog is already showing, the new one is dropped and mConfirmDialog keeps the old
        // one.
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            Logger.i(TAG, "doDownLoad confirmDialog.isShowing() = " + dialog.isShowing());
        } else {

            if (!isFinishing()) {
                Logger.i(TAG, "dia show.");
                mConfirmDialog = dialog;
                dialog.show();
                // The dialog's views exist only after show. The title is centered when the layout
                // has that id.
                TextView titleView = (TextView) dialog.getWindow().findViewById(R.id.description_title);
                if (titleView != null) {
                    titleView.setGravity(Gravity.CENTER);
                }
            } else {
                Logger.e(TAG, "activity already finished. so dialog should not show.");
            }
        }
    }

    /**
     * Skipped when no dialog was ever shown. mApkExist is read when the background task runs, not
     * at posting.
     */
    private void reportDialogShow(){
        if (mConfirmDialog == null) {
            return;
        }
        final String appId = mPassAppid;
        final String rpkVer = mPassRpkver;
        Logger.i(TAG,"reportDialogShow mConfirmDialog.isApkDownload():"+mApkExist);
        PlatformExecutors.background().post(
                new Runnable() {
                    @Override
                    public void run() {
                        ReportHelper2.reportPopType(appId, rpkVer, mApkExist);
                    }
                }
        );
    }

    /**
     * Set by the three dialog buttons and cleared by reportDialogDismiss.
     */
    private boolean  mQuitClick;
    private boolean  mInstallClick;
    private boolean  mDownloadClick;
    /**
     * Takes a snapshot of the click flags, reports them in the background, then clears them. Each
     * dismiss report therefore carries only clicks since the previous one; for example, a pause
     * with no click reports all three as false.
     */
    private void reportDialogDismiss(){
        final String appId = mPassAppid;
        final String rpkVer = mPassRpkver;
        final boolean quitClick = mQuitClick;
        final boolean installClick = mInstallClick;
        final boolean downloadClick = mDownloadClick;
        Logger.i(TAG,"reportDialogDismiss quitClick:"+quitClick+" installClick:"+installClick+" downloadClick:"+downloadClick);
        PlatformExecutors.background().post(
                new Runnable() {
                    @Override
                    public void run() {
                        ReportHelper2.reportManuType(appId, rpkVer, quitClick, installClick, downloadClick);
                    }
                }
        );
        mDownloadClick = false;
        mInstallClick = false;
        mQuitClick = false;
    }
}
