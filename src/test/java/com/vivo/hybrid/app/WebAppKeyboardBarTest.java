package com.vivo.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.LauncherActivity;
import com.vivo.hybrid.main.adapter.QaWebViewProvider;

import org.brivirel.distribution.DistributionManager;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.brivirel.webviewapp.R;
import org.brivirel.webviewapp.component.edit.WebEditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A web page's text area gets the keyboard's bar (WebAppActivityManager); its done closes the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class WebAppKeyboardBarTest {

    private static final String PKG = "com.example.keyboard";

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void doneClosesTheKeyboard(String qualifiers, String keyboardOpen) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        Context context = RuntimeEnvironment.getApplication();
        // the web views' maker, as the app process's start registers it (AppRuntime#initWebApp)
        ProviderManager.getDefault().addProvider("webview", new QaWebViewProvider());
        Intent intent = new Intent(context, LauncherActivity.Launcher0.class).putExtra("EXTRA_APP", PKG);
        Activity activity = Robolectric.buildActivity(LauncherActivity.Launcher0.class, intent).setup().get();
        final View decor = activity.getWindow().getDecorView();
        for (int i = 0; i < 100 && find(decor, WebView.class) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The keyboard's opening leaves the window's upper 60 % visible and lays the window out again (as
        // the system's resize does); its closing gives the whole screen back (the check below comes before
        // that next layout, whose blur would overwrite the page's last message).
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        keyboard.setSoftInputVisibilityHandler(visible -> {
            RuntimeEnvironment.setQualifiers(visible ? keyboardOpen : qualifiers);
            if (visible) {
                decor.post(() -> decor.getViewTreeObserver().dispatchOnGlobalLayout());
            }
        });
        // The page asks for its text area (a textarea it binds bindconfirm on), which takes the focus and the keyboard.
        WebView page = (WebView) find(decor, WebView.class);
        String create = "{\"type\":\"component\",\"action\":\"create\",\"id\":\"t1\",\"pageId\":\"1\",\"component\":\"textarea\","
                + "\"styles\":{\"width\":300,\"height\":80}}";
        shadowOf(page).getWebChromeClient().onConsoleMessage(new ConsoleMessage("toNative:" + create, "", 0, ConsoleMessage.MessageLevel.LOG));
        shadowOf(page).getWebChromeClient().onConsoleMessage(new ConsoleMessage("toNative:"
                + create.replace("create", "update").replace("\"styles\"", "\"props\":{\"bindconfirm\":true},\"styles\""), "", 0, ConsoleMessage.MessageLevel.LOG));
        // the text area took the window's focus; Robolectric's Activity#getCurrentFocus answers only what it is told
        assertTrue(decor.findFocus() instanceof WebEditText);
        shadowOf(activity).setCurrentFocus(decor.findFocus());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(keyboard.isSoftInputVisible());
        PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(bar != null && bar.isShowing());
        TextView done = bar.getContentView().findViewById(R.id.keyboard_done_tv);
        assertEquals("Done", done.getText().toString());
        float density = context.getResources().getDisplayMetrics().density;
        assertTrue(done.getWidth() >= 48 * density && done.getHeight() >= 48 * density);

        Finger.tap(done);
        assertFalse(bar.isShowing());
        assertFalse(keyboard.isSoftInputVisible());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"action\":\"bindconfirm\""));
        ProviderManager.getDefault().removeProvider("webview");
    }

    /** At 360x800 and at 800x360, in one test: the engine's per-package singletons outlive a test's files. */
    @Test
    public void doneShowsItsWordAndClosesTheKeyboard() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(context);
        // the package cache is the process's one, made with an earlier test's application and its files
        ReflectionHelpers.setStaticField(org.brivirel.cache.f_2.class, "sInstance", null);
        File rpk = new File(context.getCacheDir(), "web.rpk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rpk));
        zip.putNextEntry(new ZipEntry("manifest.json"));
        zip.write(("{\"package\":\"" + PKG + "\",\"name\":\"Web\",\"versionCode\":1,"
                + "\"type\":\"webapp\",\"router\":{\"entry\":\"index.html\"}}").getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("app.js"));
        zip.write("var app = {};".getBytes("UTF-8"));
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write("<html><body><textarea></textarea></body></html>".getBytes("UTF-8"));
        zip.close();
        org.brivirel.cache.CacheManager2.getInstance(context).install(PKG, rpk.getPath());
        for (int i = 0; i < 100 && DistributionManager.getInstance().getStatus(PKG) != DistributionManager.APP_STATUS_READY; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        doneClosesTheKeyboard("w360dp-h800dp-port", "+h480dp");
        doneClosesTheKeyboard("w800dp-h360dp-land", "+h216dp");
    }
}
