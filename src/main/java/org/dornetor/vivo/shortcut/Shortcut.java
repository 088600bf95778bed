/*
 * Extends the adapter's shortcut feature. When the plugin runs standalone, every request goes to
 * the parent's implementation; otherwise install and hasInstalled are served by the host through
 * the Hybrid SDK. An install first checks the host settings provider, then sends an installCheck
 * request whose "Response" text decides between showing a confirmation dialog, reporting an
 * update, reporting a user refusal, or returning an error. The dialog from createDialog drives the
 * next step: confirming creates the icon off the UI thread, and the negative button with the
 * forbidden flag set tells the host to reject the package. dialogRef weakly holds the dialog on
 * screen so that a second install is refused while it is showing.
 */
package org.dornetor.vivo.shortcut;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;

import org.json.JSONException;
import org.json.JSONObject;
import org.dornetor.Reporter;
import org.dornetor.bridge.ApiRequest;
import org.dornetor.bridge.ApiResult;
import org.brivirel.common.utils.BitmapUtils;
import org.brivirel.common.utils.ThreadUtils2;
import org.dornetor.features.vivo.adapter.R;
import org.brivirel.runtime.HapEngine;
import org.dornetor.runtime.PluginManager;
import org.brivirel.runtime.ProviderManager;
import org.dornetor.runtime.ShortcutDialog;
import org.dornetor.sdk.settings.SettingsStore;
import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.LoadingDialog;

/**
 * 快应用桌面图标对外接口扩展
 */
public class Shortcut extends org.dornetor.features.adapter.Shortcut {
    /**
     * install and hasInstalled answer later through the request callback, so the SUCCESS returned
     * here only means the action was started, and an action that matches no branch also ends at
     * SUCCESS. An exception thrown while starting is logged and turned into a generic error that
     * names the action.
     */
    @Override
    protected ApiResult invoke(ApiRequest request) throws Exception {
        if (PluginManager.getInstance().isStandalone()) {
            return super.invoke(request);
        }
        try {
            String action = request.getAction();
            if ("install".equals(action)) {
                installShortcut(request);
            } else if ("hasInstalled".equals(action)) {
                hasInstalled(request);
            } else if ("__getSystemPromptEnabled".equals(action)) {
                return super.getSystemPromptEnabled(request);
            } else if ("__setSystemPromptEnabled".equals(action)) {
                super.setSystemPromptEnabled(request);
            }
        } catch (Exception e) {
            SdkLogger.error("Shortcut", "invoke for request = " + request.getAction(), e);
            return new ApiResult(ApiResult.CODE_GENERIC_ERROR, "invoke failed for action " + request.getAction());
        }
        return ApiResult.SUCCESS;
    }

