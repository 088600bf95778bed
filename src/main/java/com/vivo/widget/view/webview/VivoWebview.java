/*
 * Hosts a web page inside a hybrid runtime component and connects the page to that host. Page
 * start, finish, title, error and script messages go to optional listeners, while fullscreen
 * video, geolocation prompts, file choosing and downloads become host dialogs, intents and
 * permission requests. The constructor sets up nested scrolling and looks up the HybridManager
 * from a RuntimeActivity context, and initWebCallback installs one callback whose methods forward
 * web events to the component, the listeners and the private helpers. File choosing takes two
 * steps: openFileChooser first registers a one-shot activity-result listener, then starts a
 * chooser under request code 1, and that listener hands the picked or captured URIs to the saved
 * ValueCallback. Each vertical touch move passes through a NestedScrollingChildHelper before the
 * base view scrolls, so an enclosing scroll parent can take part of a drag or a release fling.
 */
package com.vivo.widget.view.webview;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.VelocityTrackerCompat;
import androidx.core.view.ViewCompat;

import com.vivo.hybrid.log.Logger;
import com.vivo.ic.webkit.CookieManager;
import com.vivo.ic.webkit.GeolocationPermissions;
import com.vivo.ic.webkit.SslErrorHandler;
import com.vivo.ic.webkit.WebChromeClient;
import com.vivo.ic.webkit.WebResourceRequest;
import com.vivo.ic.webkit.WebResourceResponse;
import com.vivo.ic.webkit.WebView;
import com.vivo.widget.R;
import com.vivo.widget.VivoWeb;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;

import org.brivirel.bridge.HybridManager;
import org.brivirel.bridge.HostLifecycleListener;
import org.brivirel.common.utils.QuickAppShortcuts;
import org.brivirel.common.utils.AppWebViewDirs;
import org.brivirel.component.Component;
import org.brivirel.component.view.NestedScrollingListener;
import org.brivirel.component.view.ComponentHost;
import org.brivirel.model.AppInfo;
import org.brivirel.render.DecorLayout;
import org.brivirel.render.RootView;
import org.brivirel.render.vdom.DocComponent;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.RuntimeActivity;

/**
 * Quickapp VivoWebview
 */
public class VivoWebview extends BaseWebview implements ComponentHost, org.brivirel.component.view.e {
    // View for fullscreen
    private View fullscreenView;
    /**
     * Constructor context; most features cast it to RuntimeActivity or Activity, and they log or
     * skip their work when it is some other kind.
     */
    private Context context;
    /**
     * Set through setComponent and null until then; callers check it before reaching the root
     * component, its container or its render callback.
     */
    private Component component;

    // log tag
    private static final String VWEBVIEW= "VWebview";

    // saved fullscreen orientation and uiVisibility for setting up new orientation
    private int savedOrientation = -1;
    /**
     * System UI visibility captured by enterFullscreen before the immersive flags are added, and
     * written back unchanged by exitFullscreen.
     */
    private int savedUiVisibility = -1;
    // file chooser callbacks
    private ValueCallback<Uri> fileUriCallback;
    /**
     * Pending multi-result callback from onShowFileChooser; an older one receives null before it
     * is replaced, and the result listener clears it after it delivers the URIs.
     */
    private ValueCallback<Uri[]> fileValueCallback;

    /**
     * Created lazily on the first attach and kept, so the instance that is removed on detach is
     * the same one that was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * At most one download dialog is live at a time: a new download dismisses the previous dialog,
     * and detaching from the window dismisses it too.
     */
    private ActionDialog downloadDialog;

    private PageStartListener pageStartListener;
    private PageFinishListener pageFinishListener;
    private TitleListener titleListener;
    private ErrorListener errorListener;
    private MessageListener messageListener;
    /**
     * Receives the offsetInWindow output of both nested dispatch calls; index 1 is how far this
     * view moved vertically in its window during that dispatch.
     */
    private final int[] scrollConsumed = new int[2];
    /**
     * Receives the consumed output of dispatchNestedPreScroll; index 1 is how many pixels the
     * parent took before this view scrolls.
     */
    private final int[] scrollOffset = new int[2];
    private final NestedScrollingChildHelper nestedScrollHelper;
    /**
     * Obtained or cleared on ACTION_DOWN, recycled and set to null on ACTION_UP or ACTION_CANCEL,
     * so it is null between gestures.
     */
    private VelocityTracker velocityTracker;
    /**
     * Raw y of the previous event, reduced by any window shift so the next delta does not count
     * the same movement twice.
     */
    private int lastTouchY;
    /**
     * Total vertical shift added to every copied event during the current gesture; ACTION_DOWN
     * resets it to 0.
     */
    private int touchOffsetY;
    /**
     * Pointer whose vertical velocity is read when the gesture ends.
     */
    private int activePointerId = -1;
    /**
     * Largest scrollY the page can reach, computed once per gesture on ACTION_DOWN from scale,
     * content height and view height.
     */
    private int maxScrollOffset;
    private int minFlingVelocity;
    private int maxFlingVelocity;
    /**
     * Receives the release fling when the page cannot absorb the gesture itself.
     */
    private NestedScrollingListener nestedScrollListener;

    /**
     * Output files for the capture intents; the result listeners read them only when the chooser
     * returns no data, then set them to null so a later result cannot reuse them.
     */
    private File cameraPhotoFile = null;
    private File cameraVideoFile = null;

    /**
     * Resolved in the constructor and null when the context is not a RuntimeActivity; navigateBack
     * retries the lookup, and camera and location permission flows need it.
     */
    private HybridManager hybridManager = null;

    private int pendingRequestCode = 0;
    private long pendingTimestamp = 0L;

