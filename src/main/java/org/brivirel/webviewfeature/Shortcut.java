package org.brivirel.webviewfeature;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

import org.brivirel.bridge.FeatureExtension;
import org.brivirel.bridge.Response2;
import org.brivirel.bridge.ActionRequest;
import org.brivirel.bridge.ActionResponse;
import org.brivirel.common.utils.QuickAppShortcuts;
import org.dornetor.settings.ShortcutSettings;
import org.json.JSONException;

/**
 * The "system.shortcut" feature's base: hasInstalled answers whether the app has a desktop
 * shortcut; the systemPromptEnabled attribute reads and writes the app's switch of the platform's
 * own shortcut prompts (ShortcutSettings); install refuses an app the shortcut checker
 * restricts, one that opted out (isPromptForbidden) or used up its calls (isCallLimitReached),
 * answers success when the shortcut is there already, and else shows the prompt the feature builds
 * (createInstallDialog), whose confirm installs (pinShortcut) and whose reject answers cancel
 * (onPromptRejected).
 */
public abstract class Shortcut extends FeatureExtension {

    protected static final String ACTION_HAS_INSTALLED = "hasInstalled";
    protected static final String ACTION_INSTALL = "install";
    protected static final String ACTION_GET_SYSTEM_PROMPT_ENABLED = "__getSystemPromptEnabled";
    protected static final String ACTION_SET_SYSTEM_PROMPT_ENABLED = "__setSystemPromptEnabled";

    @Override
    public String featureName() {
        return "system.shortcut";
    }

    @Override
    protected ActionResponse invokeAction(ActionRequest request) throws Exception {
        String action = request.action();
        if (ACTION_HAS_INSTALLED.equals(action)) {
            return new ActionResponse(QuickAppShortcuts.hasShortcutInstalled(request.installedAppContext().context(), request.installedAppContext().packageName()));
        }
        if (ACTION_INSTALL.equals(action)) {
            install(request);
            return null;
        }
        if (ACTION_GET_SYSTEM_PROMPT_ENABLED.equals(action)) {
            return getSystemPromptEnabled(request);
        }
        if (ACTION_SET_SYSTEM_PROMPT_ENABLED.equals(action)) {
            return setSystemPromptEnabled(request);
        }
        return super.invokeAction(request);
    }

    /** Whether the platform may prompt the user to add the app's shortcut (the app's switch). */
    protected ActionResponse getSystemPromptEnabled(ActionRequest request) {
        return new ActionResponse(ShortcutSettings.getInstance().isEnabledByApp(request.installedAppContext().packageName()));
    }

    /** The app turns the platform's shortcut prompts for it on or off (param "value"). */
    protected ActionResponse setSystemPromptEnabled(ActionRequest request) throws JSONException {
        ShortcutSettings.getInstance().setEnabledByApp(request.installedAppContext().packageName(), request.jsonParams().getBoolean("value"));
        return ActionResponse.SUCCESS;
    }

    protected void install(final ActionRequest request) throws JSONException {
        final Activity activity = request.hybridManager().getActivity();
        final String packageName = request.installedAppContext().packageName();
        if (!QuickAppShortcuts.isShortcutAllowed(packageName)) {
            request.callback().answer(new ActionResponse(Response2.CODE_REFUSED, "shortcut is restricted"));
            return;
        }
        if (isPromptForbidden(activity, packageName) || isCallLimitReached(activity, packageName)) {
            request.callback().answer(new ActionResponse(Response2.CODE_TOO_MANY_REQUEST, "shortcut request refused"));
            return;
        }
        final String name = request.installedAppContext().appName();
        final Uri iconUri = request.installedAppContext().iconUri();
        if (QuickAppShortcuts.hasShortcutInstalled(activity, packageName)) {
            onShortcutInstalled(request, activity, packageName, name, iconUri);
            return;
        }
        final Drawable icon = loadIcon(activity, iconUri);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    request.callback().answer(ActionResponse.CANCEL);
                    return;
                }
                createInstallDialog(request, activity, packageName, name, getPromptMessage(activity, name), iconUri, icon).show();
            }
        });
    }

    /** The app has its shortcut already: success. */
    protected void onShortcutInstalled(ActionRequest request, Context context, String packageName, String name,
            Uri iconUri) {
        request.callback().answer(ActionResponse.SUCCESS);
    }

    /** Pins the shortcut the user confirmed and answers whether the launcher took it. */
    protected void pinShortcut(ActionRequest request, Context context, String packageName, String name, Uri iconUri) {
        request.callback().answer(QuickAppShortcuts.installShortcut(context, packageName, name, iconUri) ? ActionResponse.SUCCESS : ActionResponse.ERROR);
    }

    /** The user declined the prompt; forbidden when they also asked not to be prompted again. */
    protected void onPromptRejected(ActionRequest request, boolean forbidden) {
        request.callback().answer(new ActionResponse(Response2.CODE_CANCEL, forbidden ? "user forbidden" : "user cancel"));
    }

    protected abstract Dialog createInstallDialog(ActionRequest request, Context context, String packageName, String name, String msg,
            Uri iconUri, Drawable iconBitmap);

    /** Whether the app's user opted out of shortcut prompts. */
    protected abstract boolean isPromptForbidden(Context context, String packageName);

    /** Whether the app used up its shortcut calls. */
    protected abstract boolean isCallLimitReached(Context context, String packageName);

    /** The prompt's message for the app name. */
    protected abstract String getPromptMessage(Context context, String name);

    private static Drawable loadIcon(Context context, Uri iconUri) {
        if (iconUri == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(iconUri)) {
            return Drawable.createFromStream(in, iconUri.toString());
        } catch (Exception e) {
            return null;
        }
    }
}