    /**
     * The dialog cannot be dismissed by touching outside it or by pressing back, so it closes
     * through its buttons or a programmatic cancel. The positive button runs the install on
     * AsyncTask's thread pool rather than on the UI thread that delivers the click, using the
     * parent's installWithPrompt in standalone mode and installDirectly otherwise.
     */
    @Override
    protected Dialog createDialog(final ApiRequest request, final Context context, final String packageName, final String name, String message, Uri icon, Drawable drawable) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.setIcon(icon);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setCheckBox(false, R.string.dornetor_vivo_features_dlg_shortcut_silent);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, R.string.dornetor_vivo_features_dlg_shortcut_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (PluginManager.getInstance().isStandalone()) {
                                    installWithPrompt(request, context, packageName, name, icon);
                                } else {
                                    installDirectly(request);
                                }
                            }
                        });

                    }
                });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, R.string.dornetor_vivo_features_dlg_shortcut_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The cast requires the dialog to be a ShortcutDialog. Only when its
                        // forbidden flag is set is the host told to reject the package, and
                        // onDialogClosed then receives the same flag.
                        ShortcutDialog shortcutDialog = (ShortcutDialog) d;
                        boolean forbidden = shortcutDialog.isForbidden();
                        if (forbidden) {
                            SdkLogger.debug("Shortcut",  "forbidden: true");
                            rejectShortcut(context, packageName);
                        } else {
                            SdkLogger.debug("Shortcut",  "forbidden: false");
                        }
                        onDialogClosed(request, forbidden);
                    }
                });
        // A cancel passes the flag to onDialogClosed without notifying the host, unlike the
        // negative button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                ShortcutDialog shortcutDialog = (ShortcutDialog) d;
                boolean forbidden = shortcutDialog.isForbidden();
                onDialogClosed(request, forbidden);
            }
        });
        return dialog;
    }

    /**
     * Sends the "reject" action for the package and ignores the reply; nothing waits on it, and
     * failures go unreported.
     */
    private void rejectShortcut(Context context, String packageName) {
        Request request = new Request("Shortcut");
        request.addParam("packageName", packageName);
        request.setAction("reject");
        Hybrid.execute(context, request, new Hybrid.Callback() {
            @Override
            public void callback(int i, String s) {
            }
        });
    }

    /**
     * Reads the time stored under shortcut_interface_forbidden_time in the package's own shared
     * preferences, defaulting to 0. Seven days is 604,800,000 ms: with a stored time of
     * 1,000,000,000,000 and a clock of 1,000,300,000,000, the bound is 999,695,200,000, so the
     * install stays forbidden. The default 0 never exceeds the bound for a real clock.
     */
    @Override
    protected boolean isInstallForbidden(Context context, String packageName) {
        long time = HapEngine.getInstance(packageName).getApplicationContext().getSharedPreference().getLong("shortcut_interface_forbidden_time",
                0L);
        // forbidden for seven days after the stored time
        return time > System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L;
    }


    /**
     * Checks the app's own name and icon, then the host settings provider. When a provider exists
     * but has no key for this package, the request fails with code 1000 and a toast is posted to
     * the UI thread; a missing provider skips this check. The installCheck request runs on a
     * ThreadUtils2 worker, and its "Response" text selects the outcome. Any other text, a parse
     * failure or a non-zero code ends in a generic error whose message is the raw reply.
     */
    protected void installShortcut(ApiRequest request) throws JSONException {
        final Activity activity = request.getPages().getActivity();
        String name = request.getAppInfo().getName();
        final String packageName = request.getAppInfo().getPackageName();
        final Uri iconUri = request.getAppInfo().getIconUri();
        // Only the message comes from params; the name, package and icon all come from the app's
        // own info.
        final String message = request.getParams().optString("message");
        if (TextUtils.isEmpty(name) || iconUri == null) {
            ApiResult result = new ApiResult(ApiResult.CODE_GENERIC_ERROR, "app name or app iconUri is null");
            request.getCallback().respond(result);
        } else {
            SettingsStore provider = (SettingsStore) ProviderManager.getDefault().getProvider("host");
            if (null != provider && !provider.hasKey(packageName)) {
                ApiResult result = new ApiResult(1000, "shortcut not available");
                request.getCallback().respond(result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, R.string.dornetor_vivo_features_create_short_failed,
                                Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }

            Request installCheckRequest = new Request("Shortcut");
            installCheckRequest.addParam("packageName", packageName);
            installCheckRequest.setAction("installCheck");
            ThreadUtils2.execute(new Runnable() {
                @Override
                public void run() {
                    Hybrid.execute(activity, installCheckRequest, new Hybrid.Callback() {
                        @Override
                        public void callback(int i, String s) {
                            if (i == 0) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    String result = jsonObject.getString("Response");
                                    if ("Can show dialog".equals(result)) {
                                        // A dialog cannot be shown on a destroyed or finishing
                                        // activity, so the request is answered ABORTED instead.
                                        if (activity.isDestroyed() || activity.isFinishing()) {
                                            request.getCallback().respond(ApiResult.ABORTED);
                                        } else {
                                            String displayMessage = TextUtils.isEmpty(message) ? getInstallMessage(activity, name) : message;
                                            // The drawable is loaded here in the callback, before
                                            // the post to the UI thread, so the runnable only
                                            // builds and shows the dialog.
                                            Drawable drawable = BitmapUtils.loadDrawable(activity, iconUri);
                                            // Because dialogRef is weak, a dismissed dialog that
                                            // has been collected reads as null. A dialog that is
                                            // still showing makes this request fail with
                                            // CODE_TOO_MANY_REQUEST rather than stacking a second
                                            // prompt.
                                            Dialog iconDialog = dialogRef == null ? null : dialogRef.get();
                                            if (iconDialog != null && iconDialog.isShowing()) {
                                                ApiResult apiResult = new ApiResult(ApiResult.CODE_TOO_MANY_REQUEST,
                                                        "Please wait last request finished.");
                                                request.getCallback().respond(apiResult);
                                            } else {
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Dialog dialog = createDialog(request, activity,
                                                                packageName, name, displayMessage, iconUri, drawable);
                                                        dialogRef = new WeakReference<>(dialog);
                                                        dialog.show();
                                                    }
                                                });
                                            }
                                        }
                                        // Every recognised reply returns early, so the generic
                                        // error below is sent only for unrecognised or failed
                                        // replies.
                                        return;
                                    } else if ("Update success".equals(result)) {
                                        ApiResult apiResult = new ApiResult(ApiResult.CODE_SUCCESS, "Update success");
                                        request.getCallback().respond(apiResult);
                                        return;
                                    } else if ("User forbidden".equals(result)) {
                                        ApiResult apiResult = new ApiResult(ApiResult.CODE_USER_DENIED, "User forbidden");
                                        request.getCallback().respond(apiResult);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    SdkLogger.error("Shortcut", "parsing error", e);
                                }
                            }
                            ApiResult result = new ApiResult(ApiResult.CODE_GENERIC_ERROR, s);
                            request.getCallback().respond(result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Sends a "Shortcut" request with only the package name and reads the boolean "Response";
     * failure codes and parse errors both answer false.
     */
    protected void hasInstalled(ApiRequest request) {
        final Activity activity = request.getPages().getActivity();
        final Request installCheckRequest = new Request("Shortcut");
        installCheckRequest.addParam("packageName", request.getAppInfo().getPackageName());
        ThreadUtils2.execute(new Runnable() {
            @Override
            public void run() {
                Hybrid.execute(activity, installCheckRequest, new Hybrid.Callback() {
                    @Override
                    public void callback(int i, String s) {
                        boolean hasInstalled = false;
                        if (i == 0) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                hasInstalled = jsonObject.getBoolean("Response");
                            } catch (JSONException e) {
                                SdkLogger.error("Shortcut", "parsing error", e);
                            }
                        }
                        request.getCallback().respond(new ApiResult(hasInstalled));
                    }
                });
            }
        });
    }

    /**
     * 直接调用桌面创建接口
     */
    private void installDirectly(ApiRequest request) {
        // Sends the "install" action with the app's name, its icon URI and a SourceInfo tagged
        // with the api scene and the EXTRA_SOURCE system property. Only a "Response" of "Install
        // success" counts as success. iconUri.toString() needs a non-null icon, which
        // installShortcut checks before any dialog is shown.
        SourceInfo source = new SourceInfo();
        source.put("scene", "api");
        source.put("original", System.getProperty("EXTRA_SOURCE"));
        final Activity activity = request.getPages().getActivity();
        String name = request.getAppInfo().getName();
        final String packageName = request.getAppInfo().getPackageName();
        Uri iconUri = request.getAppInfo().getIconUri();
        Request createIconRequest = new Request("Shortcut");
        createIconRequest.addParam("packageName", packageName);
        createIconRequest.addParam("name", name);
        createIconRequest.addParam("iconUri", iconUri.toString());
        createIconRequest.addParam("source", source.build().toString());
        createIconRequest.setAction("install");
        Hybrid.execute(activity, createIconRequest, new Hybrid.Callback() {
            @Override
            public void callback(int i, String s) {
                if (i == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        String result = jsonObject.getString("Response");
                        if ("Install success".equals(result)) {
                            request.getCallback().respond(ApiResult.SUCCESS);
                            return;
                        }
                    } catch (JSONException e) {
                        SdkLogger.error("Shortcut", "parsing error", e);
                    }
                }
                request.getCallback().respond(new ApiResult(ApiResult.CODE_GENERIC_ERROR, "Install fail"));
            }
        });
        // The report is issued once execute returns, regardless of what the callback later says
        // about the install.
        Reporter.getInstance().report(packageName, "api");
    }

    @Override
    protected String getInstallMessage(Context context, String name) {
        // The app name fills the placeholder in the default dialog text, which is used when the
        // caller gives no message.
        return context.getString(R.string.dornetor_vivo_features_dlg_shortcut_message, name);
    }
}
