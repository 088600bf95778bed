package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.R;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.apk.info.ApkInfoBean;
import com.vivo.hybrid.main.apk.info.ApkInfoCache;
import com.vivo.hybrid.main.blocker.FrequencyBlocker;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brivirel.distribution.DistributionManager;
import org.brivirel.runtime.Runtime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * A web-type app that needs the web engine, launched while the engine is not installed, opens
 * the engine's install screen with the launch kept for afterwards; offline it shows the error with a
 * retry, and taking the offered engine version once online shows the download's progress.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallActivityLaunchTest {

    // One of the apps that run only on the web engine.
    private static final String PKG = "com.xingtian.bbqm";

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent launchWithoutEngine() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(context);
        File rpk = new File(context.getCacheDir(), PKG + ".rpk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rpk));
        zip.putNextEntry(new ZipEntry("manifest.json"));
        zip.write(("{\"package\":\"" + PKG + "\",\"name\":\"Web\",\"versionCode\":1,"
                + "\"type\":\"webapp\",\"router\":{\"entry\":\"index.html\"}}").getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        org.brivirel.cache.CacheManager2.getInstance(RuntimeEnvironment.getApplication()).install(PKG, rpk.getPath());
        for (int i = 0; i < 100 && DistributionManager.getInstance().getStatus(PKG) != DistributionManager.APP_STATUS_READY; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The engine's package as the update server would name it, so no request leaves the test.
        ApkInfoCache.saveApkInfo(context, new ApkInfoBean("com.vivo.singularity",
                "https://localhost/singularity.apk", "2.0", 20000, "", 0, 2500000));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("hap://app/" + PKG + "/"));
        Activity dispatcher = Robolectric.buildActivity(DispatcherActivity.class, link).setup().get();
        idle();
        Intent next = shadowOf(dispatcher).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(InstallActivity.class.getName(), next.getComponent().getClassName());
        Intent kept = next.getParcelableExtra("intent");
        assertEquals(PKG, kept.getStringExtra("EXTRA_APP"));
        return next;
    }

    /**
     * The deep link counts toward the process's launch frequency limit: cleared before, as the launches
     * of the tests before came from the same source a moment ago, and after, for a later link.
     */
    @Before
    @After
    public void forgetTheLaunch() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FrequencyBlocker.class, "lastStartRecords").clear();
    }

    @Test
    public void launchWithoutTheEngineOpensItsInstallWithRetryAndProgress() throws Exception {
        Intent install = launchWithoutEngine();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<InstallActivity> screen = Robolectric.buildActivity(InstallActivity.class, install).setup();
        Activity activity = screen.get();
        idle();
        View retry = activity.findViewById(R.id.btn_v5_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(activity.getString(R.string.install_error_hint),
                ((TextView) activity.findViewById(R.id.tv_loading_text)).getText().toString());
        retry.performClick();
        assertEquals(activity.getString(R.string.network_error_msg), ShadowToast.getTextOfLatestToast());

        // The engine's version is offered; once online, taking it starts the download's progress.
        for (int i = 0; i < 60 && ShadowDialog.getLatestDialog() == null; i++) {
            idle(); // the offer comes from the install screen's handler thread
        }
        VAlertDialog offer = (VAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 60 && activity.findViewById(R.id.pb_download).getVisibility() != View.VISIBLE; i++) {
            idle(); // the download starts on a worker thread after a real connection attempt to localhost
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_download).getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(activity.getString(R.string.downloading_hint),
                ((TextView) activity.findViewById(R.id.tv_loading_text)).getText().toString());

        // The download grows and the bar follows its percent (Robolectric's download rows answer no
        // byte counts to getInt, so the screen's download manager answers them here).
        long[] done = {0};
        ReflectionHelpers.setField(activity, "mDownloadManager", new DownloadManager(activity) {
            @Override
            public Cursor query(Query query) {
                MatrixCursor row = new MatrixCursor(new String[] {
                        COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_TOTAL_SIZE_BYTES, COLUMN_STATUS});
                row.addRow(new Object[] {done[0], 2500000, STATUS_RUNNING});
                return row;
            }
        });
        ProgressBar bar = activity.findViewById(R.id.pb_download);
        for (int percent : new int[] {48, 100}) {
            done[0] = percent * 25000;
            for (int i = 0; i < 10 && bar.getProgress() != percent; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the screen's poll is due
                idle();
            }
            assertEquals(percent, bar.getProgress());
        }
        screen.destroy(); // its polls stop with it
    }
}
