package com.vivo.hybrid.game.main.a;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.analytics.VivoDataReport;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.main.titlebar.fixtools.FixToolsManager;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.main.remote.HybridServerService;
import com.vivo.hybrid.main.remote.RequestExecutor;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The game fix tool's dialogs: the data upload (GameFixDataUploadDialog) and the restore (RestoreDataDialog). */
@RunWith(RobolectricTestRunner.class)
public class GameFixDialogsTest {

    private final AppInfo earlierApp = GameRuntime.getInstance().getAppInfo();
    private final boolean earlierLand = GameRuntime.getInstance().isLand();
    private final TimeZone earlierZone = TimeZone.getDefault();

    @After
    public void tearDown() throws Exception {
        Dialog left = ShadowDialog.getLatestDialog();
        if (left != null) {
            left.dismiss();
        }
        GameRuntime.getInstance().setAppInfo(earlierApp);
        ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", earlierLand);
        TimeZone.setDefault(earlierZone);
        // the game process binds the platform's server anew next time
        ReflectionHelpers.setStaticField(Class.forName("com.vivo.hybrid.sdk.HybridManager2"), "instance", null);
        RequestExecutor.getInstance().clear();
    }

    /**
     * The upload dialog, opened as FixToolsManager opens it, shows its four issue choices
     * with words at 360x800 and 800x360; a finger selects one, and the upload's report, which the
     * platform's server receives, names the chosen issue.
     */
    @Test
    public void uploadShowsFourWordedChoicesAndTheUploadNamesTheChosenOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Class.forName("com.vivo.hybrid.sdk.HybridManager2"), "instance", null);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HybridServerService.class),
                Robolectric.buildService(HybridServerService.class).create().get()
                        .onBind(new Intent("com.vivo.hybrid.main.BindHybrid")));
        ReportHelper2.setReportEnabled(true);
        VivoDataReport.enableUpload(true);
        GameRuntime.getInstance().setAppInfo(AppInfo.fromString(app, "{\"package\":\"com.example.fixgame\","
                + "\"name\":\"Fix game\",\"versionCode\":1,\"type\":\"game\"}"));
        int[] ids = {R.id.tv_issue_net, R.id.tv_issue_black, R.id.tv_issue_static, R.id.tv_issue_slow};
        for (String size : new String[]{"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            ReflectionHelpers.setField(GameRuntime.getInstance(), "mIsLand", size.endsWith("land"));
            Activity game = Robolectric.buildActivity(Activity.class).setup().get();
            VAlertDialog dialog = new GameFixDataUploadDialog(game, "com.example.fixgame", -1L).show();
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : ids) {
                OnScreen.assertWords(size + " choice", dialog.findViewById(id));
            }
            TextView chosen = dialog.findViewById(R.id.tv_issue_static);
            Finger.tap(chosen);
            assertTrue(size, chosen.isSelected() && !((TextView) dialog.findViewById(R.id.tv_issue_net)).isSelected());

            ShadowLog.clear();
            Finger.tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
            String sent = "selectIssue=" + chosen.getText();
            String reported = "";
            for (int i = 0; i < 200 && !reported.contains(sent); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VivoDataReport")) {
                    if (item.msg.contains("00610|068")) {
                        reported = item.msg;
                    }
                }
            }
            assertTrue(size + ": " + reported, reported.contains(sent));
        }
    }

    /**
     * The restore dialog, opened as FixToolsManager.showSpeedUpDialog opens it, shows the
     * backup's date and time, for two backups.
     */
    @Test
    public void restoreShowsTheBackupsDateAndTime() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        RuntimeEnvironment.setQualifiers("w360dp-h800dp-port");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        long[] backups = {1700000000000L, 1767225599000L};
        String[] shown = {"2023-11-14 22:13", "2025-12-31 23:59"};
        for (int i = 0; i < backups.length; i++) {
            FixToolsManager.getInstance().showSpeedUpDialog(game, backups[i]);
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            TextView message = textWith(dialog.getWindow().getDecorView(), shown[i]);
            assertNotNull(shown[i], message);
            OnScreen.assertWords(shown[i], message);
            dialog.dismiss();
        }
    }

    private static TextView textWith(View view, String words) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(words)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textWith(((ViewGroup) view).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