    public VivoWebview(Context context) {
        super(context);

        this.context = context;
        setBackgroundColor(Color.WHITE);
        // The helper has to exist before setNestedScrollingEnabled runs, because that override
        // delegates straight to it.
        nestedScrollHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
        // Fling thresholds come from the scaled configuration, so they follow screen density.
        final ViewConfiguration viewConfig = ViewConfiguration.get(getContext());
        minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();
        maxFlingVelocity = viewConfig.getScaledMaximumFlingVelocity();

        // Only a RuntimeActivity exposes a hybrid view, so other contexts leave hybridManager null
        // and only log.
        if (this.context instanceof RuntimeActivity) {
            hybridManager = ((RuntimeActivity) this.context).getHybridView().getHybridManager();
        } else {
            Logger.error(VWEBVIEW, "error: context is not runtimeActivity");
        }

        // Installs the download listener on top of the base listeners.
        initListeners();
    }

    @Override
    protected void onAttachedToWindowCompat() {
        super.onAttachedToWindowCompat();
        // The listener is built once and reused across detach and reattach cycles.
        if (globalLayoutListener == null) {
            globalLayoutListener = new KeyboardLayoutListener();
        }

        int flags = ((Activity)getContext()).getWindow().getAttributes().flags;
        // The listener is added when the window is fullscreen or when it is touchable; only a
        // window that is not fullscreen and is flagged not-touchable skips it.
        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0
                || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
    }

    @Override
    protected void onDetachedFromWindowCompat() {
        super.onDetachedFromWindowCompat();
        if (globalLayoutListener != null) {
            // Resets the inset to 0 before the listener goes away, so the root view is not left
            // holding a stale bottom inset.
            adjustKeyboardInset(0);
            getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }

        if (downloadDialog != null) {
            // Closes a still-open download dialog when this view leaves its window.
            downloadDialog.dismiss();
        }
    }

    /**
     * Measures how far the bottom of the root view's first child lies below the visible window
     * frame, and passes that distance on as the bottom inset.
     */
    private class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        /**
         * Reused on every layout pass so that each pass avoids a new allocation.
         */
        private Rect visibleFrame = new Rect();

