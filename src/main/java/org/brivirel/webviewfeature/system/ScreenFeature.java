package org.brivirel.webviewfeature.system;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;

import org.brivirel.bridge.Callback2;
import org.brivirel.bridge.Request2;
import org.brivirel.bridge.Response2;
import org.brivirel.webviewapp.bridge.WebFeatureExtension;
import org.json.JSONObject;

/**
 * The "system.screen" feature: the brightness of the app's window as a value from 0 to 1 (the
 * system's brightness while the window sets none), a brightness of its own, back to the system's
 * (setScreenBrightnessAuto), keeping the screen on, and onUserCaptureScreen, called when a
 * screenshot lands in the media store.
 */
public class ScreenFeature extends WebFeatureExtension {

    protected static final String FEATURE_NAME = "system.screen";
    protected static final String ACTION_GET_BRIGHTNESS = "getScreenBrightness";
    protected static final String ACTION_SET_BRIGHTNESS = "setScreenBrightness";
    protected static final String ACTION_SET_KEEP_SCREEN_ON = "setKeepScreenOn";
    protected static final String ACTION_ON_USER_CAPTURE_SCREEN = "onUserCaptureScreen";
    protected static final String ACTION_SET_BRIGHTNESS_AUTO = "setScreenBrightnessAuto";
    protected static final String PARAM_VALUE = "value";
    protected static final String PARAM_KEEP_SCREEN_ON = "keepScreenOn";
    private static final String SCREENSHOT_NAME = "screenshot";

    private ContentObserver mCaptureObserver;
    private Callback2 mCaptureCallback;
    private ContentResolver mResolver;

    @Override
    public String getFeatureName() {
        return FEATURE_NAME;
    }

    @Override
    protected Response2 invokeInner(final Request2 request) throws Exception {
        final Activity activity = request.getHybridManager().getActivity();
        final JSONObject params = request.getParams();
        switch (request.getAction()) {
            case ACTION_GET_BRIGHTNESS: {
                float brightness = activity.getWindow().getAttributes().screenBrightness;
                if (brightness < 0) {
                    brightness = Settings.System.getInt(activity.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
                }
                JSONObject result = new JSONObject();
                result.put(PARAM_VALUE, brightness);
                return new Response2(result);
            }
            case ACTION_SET_BRIGHTNESS: {
                double value = params.optDouble(PARAM_VALUE, -1);
                if (value < 0 || value > 1) {
                    return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "value must be in [0, 1]");
                }
                setWindow(request, activity, (float) value, null);
                return null;
            }
            case ACTION_SET_BRIGHTNESS_AUTO:
                setWindow(request, activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, null);
                return null;
            case ACTION_SET_KEEP_SCREEN_ON:
                if (!params.has(PARAM_KEEP_SCREEN_ON)) {
                    return new Response2(Response2.CODE_ILLEGAL_ARGUMENT, "keepScreenOn is required");
                }
                setWindow(request, activity, null, params.optBoolean(PARAM_KEEP_SCREEN_ON));
                return null;
            case ACTION_ON_USER_CAPTURE_SCREEN:
                onUserCaptureScreen(request, activity);
                return null;
            default:
                return super.invokeInner(request);
        }
    }

    /** Sets the window's brightness or its keep-screen-on flag on the UI thread, then answers. */
    private void setWindow(final Request2 request, final Activity activity, final Float brightness,
            final Boolean keepScreenOn) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (brightness != null) {
                    WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
                    attributes.screenBrightness = brightness;
                    activity.getWindow().setAttributes(attributes);
                } else if (keepScreenOn) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                request.getCallback().callback(Response2.SUCCESS);
            }
        });
    }

    /** The last caller is told of each screenshot the media store gets while the feature lives. */
    private synchronized void onUserCaptureScreen(Request2 request, final Activity activity) {
        mCaptureCallback = request.getCallback();
        if (mCaptureObserver != null) {
            return;
        }
        mCaptureObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri != null && isScreenshot(activity, uri)) {
                    Callback2 callback = mCaptureCallback;
                    if (callback != null) {
                        callback.callback(Response2.SUCCESS);
                    }
                }
            }
        };
        mResolver = activity.getContentResolver();
        mResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mCaptureObserver);
    }

    private static boolean isScreenshot(Activity activity, Uri uri) {
        try (Cursor cursor = activity.getContentResolver().query(uri,
                new String[] {MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() && cursor.getString(0) != null
                    && cursor.getString(0).toLowerCase().contains(SCREENSHOT_NAME);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public synchronized void dispose(boolean forExitApp) {
        if (mCaptureObserver != null) {
            mResolver.unregisterContentObserver(mCaptureObserver);
        }
        mCaptureObserver = null;
        mCaptureCallback = null;
    }
}
