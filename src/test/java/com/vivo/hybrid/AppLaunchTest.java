package com.vivo.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eclipsesource.v8.JavaVoidCallback;
import com.sun.net.httpserver.HttpServer;
import com.vivo.hybrid.common.data.ApiUrls;
import com.vivo.hybrid.main.activity.faq.app.AppFaqActivity;
import com.vivo.hybrid.main.activity.faq.app.AppFaqDispatcher;
import com.vivo.hybrid.main.adapter.QaWebViewProvider;
import com.vivo.hybrid.platform.adapter.R;


import org.brivirel.bridge.ApiTypes;
import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.ExtensionManager;
import org.brivirel.bridge.Response2;
import org.brivirel.distribution.DistributionManager;
import org.brivirel.render.RootView;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.Runtime;
import org.brivirel.webviewapp.bridge.WebHybridManager;
import org.brivirel.webviewapp.component.edit.WebEditText;
import org.brivirel.webviewapp.component.video.VideoView;
import org.brivirel.webviewapp.page.WebPage;
import org.brivirel.webviewapp.view.PageView;
import org.brivirel.webviewapp.view.WebRootView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * An installed app launched through a launcher slot (EXTRA_APP) is loaded into the slot: a
 * web app's page is shown in its root view, a native app's first page opens in the slot's root view.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

    private void install(String pkg, String manifest) throws Exception {
        install(pkg, manifest, null);
    }

    /** Installs the app; a web app's page loads only when it has an app.js (appJs), the others stop before. */
    private void install(String pkg, String manifest, String appJs) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Runtime.getInstance().setContext(context);
        // the package cache is the process's one, made with an earlier test's application and its files
        ReflectionHelpers.setStaticField(org.brivirel.cache.PackageCache.class, "sInstance", null);
        File rpk = new File(context.getCacheDir(), pkg + ".rpk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rpk));
        zip.putNextEntry(new ZipEntry("manifest.json"));
        zip.write(manifest.getBytes("UTF-8"));
        zip.closeEntry();
        if (appJs != null) {
            zip.putNextEntry(new ZipEntry("app.js"));
            zip.write(appJs.getBytes("UTF-8"));
            zip.closeEntry();
        }
        zip.putNextEntry(new ZipEntry("index.html"));
        zip.write("<html><body>hello</body></html>".getBytes("UTF-8"));
        zip.closeEntry();
        zip.close();
        org.brivirel.cache.CacheManager2.getInstance(RuntimeEnvironment.getApplication()).install(pkg, rpk.getPath());
        for (int i = 0; i < 100 && DistributionManager.getInstance().getStatus(pkg) != DistributionManager.APP_STATUS_READY; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Activity launch(String pkg) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.Launcher0.class);
        intent.putExtra("EXTRA_APP", pkg);
        Activity activity = Robolectric.buildActivity(LauncherActivity.Launcher0.class, intent).setup().get();
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void webAppIsLoadedIntoTheLauncherSlot() throws Exception {
        install("com.example.web", "{\"package\":\"com.example.web\",\"name\":\"Web\",\"versionCode\":1,"
                + "\"type\":\"webapp\",\"router\":{\"entry\":\"index.html\"}}");
        Activity activity = launch("com.example.web");
        assertNotNull(find(activity.getWindow().getDecorView(), WebRootView.class));
    }

    @Test
    public void nativeAppOpensItsFirstPageInTheLauncherSlot() throws Exception {
        install("com.example.native", "{\"package\":\"com.example.native\",\"name\":\"Native\",\"versionCode\":1,"
                + "\"router\":{\"entry\":\"Demo\",\"pages\":{\"Demo\":{\"component\":\"index\"}}}}");
        Activity activity = launch("com.example.native");
        RootView rootView = (RootView) find(activity.getWindow().getDecorView(), RootView.class);
        assertEquals("com.example.native", rootView.getPackage());
        assertNotNull(rootView.getCurrentPage());
        assertFalse(activity.isFinishing());
    }

    /** The web app launched, once its page's web view stands in its window. */
    private Activity launchWithItsWebView(String pkg) throws InterruptedException {
        Activity activity = launch(pkg);
        for (int i = 0; i < 100 && find(activity.getWindow().getDecorView(), WebView.class) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    private void keyboardDoneClosesTheKeyboard(String qualifiers, String keyboardOpen) throws Exception {
        RuntimeEnvironment.setQualifiers(qualifiers);
        Context context = RuntimeEnvironment.getApplication();
        // the web views' maker, as the app process's start registers it (AppRuntime#initWebApp)
        ProviderManager.getDefault().addProvider("webview", new QaWebViewProvider());
        Activity activity = launchWithItsWebView("com.example.keyboard");
        final View decor = activity.getWindow().getDecorView();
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
        TextView done = bar.getContentView().findViewById(org.brivirel.webviewapp.R.id.keyboard_done_tv);
        assertEquals("Done", done.getText().toString());
        float density = context.getResources().getDisplayMetrics().density;
        assertTrue(done.getWidth() >= 48 * density && done.getHeight() >= 48 * density);

        Finger.tap(done);
        assertFalse(bar.isShowing());
        assertFalse(keyboard.isSoftInputVisible());
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("\"action\":\"bindconfirm\""));
        ProviderManager.getDefault().removeProvider("webview");
    }

    /**
     * A web page's text area gets the keyboard's bar (WebAppActivityManager), whose Done closes the
     * keyboard; at 360x800 and at 800x360 in one test, as the engine's per-package singletons outlive
     * a test's files.
     */
    @Test
    public void webAppKeyboardBarsDoneClosesTheKeyboard() throws Exception {
        install("com.example.keyboard", "{\"package\":\"com.example.keyboard\",\"name\":\"Web\",\"versionCode\":1,"
                + "\"type\":\"webapp\",\"router\":{\"entry\":\"index.html\"}}", "var app = {};");
        keyboardDoneClosesTheKeyboard("w360dp-h800dp-port", "+h480dp");
        keyboardDoneClosesTheKeyboard("w800dp-h360dp-land", "+h216dp");
    }

    /**
     * The page asks for an input of the type (id); the custom keyboard opens at the window's bottom,
     * and a finger on its key of that char types it into the input.
     */
    private static void customKeyboardTypes(Activity activity, String id, String type, char key) {
        View decor = activity.getWindow().getDecorView();
        shadowOf((WebView) find(decor, WebView.class)).getWebChromeClient().onConsoleMessage(new ConsoleMessage("toNative:{\"type\":"
                + "\"component\",\"action\":\"create\",\"id\":\"" + id + "\",\"pageId\":\"1\",\"component\":\"input\","
                + "\"props\":{\"type\":\"" + type + "\"},\"styles\":{\"width\":300,\"height\":80}}", "", 0, ConsoleMessage.MessageLevel.LOG));
        shadowOf(Looper.getMainLooper()).idle();
        KeyboardView keys = activity.findViewById(org.brivirel.webviewapp.R.id.special_keyboard_view);
        int[] at = new int[2];
        keys.getLocationInWindow(at);
        assertTrue(type + " keyboard at " + at[1], keys.isShown() && keys.getHeight() > 0 && at[1] + keys.getHeight() == decor.getHeight());
        for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
            if (k.codes[0] == key) {
                Finger.tap(keys, keys.getPaddingLeft() + k.x + k.width / 2f, keys.getPaddingTop() + k.y + k.height / 2f);
            }
        }
        assertEquals(String.valueOf(key), ((TextView) decor.findFocus()).getText().toString());
    }

    /**
     * A web page's number input opens the custom keyboard the first time it is asked for, and a key
     * typed on it reaches the input; an id-card input after it gets the id-card keys; at 360x800 and
     * at 800x360.
     */
    @Test
    public void webAppsFirstCustomKeyboardOpensAndTypes() throws Exception {
        install("com.example.numbers", "{\"package\":\"com.example.numbers\",\"name\":\"Web\",\"versionCode\":1,"
                + "\"type\":\"webapp\",\"router\":{\"entry\":\"index.html\"}}", "var app = {};");
        ProviderManager.getDefault().addProvider("webview", new QaWebViewProvider());
        try {
            for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
                RuntimeEnvironment.setQualifiers(size);
                Activity activity = launchWithItsWebView("com.example.numbers");
                customKeyboardTypes(activity, "n", "number", '7');
                customKeyboardTypes(activity, "x", "idcard", 'X');
            }
        } finally {
            ProviderManager.getDefault().removeProvider("webview");
        }
    }

    /** A page at the app's root asks for a video whose src is a file beside it; the video gets that file. */
    @Test
    public void webAppsRootPageVideoGetsTheFileBesideIt() throws Exception {
        install("com.example.video", "{\"package\":\"com.example.video\",\"name\":\"Web\",\"versionCode\":1,"
                + "\"type\":\"webapp\",\"router\":{\"entry\":\"index.html\"}}", "var app = {};");
        ProviderManager.getDefault().addProvider("webview", new QaWebViewProvider());
        try {
            View decor = launchWithItsWebView("com.example.video").getWindow().getDecorView();
            shadowOf((WebView) find(decor, WebView.class)).getWebChromeClient().onConsoleMessage(new ConsoleMessage("toNative:{\"type\":"
                    + "\"component\",\"action\":\"create\",\"id\":\"v\",\"pageId\":\"1\",\"component\":\"video\","
                    + "\"props\":{\"src\":\"index.html\"},\"styles\":{\"width\":300,\"height\":200}}", "", 0, ConsoleMessage.MessageLevel.LOG));
            shadowOf(Looper.getMainLooper()).idle();
            VideoView video = (VideoView) find(decor, VideoView.class);
            assertTrue(String.valueOf(video.getPlayer().getUri()), new File(video.getPlayer().getUri().getPath()).isFile());
        } finally {
            ProviderManager.getDefault().removeProvider("webview");
        }
    }

    /** The path of the app's top page, once it is path and the change of page has ended, or after ten seconds. */
    private static String topPage(Activity activity, String path) throws InterruptedException {
        View window = activity.getWindow().getDecorView();
        WebPage top = null;
        for (int i = 0; i < 200 && !(top != null && path.equals(top.getPath())
                && !((WebRootView) find(window, WebRootView.class)).isPageChanging()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            PageView page = (PageView) find(window, PageView.class);
            top = page == null ? null : page.getHybridManager().getPageManager().getTopPage();
        }
        return top == null ? null : top.getPath();
    }

    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A web app opens its second page (system.router.navigateTo, through its script's bridge); its
     * script goes back a page on the back key's route event, as the app's framework does: the first
     * back key press goes back to the entry page, and the next closes the app; at 360x800 and at
     * 800x360.
     */
    @Test
    public void webAppsFirstBackKeyGoesBackAPage() throws Exception {
        install("com.example.pages", "{\"package\":\"com.example.pages\",\"name\":\"Web\",\"versionCode\":1,\"type\":\"webapp\","
                + "\"router\":{\"entry\":\"index.html\",\"pages\":{\"index.html\":{},\"second.html\":{}}}}", "var app = {};");
        ProviderManager.getDefault().addProvider("webview", new QaWebViewProvider());
        try {
            for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
                RuntimeEnvironment.setQualifiers(size);
                Activity activity = launch("com.example.pages");
                assertEquals(size, "index.html", topPage(activity, "index.html"));
                WebHybridManager app = ((PageView) find(activity.getWindow().getDecorView(), PageView.class)).getHybridManager();
                ExtensionManager bridge = app.getJsBridge();
                // the app's script (whose framework does not run here) as its __callback: a back route event goes back a page
                app.getJsThread().postRunnable(() -> app.getJsThread().getV8().registerJavaMethod((JavaVoidCallback) (self, args) -> {
                    if (args.getString(0).contains("\"routeType\":\"navigateBack\"")) {
                        bridge.invoke("system.router", "navigateBack", "{\"delta\":1}", null, -1);
                    }
                }, "__callback"));
                assertEquals(0, call(bridge, "system.router", "navigateTo", "{\"url\":\"second.html\"}").getCode());
                assertEquals(size, "second.html", topPage(activity, "second.html"));
                pressBack(activity);
                assertEquals(size, "index.html", topPage(activity, "index.html"));
                pressBack(activity);
                assertTrue(size, activity.isFinishing());
            }
        } finally {
            ProviderManager.getDefault().removeProvider("webview");
        }
    }

    private static Response2 call(ExtensionManager bridge, String feature, String action, String params)
            throws InterruptedException {
        final Response2[] answer = new Response2[1];
        Response2 sync = bridge.invoke(feature, action, params, "-1", -1,
                new Callback2(bridge, "-1", ApiTypes.ExecutionMode.ASYNC) {
                    @Override
                    public void callback(Response2 response) {
                        answer[0] = response;
                    }
                });
        for (int i = 0; sync == null && answer[0] == null && i < 200; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return sync != null ? sync : answer[0];
    }

    /** A native app's feature calls, made through its script thread's bridge, run with the app's context. */
    @Test
    public void nativeAppFeaturesAnswerFromItsContext() throws Exception {
        install("com.example.native", "{\"package\":\"com.example.native\",\"name\":\"Native\",\"versionCode\":1,"
                + "\"router\":{\"entry\":\"Demo\",\"pages\":{\"Demo\":{\"component\":\"index\"}}}}");
        RootView rootView = (RootView) find(launch("com.example.native").getWindow().getDecorView(), RootView.class);
        ExtensionManager bridge = rootView.getJsThread().getBridgeManager();
        assertEquals(0, call(bridge, "system.clipboard", "setClipboardData", "{\"data\":\"hello\"}").getCode());
        assertEquals("hello", ((JSONObject) call(bridge, "system.clipboard", "getClipboardData", "{}").getContent()).getString("data"));
        assertEquals(0, call(bridge, "system.storage", "setStorageSync", "{\"0\":\"k\",\"1\":\"v\"}").getCode());
        assertEquals("v", String.valueOf(call(bridge, "system.storage", "getStorageSync", "{\"0\":\"k\"}").getContent()));
        Response2 info = call(bridge, "system.device", "getInfo", "{}");
        assertEquals(String.valueOf(info.getContent()), 0, info.getCode());
    }

    /** The slot launching pkg, once the TextView id of the page its failure shows says text. */
    private Activity failedLaunch(String pkg, int id, String text) throws Exception {
        Activity slot = launch(pkg);
        for (int i = 0; i < 200 && !(slot.findViewById(id) instanceof TextView
                && text.equals(((TextView) slot.findViewById(id)).getText().toString())); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return slot;
    }

    /**
     * Two apps that the app-info server answers as sold out (status -3) show the sold-out page with
     * the recommendations the server gives, each reachable at 360x800 and at 800x360, and a finger on
     * one launches it; an app that failed for another reason (incompatible, -2) shows its own state,
     * whose help opens the app's FAQ page once.
     */
    @Test
    public void soldOutAppsShowTheServersRecommendations() throws Exception {
        Runtime.getInstance().setContext(RuntimeEnvironment.getApplication());
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rec-api");
        new File(dir, "ai-rpk-rec").mkdirs();
        StringBuilder apps = new StringBuilder();
        for (int i = 1; i <= 4; i++) {
            apps.append(i > 1 ? "," : "").append("{\"rpkCnName\":\"Rec").append(i).append("\",\"pkgName\":\"com.example.rec")
                    .append(i).append("\",\"iconUrl\":\"\"}");
        }
        Files.write(new File(dir, "ai-rpk-rec/rpk").toPath(),
                ("{\"data\":{\"resources\":[{\"rpkRecList\":[" + apps + "]}]}}").getBytes("UTF-8"));
        Process recommendations = LocalServer.https(dir);
        Map<String, byte[]> answers = new HashMap<>();
        HttpServer server = LocalServer.http(answers);
        String serverUrl = ApiUrls.downloadUrl;
        ApiUrls.downloadUrl = "http://localhost:" + server.getAddress().getPort() + "/info";
        try {
            String[] sizes = {"w360dp-h800dp-port", "w800dp-h360dp-land"};
            for (int n = 0; n < 2; n++) {
                RuntimeEnvironment.setQualifiers(sizes[n]);
                String pkg = "com.example.sold" + n;
                answers.put("/info", ("{\"code\":0,\"value\":{\"package_name\":\"" + pkg + "\",\"status\":-3}}").getBytes("UTF-8"));
                Activity slot = failedLaunch(pkg, R.id.error_recommend_tv_4, "Rec4");
                View window = slot.getWindow().getDecorView();
                int[] names = {R.id.error_recommend_tv_1, R.id.error_recommend_tv_2, R.id.error_recommend_tv_3, R.id.error_recommend_tv_4};
                int[] buttons = {R.id.error_recommend_btn_1, R.id.error_recommend_btn_2, R.id.error_recommend_btn_3,
                        R.id.error_recommend_btn_4, R.id.error_recommend_tv_change};
                for (int i = 0; i < buttons.length; i++) {
                    View button = window.findViewById(buttons[i]);
                    button.requestRectangleOnScreen(new android.graphics.Rect(0, 0, button.getWidth(), button.getHeight()), true);
                    shadowOf(Looper.getMainLooper()).idle();
                    int[] at = new int[2];
                    button.getLocationInWindow(at);
                    assertTrue(sizes[n] + ": " + button + " at " + at[1], at[1] >= 0 && at[1] + button.getHeight() <= window.getHeight());
                    Finger.tap(button);
                    if (i < names.length) {
                        assertEquals("Rec" + (i + 1), ((TextView) window.findViewById(names[i])).getText().toString());
                        Intent started = shadowOf(slot).getNextStartedActivity();
                        assertEquals("hap", started.getData().getScheme());
                        assertEquals("com.example.rec" + (i + 1), started.getData().getPathSegments().get(0));
                    }
                }
            }

            answers.put("/info", "{\"code\":0,\"value\":{\"package_name\":\"com.example.old\",\"status\":-2}}".getBytes("UTF-8"));
            String requestFailed = RuntimeEnvironment.getApplication().getString(R.string.error_request_failed);
            Activity slot = failedLaunch("com.example.old", R.id.error_message, requestFailed);
            assertEquals(requestFailed, ((TextView) slot.findViewById(R.id.error_message)).getText().toString());
            // the slot's process registers its FAQ dispatcher as the start hook (AppRuntime.c)
            org.brivirel.ActivityStartHook.Interceptor hook = org.brivirel.ActivityStartHook.HOOK.getAndSet(new AppFaqDispatcher());
            try {
                Finger.tap(slot.findViewById(R.id.help_and_feedback));
            } finally {
                org.brivirel.ActivityStartHook.HOOK.set(hook);
            }
            Intent faq = shadowOf(slot).getNextStartedActivity();
            assertEquals(AppFaqActivity.class.getName(), faq.getComponent().getClassName());
            assertEquals("com.example.old", faq.getStringExtra("EXTRA_APP"));
            assertEquals(null, shadowOf(slot).getNextStartedActivity());
        } finally {
            ApiUrls.downloadUrl = serverUrl;
            server.stop(0);
            recommendations.destroy();
        }
    }

    /**
     * Two native apps and two web-view apps (the server's appType 3) launched before they are
     * installed: the slot installs each from the server and shows its first page with the loading page
     * gone, a web app's once its app is loaded; an app whose package the server can't give gets its
     * error page.
     */
    @Test
    public void firstLaunchShowsTheAppsPageWithoutTheLoadingPage() throws Exception {
        Runtime.getInstance().setContext(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setStaticField(org.brivirel.cache.PackageCache.class, "sInstance", null);
        Map<String, byte[]> answers = new HashMap<>();
        HttpServer server = LocalServer.http(answers);
        String base = "http://localhost:" + server.getAddress().getPort();
        String serverUrl = ApiUrls.downloadUrl;
        ApiUrls.downloadUrl = base + "/info";
        // the web views' maker, as the app process's start registers it (AppRuntime#initWebApp)
        ProviderManager.getDefault().addProvider("webview", new QaWebViewProvider());
        try {
            for (String pkg : new String[] {"com.example.new0", "com.example.new1", "com.example.newweb0", "com.example.newweb1",
                    "com.example.gone"}) {
                boolean web = pkg.contains("web");
                answers.put("/" + pkg + ".rpk", LocalServer.rpk("{\"package\":\"" + pkg + "\",\"name\":\"New\",\"versionCode\":1,"
                        + (web ? "\"type\":\"webapp\",\"router\":{\"entry\":\"index.html\"}}"
                        : "\"router\":{\"entry\":\"Demo\",\"pages\":{\"Demo\":{\"component\":\"index\"}}}}"),
                        web ? new String[] {"var app = {};"} : new String[0]));
                answers.put("/info", ("{\"code\":0,\"value\":{\"package_name\":\"" + pkg + "\",\"version_code\":1,"
                        + (web ? "\"appType\":3," : "")
                        + "\"download_url\":\"" + base + "/" + pkg + (pkg.endsWith("gone") ? ".missing" : ".rpk") + "\"}}").getBytes("UTF-8"));
                Activity slot = launch(pkg);
                View window = slot.getWindow().getDecorView();
                for (int i = 0; i < 200 && window.findViewById(R.id.loading_message) != null; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertEquals(pkg, null, window.findViewById(R.id.loading_message));
                if (pkg.endsWith("gone")) {
                    assertTrue(slot.findViewById(R.id.error_message).isShown());
                } else if (web) {
                    // the page shows once its web view has rendered, or after the root view's 500 ms wait
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                    WebView page = (WebView) find(find(window, WebRootView.class), WebView.class);
                    assertTrue(pkg, page.isShown());
                } else {
                    RootView rootView = (RootView) find(window, RootView.class);
                    assertTrue(rootView.isShown());
                    assertNotNull(rootView.getCurrentPage());
                }
            }
        } finally {
            ProviderManager.getDefault().removeProvider("webview");
            ApiUrls.downloadUrl = serverUrl;
            server.stop(0);
        }
    }

    /**
     * A first launch shows the app's loading page while the app-info server has not answered yet;
     * its message shows its words within the window, at 360x800 and at 800x360.
     */
    @Test
    public void firstLaunchLoadingPageShowsItsMessage() throws Exception {
        Runtime.getInstance().setContext(RuntimeEnvironment.getApplication());
        CountDownLatch answer = new CountDownLatch(1);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        String serverUrl = ApiUrls.downloadUrl;
        ApiUrls.downloadUrl = "http://localhost:" + server.getAddress().getPort() + "/info";
        try {
            String[] sizes = {"w360dp-h800dp-port", "w800dp-h360dp-land"};
            for (int n = 0; n < 2; n++) {
                RuntimeEnvironment.setQualifiers(sizes[n]);
                Activity slot = launch("com.example.loading" + n);
                View window = slot.getWindow().getDecorView();
                TextView message = window.findViewById(R.id.loading_message);
                OnScreen.assertWords(sizes[n], message);
            }
        } finally {
            answer.countDown();
            ApiUrls.downloadUrl = serverUrl;
            server.stop(0);
        }
    }
}