        @Override
        public final void onGlobalLayout() {
            getWindowVisibleDisplayFrame(visibleFrame);
            View body = ((ViewGroup)getRootView()).getChildAt(0);
            int[] location = {0, 0};
            body.getLocationOnScreen(location);
            // Example: body top at screen y 0 with height 2340 and a visible frame bottom of 1500
            // gives an inset of 840; with the frame bottom at 2340 the inset is 0.
            int inset = location[1] + body.getHeight() - visibleFrame.bottom;

            // The body can end above the visible bottom, which would give a negative value, so it
            // is clamped to 0.
            if (inset < 0) {
                inset = 0;
            }

            adjustKeyboardInset(inset);
        }
    }

    /**
     * Hands the inset to the page's RootView as the bottom edge of an otherwise zero Rect through
     * fitSystemWindows; callers pass 0 to clear it. It only logs when the component, the root
     * component or the host view is missing, as it is before setComponent.
     */
    private void adjustKeyboardInset(int inset) {
        Component currentComponent = getComponent();
        if (currentComponent == null || currentComponent.getRootComponent() == null) {
            Logger.error(VWEBVIEW, "adjustKeyboard error: current component or root component is null ");
            return;
        }
        // The cast assumes the root component's host view is a RootView.
        RootView rootView = (RootView)currentComponent.getRootComponent().getHostView();
        if (rootView == null) {
            Logger.error(VWEBVIEW, "adjustKeyboard error: host view is null ");
            return;
        }
        rootView.fitSystemWindows(new Rect(0, 0, 0, inset));
    }

    public void setAllowThirdPartyCookies(Boolean enabled) {
        // The cookie setting is applied only on Lollipop and later; on older releases the call
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, enabled);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the inset when the host resumes; the next global layout pass computes it again.
        adjustKeyboardInset(0);
    }

    /**
     * Each listener slot holds a single listener: a later call replaces the earlier one, and null
     * turns that event off.
     */
    public void setOnPageStartListener(PageStartListener listener) {
        this.pageStartListener = listener;
    }

    public void setOnPageFinishListener(PageFinishListener listener) {
        this.pageFinishListener = listener;
    }

    public void setOnTitleReceiveListener(TitleListener listener) {
        this.titleListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setOnMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    protected void initWebCallback() {
        // A single callback object receives every page event; it is stored in mWebCallBack and
        // then registered below.
        mWebCallBack = new WebCallback() {
            @Override
            public void onGoBack() {
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Only a fixed action and message pair is reported; the status code and response
                // body are not passed on.
                if (errorListener != null) {
                    errorListener.onError("error", "received http error");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (errorListener != null) {
                    errorListener.onError("error", "received ssl error");
                }
            }

            @Override
            public void onProgressChanged(int progress) {
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // Prompts only inside a RuntimeActivity; other contexts log and make no callback
                // call.
                if (context instanceof RuntimeActivity) {
                    final HybridManager hybridManager = ((RuntimeActivity) context).getHybridView()
                            .getHybridManager();
                    // Two boolean flags in the hybrid manager's SharedPreferences remember an
                    // earlier answer for every origin.
                    SharedPreferences sharedPreferences = hybridManager.a().o();
                    boolean retainAccept = sharedPreferences.getBoolean(
                            "web_location_permission_retain_accept", false);
                    boolean retainReject = sharedPreferences.getBoolean(
                            "web_location_permission_retain_reject", false);
                    // A stored accept wins over a stored reject when both flags are true.
                    if (retainAccept) {
                        callback.invoke(origin, true, false);
                    } else if (retainReject) {
                        callback.invoke(origin, false, false);
                    } else {
                        Resources resources = VivoWebview.this.getResources();
                        // A fresh dialog is built for every prompt that reaches this point.
                        final org.brivirel.runtime.c dialog = new org.brivirel.runtime.c(getContext());
                        dialog.a(true, R.string.location_warn_remember_pref);
                        dialog.setTitle(resources.getString(R.string.location_warn_title));
                        dialog.a(resources.getString(R.string.location_warn_message,
                                origin));
                        dialog.a(DialogInterface.BUTTON_POSITIVE,
                                resources.getString(R.string.location_warn_allow),
                                (di, i) -> {
                                    String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION};
                                    // On API 23 and later, when neither coarse nor fine location
                                    // is held, the answer waits for the callback passed alongside
                                    // both permissions: its a() allows the origin and its a(int)
                                    // refuses it. On older releases, or when either permission is
                                    // already held, the origin is allowed at once.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                            && !hybridManager.isPermissionGranted(permissions[0])
                                            && !hybridManager.isPermissionGranted(permissions[1])) {
                                        org.brivirel.bridge.b.b.a().a(hybridManager, permissions,
                                        new org.brivirel.bridge.b.c() {
                                            @Override
                                            public void a() {
                                                callback.invoke(origin, true, false);
                                            }

                                            @Override
                                            public void a(int reason) {
                                                callback.invoke(origin, false, false);
                                            }
                                        });
                                    } else {
                                        callback.invoke(origin, true, false);
                                    }
                                    // When dialog.a() returns true the accept flag is saved, so
                                    // later prompts skip the dialog; it is saved even while a
                                    // deferred answer is still pending.
                                    if (dialog.a()) {
                                        SharedPreferences.Editor edit = hybridManager.a().o().edit();
                                        edit.putBoolean("web_location_permission_retain_accept",
                                                true);
                                        edit.apply();
                                    }
                                });
                        dialog.a(DialogInterface.BUTTON_NEGATIVE,
                                resources.getString(R.string.location_warn_reject),
                                (di, i) -> {
                                    // Refusal answers at once and, under the same dialog.a()
                                    // condition, saves the reject flag for later prompts.
                                    callback.invoke(origin, false, false);
                                    if (dialog.a()) {
                                        SharedPreferences.Editor edit = hybridManager.a().o().edit();
                                        edit.putBoolean("web_location_permission_retain_reject",
                                                true);
                                        edit.apply();
                                    }
                                });
                        dialog.show();
                    }
                } else {
                    Logger.error(VWEBVIEW, "error: mContext is not an instance of RuntimeActivity.");
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                          ValueCallback<Uri[]> valueCallback,
                                          WebChromeClient.FileChooserParams fileChooserParams) {
                // The request is claimed (true) only inside a RuntimeActivity; any other context
                // returns false.
                if (context instanceof RuntimeActivity) {
                    if (fileValueCallback != null) {
                        // Ends the previous request with null before storing the new callback, so
                        // the page is not left waiting on the old one.
                        fileValueCallback.onReceiveValue(null);
                    }

                    String[] acceptTypes = null;
                    boolean isMultiple = false;
                    if (fileChooserParams != null) {
                        acceptTypes = fileChooserParams.getAcceptTypes();
                        // Null params give no accept types and single selection; multiple
                        // selection needs MODE_OPEN_MULTIPLE.
                        isMultiple = (fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
                    }
                    fileValueCallback = valueCallback;
                    // Request code 1 makes openFileChooser register the multi-result listener,
                    // which answers fileValueCallback.
                    openFileChooser(1, acceptTypes, isMultiple);
                    return true;
                }

                return false;
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback) {
                // Black backing behind the fullscreen content.
                view.setBackgroundColor(getResources().getColor(android.R.color.black));

                // The view is added to the root component's container only when the whole chain
                // exists, but fullscreen mode is entered either way.
                if (component != null && component.getRootComponent() != null && component.getRootComponent().c() != null) {
                    component.getRootComponent().c().addView(view);
                }

                fullscreenView = view;
                enterFullscreen();
            }

            @Override
            public void onHideCustomView() {
                // The null check makes a second hide call a no-op, so the saved orientation and
                // visibility are not restored twice.
                if (fullscreenView != null) {
                    if (component != null && component.getRootComponent() != null
                            && component.getRootComponent().c() != null) {
                        component.getRootComponent().c().removeView(fullscreenView);
                    }
                    fullscreenView = null;
                    exitFullscreen();
                }
            }

            @Override
            public boolean onVideoStart(String currentUrl) {
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onBackToLastEmptyPage() {
            }

            @Override
            public void onPageStarted(String currentUrl) {
                Logger.info(VWEBVIEW, "onPageStarted");
                org.brivirel.common.net.g.a().a("VivoWebview", currentUrl);
                // Marks the component as loading; onPageFinished sets it back to loaded for the
                // same VivoWeb component.
                if (component != null && component instanceof VivoWeb) {
                    ((VivoWeb) component).setPageLoaded(false);
                }
                if (pageStartListener != null) {
                    pageStartListener.onPageStart(currentUrl);
                }
            }

            @Override
            public void onPageFinished(String currentUrl) {
                Logger.info(VWEBVIEW, "onPageFinished");
                if (component != null && component instanceof VivoWeb) {
                    ((VivoWeb) component).setPageLoaded(true);
                }
                if (pageFinishListener != null) {
                    // The back and forward flags are read when the page finishes, so they reflect
                    // history after this load.
                    pageFinishListener.onPageFinish(currentUrl, canGoBack(), canGoForward());
                }
            }

            @Override
            public void onReceiverdError(String currentUrl) {
                if (errorListener != null) {
                    errorListener.onError("error", "received error");;
                }
            }

            @Override
            public boolean shouldHandleUrl(String currentUrl) {
                // Check if the url is a native app deeplink and open it externally
                if (isDeeplink(currentUrl) || isAppLink(currentUrl) || isExternalScheme(currentUrl)) {
                    // Links accepted by any of the three checks are always consumed (true), even
                    // when no activity can open them; that failure is only logged.
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(currentUrl));
                        // CATEGORY_BROWSABLE limits the targets to activities that declare they
                        // can be opened from links.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.debug(VWEBVIEW, "Fail to launch deeplink", e);
                    }
                    return true;
                }
                // The component callback gets the first chance to handle the URL. Otherwise the
                // result is the negation of QuickAppShortcuts.c(url). Without a component, the URL is left to the
                // web view.
                if (component != null) {
                    org.brivirel.component.c.ComponentRenderCallback callback = component.getCallback();
                    if (callback != null && callback.shouldOverrideUrlLoading(currentUrl, null, component.getPageId())) {
                        return true;
                    }
                    return !QuickAppShortcuts.c(currentUrl);
                }

                return false;
            }

            @Override
            public void onReceivedTitle(String title) {
                if (titleListener != null){
                    titleListener.onTitleReceive(title);
                }
            }
        };

        // Registers the callback built above with the base web view.
        setWebCallBack(mWebCallBack);
    }

    @Override
    protected void initJsBridge() {
        // Exposes JsBridge's annotated methods to page script.
        addJavascriptInterface(new JsBridge());
    }

    /**
     * Page script calls these methods; postMessage moves delivery onto the view's message queue
     * with post() before it calls the listener.
     */
    private class JsBridge extends JsInterface {
        @JavascriptInterface
        public void go(String url) {
            org.brivirel.component.c.ComponentRenderCallback callback = component.getCallback();
            // Empty URLs are ignored, and so is every call when the component has no render
            // callback.
            if (!TextUtils.isEmpty(url) && callback != null) {
                callback.openUrl(url);
            }
        }

        @JavascriptInterface
        public void postMessage(final String message) {
            // Messages are dropped when no listener is set at the time of the call.
            if (messageListener == null) {
                return;
            }

            post(() -> dispatchMessage(message));
        }

        private void dispatchMessage(String message) {
            // getUrl() is read when the posted task runs, so the listener receives the URL current
            // at that moment.
            messageListener.onMessage(message, VivoWebview.this.getUrl());
        }
    }

    @Override
    public void initListeners() {
        // Base listeners first, then the download listener, which routes every download to the
        // save dialog.
        super.initListeners();

        setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        });
    }

    private void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        // Replaces any open dialog, so a second download supersedes the first.
        if (downloadDialog != null) {
            downloadDialog.dismiss();
        }

        if (context instanceof Activity) {
            // No dialog is created for an activity that is already finishing.
            if (((Activity) context).isFinishing()) { //Activity is finishing,no dialog show.
                Logger.error(VWEBVIEW, "onDownloadStart Activity is finishing,no download dialog show.");
                return;
            }
        }

        // The Content-Disposition header is URL-decoded first. Example: a URL ending in a.pdf with
        // no header and mimetype application/pdf suggests a.pdf.
        String fileName = URLUtil.guessFileName(url, Uri.decode(contentDisposition), mimetype);

        downloadDialog = new ActionDialog(context);
        downloadDialog.setContentView(R.layout.web_download_dialog);
        TextView fileSize = ((TextView) downloadDialog.findViewById(R.id.file_size));
        final EditText fileName2 = (EditText) downloadDialog.findViewById(R.id.file_name);
        fileSize.setText(context.getString(R.string.web_dialog_file_size, org.brivirel.common.utils.DocumentTypeProvider.formatSize(contentLength)));
        // With no suggested name the field stays empty; otherwise the cursor goes to the end of
        // the name.
        if (!TextUtils.isEmpty(fileName)) {
            fileName2.setText(fileName);
            fileName2.setSelection(fileName.length());
        }

        downloadDialog.setTitle(R.string.web_dialog_save_file);
        downloadDialog.a(DialogInterface.BUTTON_POSITIVE,
                R.string.text_ok,
                (di, which) -> {
                    // An empty trimmed name, or a URL for which QuickAppShortcuts.c returns false,
                    // shows a toast and leaves the dialog open; only when both checks pass is the
                    // download started and the dialog dismissed.
                    String fileName1 = fileName2.getText().toString().trim();
                    if (TextUtils.isEmpty(fileName1)) {
                        Toast.makeText(context, R.string.web_download_invalid_url,
                        Toast.LENGTH_SHORT).show();
                    } else if (!QuickAppShortcuts.c(url)) {
                        Toast.makeText(context, R.string.web_download_no_file_name,
                        Toast.LENGTH_SHORT).show();
                    } else {
                        startDownload(url, userAgent, contentDisposition, mimetype, fileName1);
                        downloadDialog.dismiss();
                    }
                });

        // Cancel
        downloadDialog.a(DialogInterface.BUTTON_NEGATIVE,
                R.string.text_cancel,
                null);
        downloadDialog.show();
    }

    // Dialog whose positive button only calls its listener
    private class ActionDialog extends org.brivirel.runtime.c {
        /**
         * Uses the parent dialog unchanged except for how button clicks are attached.
         */
        ActionDialog(Context context) {
            super(context);
        }

        /**
         * The positive button gets a plain click listener that forwards this dialog and the button
         * id, and nothing else runs on that path, so the dialog closes only when the listener
         * dismisses it. Negative and neutral buttons keep the parent's handling, and any other id
         * gets no handler.
         */
        @Override
        protected void a(Button button, int which, DialogInterface.OnClickListener clickListener) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                // this button has onClick event
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onClick(ActionDialog.this, which);
                        }
                    }
                });
            } else if (which == DialogInterface.BUTTON_NEGATIVE ||
                    which == DialogInterface.BUTTON_NEUTRAL) {
                super.a(button, which, clickListener);
            }
        }
    }

    private void refreshMenubarStatus(int type) {
        // Follows component, root component and its container; only a DecorLayout container with a
        // display receives the type (1 from enterFullscreen, 2 from exitFullscreen), and each
        // break in the chain is logged.
        DocComponent headComponent = component != null ? component.getRootComponent() : null;
        ViewGroup innerView =
                (headComponent != null) ? headComponent.c() : null;
        if (innerView instanceof DecorLayout) {
            org.brivirel.render.d_2 display
                    = ((DecorLayout) innerView).getDecorLayoutDisPlay();
            if (display != null) {
                display.b(type);
            } else {
                Logger.error(VWEBVIEW, "refreshMenubarStatus error display null.");
            }
        } else {
            Logger.error(VWEBVIEW, "refreshMenubarStatus error innerView class.");
        }
    }

    // Normal String compare
    @Override
    protected boolean checkDomain(String url) {
        // Empty or null URLs are never allowed.
        if (TextUtils.isEmpty(url)) {
            Logger.error(VWEBVIEW, "error: check domain is null .");
            return false;
        }
        // The allowed list is filled from the app info on the first call and reused afterwards; if
        // the lookup gives null, the next call tries again.
        if (domainWhitelist == null) {
            if (hybridManager == null) {
                Logger.error(VWEBVIEW, "mHybridManager is null.");
                return false;
            }
            AppInfo appInfo = hybridManager.a().d();
            if (appInfo == null) {
                Logger.error(VWEBVIEW, "error: AppInfo is null.");
                return false;
            }
            domainWhitelist = appInfo.u();
        }
        // A null list rejects every URL.
        return domainWhitelist != null && domainWhitelist.contains(url);
    }

    // Opens a chooser for the accepted types together with camera, audio and content sources
    private void openFileChooser(int requestCode, String[] acceptTypes, boolean isMultiple) {
        // Base pick intent; it carries the first resolved accept type, if there is one.
        Intent i = new Intent("android.intent.action.PICK");
        setIntentMimeType(acceptTypes, i);
        // Multiple selection is flagged only on the multi-result path (request code 1).
        if (isMultiple && requestCode == 1) {
            i.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        }
        // startActivityForResult
        if (context instanceof RuntimeActivity) {
            // The result listener is registered before any chooser starts, so the activity result
            // cannot arrive with no listener in place.
            if (requestCode == 0) {
                openSingleFileChooser();
            } else {
                openMultiFileChooser();
            }

            int chooserType = 0;
            String curMimeType = i.getType();
            if (TextUtils.isEmpty(curMimeType)) {
                // With no type, the base intent switches to GET_CONTENT.
                i.setAction(Intent.ACTION_GET_CONTENT);
                chooserType = 1;
            } else {
                if (curMimeType.contains("image") || curMimeType.contains("video") ||
                        curMimeType.contains("audio")) {
                    chooserType = 0;
                } else {
                    chooserType = 2;
                }
            }

            Intent cameraImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {
                // The capture target is attached only when the component has a render callback;
                // otherwise the camera intent carries no output URI.
                if (getComponent() != null
                        && getComponent().getCallback() != null) {
                    cameraPhotoFile = getComponent().getCallback().a("photo", ".jpg");
                    // The FileProvider authority is the package name plus ".file", and it must
                    // match the provider declared for this app.
                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".file", cameraPhotoFile);
                    cameraImageIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    cameraImageIntent.setClipData(ClipData.newUri(context.getContentResolver(), "takePhoto", fileUri));
                    // setFlags replaces all earlier flags with the URI grants, letting the capture
                    // app write into the provided file.
                    cameraImageIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                }
            } catch (IOException e) {
                Logger.error(VWEBVIEW,e.getMessage());
            }
            Intent cameraVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            try {
                if (getComponent() != null
                        && getComponent().getCallback() != null) {
                    cameraVideoFile = getComponent().getCallback().a("video", ".mp4");
                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".file", cameraVideoFile);
                    cameraVideoIntent.setClipData(ClipData.newUri(context.getContentResolver(), "takeVideo", fileUri));
                    cameraVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    // Quality 1 asks for high-quality video, and the duration limit is 60 seconds.
                    cameraVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    cameraVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
                    cameraVideoIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                }
            } catch (IOException e) {
                Logger.error(VWEBVIEW,e.getMessage());
            }
            Intent audioIntent = null;
            // A "sysop" provider that returns an intent from b() supplies the audio intent;
            // otherwise the standard sound-recorder action is used.
            org.brivirel.i.b sysOp = ProviderManager.getDefault().getProvider("sysop");
            if (sysOp != null && sysOp.b() != null) {
                audioIntent = sysOp.b();
            } else {
                audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            }
            // Generic content picker, offered as an extra source in several cases.
            Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentIntent.setType("*/*");

            Intent chooser;
            // Type 1 uses the photo capture as the main target and offers video, audio and content
            // as extras; every other type wraps the typed pick intent.
            if (chooserType == 1) {
                chooser = Intent.createChooser(cameraImageIntent, null);
            } else {
                chooser = Intent.createChooser(i, null);
            }

            if (chooserType == 1) {
                Intent[] intentArray = {cameraVideoIntent, audioIntent, contentIntent};
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            } else if (chooserType == 2) {
                // Other types offer all four extra sources next to the typed pick.
                Intent[] intentArray = {cameraImageIntent, cameraVideoIntent, audioIntent, contentIntent};
                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            } else if (chooserType == 0) {
                if (!TextUtils.isEmpty(curMimeType)) {
                    // The image check comes first, so any type containing "image" offers only
                    // photo capture as an extra.
                    if (curMimeType.contains("image")) {
                        Intent[] intentArray= {cameraImageIntent};
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                    } else if (curMimeType.contains("video")) {
                        Intent[] intentArray = {cameraVideoIntent};
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                    } else if (curMimeType.contains("audio") && !curMimeType.equals("audio/*")) {
                        Intent[] intentArray = {audioIntent};
                        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                    } else if (curMimeType.equals("audio/*")) {
                        chooser = Intent.createChooser(audioIntent, null);
                        {
                            Intent[] intentArray = {contentIntent};
                            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                        }
                    } else {
                        Logger.error(VWEBVIEW, "initChooseFile: curMimeType do not fit any case");
                    }

                } else {
                    Logger.error(VWEBVIEW, "initChooseFile: curMimeType is empty");
                }
            }

            // The camera permission is requested first for image or video types and for types 1
            // and 2; any other case, such as "audio/mpeg", starts the chooser at once.
            if ((curMimeType != null && (curMimeType.contains("image") || curMimeType.contains("video"))) ||
                    (chooserType == 2) || (chooserType == 1)) {
                // the chooser may offer takePhoto or takeVideo, so the camera permission is needed
                startCameraActivity(chooser, 1);
            } else {
                ((RuntimeActivity) context).startActivityForResult(chooser, 1);
            }
        }
    }

    // Requests the camera permission before starting the chooser
    private void startCameraActivity(final Intent intent, final int requestCode) {
        // The chooser starts only after the callback's a() runs, posted to the view's queue;
        // a(int) only logs, and without a hybridManager nothing starts.
        if (hybridManager != null) {
            org.brivirel.bridge.b.b.a().a(hybridManager, new String[]{Manifest.permission.CAMERA},
                    new org.brivirel.bridge.b.c() {

                @Override
                public void a() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            ((RuntimeActivity) context).startActivityForResult(intent, requestCode);
                        }
                    });
                }

                @Override
                public void a(int reason) {
                    Logger.info(VWEBVIEW,"camera permission deny.");
                }
            });
        }
    }

    // Setting the callback listener: openChooser multiple-selection Button
    private void openMultiFileChooser() {
        // One-shot listener for request code 1 that answers fileValueCallback and then unregisters
        // itself.
        final HybridManager manager =
                ((RuntimeActivity) context).getHybridView().getHybridManager();
        manager.register(new HostLifecycleListener() {
            @Override
            public void onHostActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == 1) {
                    Uri[] cameraResults = new Uri[1];
                    Uri[] results = null;
                    if (resultCode == Activity.RESULT_OK) {
                        if (data != null) {
                            // Data from the chooser is parsed first; when that yields nothing,
                            // AppWebViewDirs.a(data) is tried.
                            results = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                        }

                        if (results == null) {
                            results = AppWebViewDirs.a(data);
                        }

                        // With no parsed result, the capture files are checked photo first, then
                        // video, so a non-empty video file overwrites a photo result; both fields
                        // are cleared so a later result cannot pick them up.
                        if (results == null) {
                            // If camera, intent is null, add the uri of takePhoto/takeVideo to uris manually
                            if (getComponent() != null
                                    && getComponent().getCallback() != null) {
                                if (cameraPhotoFile != null && cameraPhotoFile.exists() &&
                                        cameraPhotoFile.length() > 0) {
                                    cameraResults[0] = Uri.fromFile(cameraPhotoFile);
                                }
                                cameraPhotoFile = null;

                                if (cameraVideoFile != null && cameraVideoFile.exists() &&
                                        cameraVideoFile.length() > 0) {
                                    cameraResults[0] = Uri.fromFile(cameraVideoFile);
                                }
                                cameraVideoFile = null;
                            }
                            // When nothing was captured, this array still holds a single null
                            // entry.
                            results = cameraResults;
                        }
                    }

                    // A result whose first entry is null is sent as an empty array. A cancelled
                    // chooser skips all of this and sends null.
                    if (results != null && results.length > 0 && results[0] == null) {
                        Logger.error(VWEBVIEW, "resolveHighApiResult parseResult canceled or " +
                                "any other   length : " + results.length);
                        results = new Uri[0];
                    }

                    // Delivers, clears the pending callback and unregisters, so each chooser
                    // produces exactly one answer.
                    fileValueCallback.onReceiveValue(results);
                    cameraResults[0] = null;
                    fileValueCallback = null;
                    manager.unregister(this);
                }
            }
        });
    }

    // Setting the callback listener: openChooser single-selection Button
    private void openSingleFileChooser() {
        // Single-result counterpart registered when openFileChooser gets request code 0; it
        // answers fileUriCallback with one URI.
        final HybridManager manager =
                ((RuntimeActivity) context).getHybridView().getHybridManager();
        manager.register(new HostLifecycleListener() {
            @Override
            public void onHostActivityResult(int requestCode, int resultCode, Intent intent) {
                if (requestCode == 1) {
                    Uri uri = null;
                    if (resultCode == Activity.RESULT_OK) {
                        // Data from the returned intent wins; the capture files are only checked
                        // when there is none, with video again taking precedence over photo.
                        uri = (intent != null) ? intent.getData() : null;
                        // Without returned data, fall back to the takePhoto/takeVideo file
                        if (intent == null || intent.getData() == null) {
                            if (getComponent() != null
                                    && getComponent().getCallback() != null) {
                                if (cameraPhotoFile != null && cameraPhotoFile.exists() &&
                                        cameraPhotoFile.length() > 0) {
                                    uri = Uri.fromFile(cameraPhotoFile);
                                }
                                cameraPhotoFile = null;

                                if (cameraVideoFile != null && cameraVideoFile.exists() &&
                                        cameraVideoFile.length() > 0) {
                                    uri = Uri.fromFile(cameraVideoFile);
                                }
                                cameraVideoFile = null;
                            }
                        }
                    }
                    // A cancelled or empty result sends null, and the listener unregisters after
                    // this one answer.
                    fileUriCallback.onReceiveValue(uri);
                    fileUriCallback = null;
                    manager.unregister(this);
                }
            }
        });
    }

    // Sets the intent type from the first resolvable accept type
    private void setIntentMimeType(String[] acceptTypes, Intent i) {
        // Null or empty accept types leave the intent untouched.
        if (i != null && acceptTypes != null && acceptTypes.length > 0) {
            String[] acceptTypesResolved = new String[acceptTypes.length];
            HashSet<String> mimeTypeSet = new HashSet<String>();
            int acceptTypesResolvedIndex = 0;
            for (String acceptedType : acceptTypes) {
                acceptedType = acceptedType.trim();
                // A leading dot marks a file extension, which is mapped to a MIME type; for
                // example ".png" becomes image/png.
                if (acceptedType.indexOf(".") == 0) {
                    acceptedType = acceptedType.substring(1);
                    String mimeType = MimeTypeMap.getSingleton().
                            getMimeTypeFromExtension(acceptedType);
                    // Extensions with no known type and types already seen are skipped.
                    if (TextUtils.isEmpty(mimeType) || mimeTypeSet.contains(mimeType)) {
                        continue;
                    }
                    acceptTypesResolved[acceptTypesResolvedIndex] = mimeType;

                    mimeTypeSet.add(mimeType);
                    acceptTypesResolvedIndex++;
                } else if (acceptedType.contains("/")) {
                    if (mimeTypeSet.contains(acceptedType)) {
                        continue;
                    }
                    acceptTypesResolved[acceptTypesResolvedIndex] = acceptedType;

                    mimeTypeSet.add(acceptedType);
                    acceptTypesResolvedIndex++;
                }
            }

            if (acceptTypesResolved.length >= 1 && !TextUtils.isEmpty(acceptTypesResolved[0])) {
                i.setType(acceptTypesResolved[0]);
            }
        }
    }

    // Enqueues the download with DownloadManager
    private void startDownload(String url, String userAgent, String contentDisposition,
                               String mimetype, String fileName) {
        // Empty URLs are dropped before any request is built.
        if (TextUtils.isEmpty(url)) {
            Logger.error(VWEBVIEW, "error: url is empty.");
            return;
        }

        final Uri uri = Uri.parse(url);
        final DownloadManager.Request request = buildDownloadRequest(uri, userAgent,
                contentDisposition, mimetype, fileName);
        // A null request means building it threw.
        if (request == null) {
            Logger.error(VWEBVIEW, "error: request is invalid.");
            return;
        }

        final RuntimeActivity c = (RuntimeActivity) context;
        if (c == null) {
            Logger.error(VWEBVIEW, "error: mContext is not an instance of RuntimeActivity.");
            return;
        }

        final DownloadManager downloadManager = (DownloadManager) getContext()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager == null) {
            Logger.error(VWEBVIEW, "error: can not get download manager.");
            return;
        }
        org.brivirel.common.net.g.a().a("VivoWebview", url);
        request.setTitle(fileName);
        // The file goes to the public Downloads directory under the name the user confirmed.
        File publicDownload = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        request.setDestinationUri(Uri.fromFile(new File(publicDownload, fileName)));
        // From API 23 the storage permission is checked at run time; older releases enqueue
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (c.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                downloadManager.enqueue(request);
            } else {
                // Asks with request code 2 and registers a listener that enqueues only when the
                // first grant result is positive, shows a toast otherwise, and unregisters in both
                // cases.
                ActivityCompat.requestPermissions(c,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                final HybridManager hybridManager =
                        c.getHybridView().getHybridManager();
                hybridManager.register(new HostLifecycleListener() {
                    @Override
                    public void a(int requestCode, String[] permissions, int[] grantResults) {
                        super.a(requestCode, permissions, grantResults);
                        if (requestCode == 2 && grantResults != null && grantResults.length > 0
                                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            downloadManager.enqueue(request);
                        } else {
                            Toast.makeText(c, getResources().getString(R.string.web_download_no_permission),
                                    Toast.LENGTH_SHORT).show();
                        }
                        hybridManager.unregister(this);
                    }
                });
            }
        } else {
            downloadManager.enqueue(request);
        }
    }

    /**
     * Returns null only when the Request constructor throws, for example for a URI scheme
     * DownloadManager does not accept; a throw after construction is logged and the partly set
     * request is still returned.
     */
    protected DownloadManager.Request buildDownloadRequest(Uri uri, String userAgent,
                                                        String contentDisposition, String mimetype, String fileName) {
        DownloadManager.Request downloadRequest = null;
        try {
            downloadRequest = new DownloadManager.Request(uri);
            downloadRequest.allowScanningByMediaScanner();
            downloadRequest.addRequestHeader("User-Agent", userAgent);
            downloadRequest.addRequestHeader("Content-Disposition", contentDisposition);
            downloadRequest.setMimeType(mimetype);
            // The notification stays visible during the download and after it completes.
            downloadRequest.setNotificationVisibility(
                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        } catch (Exception e) {
            Logger.warn(VWEBVIEW, "buildDownloadRequest Exception: ", e);
        }
        return downloadRequest;
    }

    @Override
    public void setComponent(Component component) {
        this.component = component;
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    public boolean onTouchEventCompat(MotionEvent ev) {
        boolean handled;
        // Works on a copy so the offsets added below do not alter the caller's event; the copy is
        // recycled at the end.
        MotionEvent tev = MotionEvent.obtain(ev);
        final int action = MotionEventCompat.getActionMasked(tev);

        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts with no accumulated shift.
            touchOffsetY = 0;
        }

        // y is taken before the shift, so deltas compare raw finger positions from one event to
        // the next.
        int y = (int) tev.getY();
        // The accumulated shift makes the base view see coordinates as if this view had not moved
        // inside its window.
        tev.offsetLocation(0, touchOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handled = super.onTouchEventCompat(tev);

                lastTouchY = y;

                initVelocityTracker();
                activePointerId = ev.getPointerId(0);

                // Example: scale 2.0, content height 1000 and view height 800 give a maximum
                // scroll of 1200.
                maxScrollOffset = (int) (getScale() * getContentHeight() - getHeight());

                // Claims a vertical nested-scroll parent for the whole gesture.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up; for example, a previous y of 500 and a
                // current y of 460 give 40.
                int deltaY = lastTouchY - y;

                if (dispatchNestedPreScroll(0, deltaY, scrollOffset, scrollConsumed)) {
                    // Removes what the parent consumed before this view scrolls, and shifts the
                    // event by how far this view moved in the window.
                    deltaY -= scrollOffset[1];

                    tev.offsetLocation(0, scrollConsumed[1]);
                    touchOffsetY += scrollConsumed[1];
                }
                // Subtracts the window shift so the next move's delta is not inflated by it.
                lastTouchY = y - scrollConsumed[1];

                int oldY = getScrollY();
                int newScrollY = Math.max(0, oldY + deltaY);
                // Example: scrollY 1190, maximum 1200 and delta 40 give a new scrollY of 1230 but
                // only 10 consumed, so 30 is offered to the parent as unconsumed.
                int dyConsumed = Math.min(maxScrollOffset - oldY, newScrollY - oldY);
                if (dispatchNestedScroll(0, dyConsumed, 0, deltaY - dyConsumed, scrollConsumed)) {
                    tev.offsetLocation(0, scrollConsumed[1]);
                    touchOffsetY += scrollConsumed[1];
                    lastTouchY -= scrollConsumed[1];
                }

                handled = super.onTouchEventCompat(tev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handled = super.onTouchEventCompat(tev);

                // The fling goes to the listener only when the page has no scroll range or the
                // last dispatch moved this view in its window.
                if (maxScrollOffset == 0 || scrollConsumed[1] != 0) {
                    final VelocityTracker tracker = velocityTracker;
                    // Velocity in pixels per second, capped at the scaled maximum.
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final int velocity = (int) VelocityTrackerCompat.getYVelocity(tracker, activePointerId);
                    if (Math.abs(velocity) > minFlingVelocity && nestedScrollListener != null) {
                        // Flings slower than the minimum are ignored; the listener receives the
                        // negated vertical velocity.
                        nestedScrollListener.a(0, -velocity);
                    }
                }
                stopNestedScroll();
                recycleVelocityTracker();
                break;
            default:
                // Other actions, such as extra pointers, go straight to the base view without
                // tracking or shift bookkeeping.
                return super.onTouchEventCompat(tev);
        }

        if (velocityTracker != null) {
            // The tracker is fed the shifted copy, so velocity is measured in the coordinates the
            // base view sees.
            velocityTracker.addMovement(tev);
        }

        tev.recycle();
        return handled;
    }

    @Override
    public ViewGroup getChildNestedScrollingView() {
        return null;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // This and the following overrides delegate to nestedScrollHelper, which keeps the
        // nested-scroll parent found for the current gesture.
        nestedScrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return nestedScrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return nestedScrollHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        nestedScrollHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return nestedScrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedScrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedScrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedScrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean nestedFling(int velocityX, int velocityY) {
        // Flings the page at the given velocity and always reports the fling as handled.
        flingScroll(velocityX, velocityY);
        return true;
    }

    @Override
    public void setNestedScrollingListener(NestedScrollingListener listener) {
        nestedScrollListener = listener;
    }

    @Override
    public NestedScrollingListener getNestedScrollingListener() {
        return null;
    }

    @Override
    public boolean shouldScrollFirst(int deltaX, int deltaY) {
        // Asks to scroll this view first for every delta.
        return true;
    }

    private void initVelocityTracker() {
        // Reuses an existing tracker after clearing it, so points from an earlier gesture are not
        // mixed in.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void enterFullscreen() {
        // Type 1 goes to the decor display before entering fullscreen.
        refreshMenubarStatus(1);

        // backup
        savedOrientation = ((Activity)getContext()).getRequestedOrientation();
        // The current values are saved before they change, so exitFullscreen can put them back.
        savedUiVisibility = getSystemUiVisibility();

        // full screen without title
        ((Activity)getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Adds navigation hiding, fullscreen and sticky immersive flags to whatever visibility
        // flags are already set.
        setSystemUiVisibility(
                getSystemUiVisibility()
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void exitFullscreen() {
        ((Activity)getContext()).setRequestedOrientation(savedOrientation);
        setSystemUiVisibility(savedUiVisibility);

        // Type 2 goes to the decor display after the previous window state is restored.
        refreshMenubarStatus(2);
    }

    @Override
    protected void navigateBack() {
        // Looks the manager up again in case the constructor could not find it.
        if (hybridManager == null) {
            if (context instanceof RuntimeActivity) {
                hybridManager = ((RuntimeActivity) context).getHybridView().getHybridManager();
            } else {
                Logger.error(VWEBVIEW, "error: context is not runtimeActivity");
            }
        }

        if (hybridManager != null && hybridManager.getHybridView() != null) {
            // Navigates back in the host's hybrid view, not in this page's web history.
            hybridManager.getHybridView().goBack();
        } else {
            Logger.error(VWEBVIEW, "error: hybrid manager is null or hybrid view is null");
        }
    }

    public interface MessageListener {
        void onMessage(String message, String url);
    }

    public interface PageStartListener {
        void onPageStart(String currentUrl);
    }

    public interface PageFinishListener {
        /**
         * The flags reflect this web view's history when the page finished loading.
         */
        void onPageFinish(String currentUrl, boolean canGoBack, boolean canGoForward);
    }

    public interface ErrorListener {
        /**
         * The calls that appear here always pass an "error" action and a String message.
         */
        void onError(String action, Object error);
    }

    public interface TitleListener {
        void onTitleReceive(String title);
    }
}
