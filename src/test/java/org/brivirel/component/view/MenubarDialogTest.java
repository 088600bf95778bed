package org.brivirel.component.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torviria.widget.sheet.VBottomSheetDialog;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.LocalServer;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.common.util.AppPrefs;
import com.vivo.hybrid.main.adapter.QaWebViewProvider;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.brivirel.distribution.DistributionManager;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The capsule menu of a web-view app running in its launcher slot, opened by a finger on the title
 * bar's capsule button (PageView's showMenuDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class MenubarDialogTest {

    private void install(String pkg) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(context);
        // the package cache is the process's one, made with an earlier test's application and its files
        ReflectionHelpers.setStaticField(org.brivirel.cache.PackageCache.class, "sInstance", null);
        File rpk = new File(context.getCacheDir(), pkg + ".rpk");
        Files.write(rpk.toPath(), LocalServer.rpk("{\"package\":\"" + pkg + "\",\"name\":\"Menu\",\"versionCode\":1,"
                + "\"type\":\"webapp\",\"router\":{\"entry\":\"index.html\"}}", "var app = {};"));
        org.brivirel.cache.CacheManager2.getInstance(context).install(pkg, rpk.getPath());
        for (int i = 0; i < 100 && DistributionManager.getInstance().getStatus(pkg) != DistributionManager.APP_STATUS_READY; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static <T extends View> void find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** Opens the menu with the capsule once a row, brings that row into the window and taps it; returns what each did. */
    private List<String> tapEveryRow(String qualifiers, String pkg) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.Launcher0.class);
        intent.putExtra("EXTRA_APP", pkg);
        Activity activity = Robolectric.buildActivity(LauncherActivity.Launcher0.class, intent).setup().get();
        List<MenubarView> capsules = new ArrayList<>();
        // the page shows once its web view has rendered, or after the root view's 500 ms wait
        for (int i = 0; i < 100 && capsules.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            find(activity.getWindow().getDecorView(), MenubarView.class, capsules);
            capsules.removeIf(capsule -> !capsule.isShown());
        }
        List<String> acts = new ArrayList<>();
        for (int i = 0; ; i++) {
            Finger.tap(capsules.get(0).getChildAt(0));
            Dialog menu = ShadowDialog.getLatestDialog();
            List<TextView> rows = new ArrayList<>();
            find(menu.getWindow().getDecorView(), TextView.class, rows);
            rows.removeIf(view -> !view.hasOnClickListeners());
            if (i == rows.size()) {
                menu.dismiss();
                return acts;
            }
            TextView row = rows.get(i);
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idle();
            OnScreen.assertWords(qualifiers + " row " + row.getText(), row);
            assertNotNull(qualifiers + " icon of " + row.getText(), row.getCompoundDrawablesRelative()[0]);
            Finger.tap(row);
            assertFalse(menu.isShowing());
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            String act = row.getText() + " -> " + (started == null ? "" : started.getComponent() + " " + started.getAction() + " " + started.getData());
            Dialog sheet = ShadowDialog.getLatestDialog();
            // the share sheet comes from the share feature's thread
            for (int wait = 0; wait < 100 && sheet == menu && "Menubar dlg share".contentEquals(row.getText()); wait++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                sheet = ShadowDialog.getLatestDialog();
            }
            if (sheet != menu) {
                // the share sheet's words; More hands the share to the system's chooser; the cross answers the share
                List<TextView> words = new ArrayList<>();
                find(sheet.getWindow().getDecorView(), TextView.class, words);
                words.removeIf(view -> !view.isShown());
                for (TextView word : words) {
                    act += " [" + word.getText() + "]";
                }
                Finger.tap(OnScreen.shownText(sheet.getWindow().getDecorView(), "More"));
                Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                act += " " + chooser.getAction() + " " + chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction();
                ShadowLog.clear();
                Finger.tap(((VBottomSheetDialog) sheet).getCloseBtn());
                assertFalse(sheet.isShowing());
                for (ShadowLog.LogItem answer : ShadowLog.getLogsForTag("MenubarWebUtils")) {
                    act += " " + answer.msg;
                }
            }
            acts.add(act);
        }
    }

    /**
     * Every row of the capsule menu can be brought into the window, shows its icon and does at
     * 800x360, for another app, what it does at 360x800: Share opens the share sheet, whose More
     * hands the share to the system's chooser and whose cross answers cancel; the message centre
     * row opens the message centre with the app's own client id. In one test, as the engine's
     * per-package singletons outlive a test's files.
     */
    @Test
    public void everyRowIsReachedByAFingerInBothOrientations() throws Exception {
        install("com.example.menu");
        install("com.example.other");
        // the web views' maker, as the app process's start registers it (AppRuntime#initWebApp)
        ProviderManager.getDefault().addProvider("webview", new QaWebViewProvider());
        // the message centre's client ids a subscription saved for each app
        AppPrefs.setNotificationMsgString(RuntimeEnvironment.getApplication(), "com.example.menu", "client-menu");
        AppPrefs.setNotificationMsgString(RuntimeEnvironment.getApplication(), "com.example.other", "client-other");
        try {
            List<String> portrait = tapEveryRow("w360dp-h800dp-port", "com.example.menu");
            assertEquals(9, portrait.size());
            assertEquals("Menubar dlg share ->  [Share to] [Weibo] [QQ] [WeChat] [Moments] [More] android.intent.action.CHOOSER"
                    + " android.intent.action.SEND startShare response  code : 100 content : cancel", portrait.get(0));
            assertEquals("Message center -> ComponentInfo{com.vivo.hybrid/com.vivo.hybrid.main.DispatcherActivity} null"
                    + " hap://app/com.quickapp.msg/home?redirect=detail&clientId=client-menu", portrait.get(8));
            // the other app at the other size: the same rows do the same, with its own client id
            assertEquals(portrait.toString().replace("client-menu", "client-other"),
                    tapEveryRow("w800dp-h360dp-land", "com.example.other").toString());
        } finally {
            ProviderManager.getDefault().removeProvider("webview");
        }
    }
}
