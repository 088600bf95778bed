/*
 * Shows a floating button over the game that installs or updates a home-screen shortcut when
 * tapped. The constructor parses JSON parameters into a ShorcutParams and posts creation of a
 * FrameLayout container onto the UI thread, where it is added to the game root view's ad
 * container. invokeInner posts the show, hide, resize and destroy actions to the UI thread, and
 * stores one callback request each for tap results and for errors. A click runs installShortcut,
 * which does its work on a background executor and reports a code and message through the stored
 * tap request. mContainer, mParams and mShowTime are changed on the UI thread, and show or resize
 * rebuild the container when it is null.
 */
package com.vivo.hybrid.game.feature.shortcut.shortcutbutton;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.feature.GameMultiInstanceFeature;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.analytics.GameRuntimeReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.bridge.ApplicationContext;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ShortcutManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.platform.utils.ShortcutUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.hybrid.game.utils.diskcache.DiskCacheManager;
import com.vivo.logging.LogUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加悬浮 Shorcut Button
 */
public class GameShortcutButtonFeature extends GameMultiInstanceFeature {
    private static final String TAG = "GameShortcutButtonFeature";
    protected static final String FEATURE_NAME = "game.shortcutButton";
    /**
     * Action names handled by invokeInner; each of these four is posted to the UI thread rather
     * than run on the calling thread.
     */
    protected static final String ACTION_SHOW = "show";
    protected static final String ACTION_HIDE = "hide";
    protected static final String ACTION_RESIZE = "resize";
    protected static final String ACTION_DESTROY = "destroy";
    /**
     * Event names that set or clear a single stored request; a second onTap replaces the first, so
     * only the latest listener gets results.
     */
    protected static final String EVENT_ON_TAP = "onTap";
    protected static final String EVENT_OFF_TAP = "offTap";
    protected static final String EVENT_ON_ERROR = "onError";
    protected static final String EVENT_OFF_ERROR = "offError";
    // style
    protected static final String PARAM_STYLE = "style";
    /**
     * Keys read by setLayoutStyle from the style object. left/top apply only as a pair,
     * width/height only as a pair and only when both are below 800.
     */
    protected static final String PARAM_STYLE_TOP = "top";
    protected static final String PARAM_STYLE_LEFT = "left";
    protected static final String PARAM_STYLE_WIDTH = "width";
    protected static final String PARAM_STYLE_HEIGHT = "height";
    protected static final String PARAM_STYLE_COLOR = "color";
    protected static final String PARAM_STYLE_BACKGROUND_COLOR = "backgroundColor";
    protected static final String PARAM_STYLE_FONT_SIZE = "fontSize";

    /**
     * Top-level keys of the constructor and resize JSON, parsed by initParams.
     */
    protected static final String PARAM_TYPE = "type";
    protected static final String PARAM_IMAGE = "image";
    protected static final String PARAM_KEY_TEXT = "text";

    // tap
    protected static final String PARAM_KEY_CODE = "code";
    /**
     * Keys of the result object that is sent to the tap and error callbacks.
     */
    protected static final String PARAM_KEY_MSG = "msg";

    /**
     * CODE_UPDATE_SUCCESS goes to the tap listener, and the 10x codes go to the error listener.
     * installShortcut also sends literal codes: 0 for install success, 200 for failure and 804 for
     * a blacklisted package.
     */
    public static final int CODE_UPDATE_SUCCESS = 1;
    public static final int ERROR_CODE_LOCAL_IMAGE_NOT_EXIST = 101;
    public static final int ERROR_CODE_INIT_PARAM_FAIL = 102;
    public static final int ERROR_CODE_CREATE_SHORTCUT_BUTTON_FAIL = 103;
    public static final int ERROR_CODE_TEXT_COLOR_FAIL = 104;
    public static final int ERROR_CODE_RESIZE_FAIL = 105;
    public static final int ERROR_CODE_SHOW_FAIL = 106;
    /**
     * Milliseconds after a show or resize during which clicks are ignored, so a tap that lands as
     * the button appears does not start an install.
     */
    public static final int CLICK_BUTTON_TIME_LIMIT = 300;
    /**
     * Captured once at construction and used for UI posting and installs; invokeInner posts
     * through getOriginActivity instead.
     */
    private Activity mActivity;

    /**
     * Null until the creation runnable runs, and null again after destroy detaches it;
     * showShortcutButton and resizeShortcutButton test it to decide between building and reusing.
     */
    private ViewGroup mContainer;
    private String mAppId;
    /**
     * Receives install results; while null, handleInstallResult drops them.
     */
    private Request mTapRequest;
    private Request mOnErrorRequest;
    private SimpleDraweeView mShortcutIcon;
    private TextView mShortcutText;
    /**
     * Last parsed parameters, reused by showShortcutButton to rebuild the button after destroy.
     */
    private ShorcutParams mParams;
    /**
     * Wall-clock time of the last show, used by the click guard.
     */
    private long mShowTime;

    /**
     * In game-card or offscreen-render mode it returns before parsing, so no button is built and
     * mParams stays null; invokeInner rejects those modes as well. A parse exception reports 102.
     * Creation is posted asynchronously, so its own failures report 103 later.
     */
    public GameShortcutButtonFeature(String paramJson) {
        super(paramJson);
        mActivity = GameRuntime.getInstance().getActivity();
        mAppId = GameRuntime.getInstance().getAppId();
        if (GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            return;
        }
        try {
            mParams = initParams(paramJson);
            createShortcutButton(mParams);
        } catch (Exception e) {
            LogUtils.logError(TAG, "initParams error", e);
            handleErrorResult(ERROR_CODE_INIT_PARAM_FAIL, "initParams error");
        }
    }

    @Override
    protected Response invokeInner(Request request) throws Exception {
        // The rejection is sent both through the request callback and as the return value.
        if (GameRuntime.getInstance().isGameCard() || GameRuntime.getInstance().isOffscreenRenderMode()) {
            request.getCallback().callback(Response.ERROR);
            return Response.ERROR;
        }

        String action = request.getAction();
        final Activity activity = GameRuntime.getInstance().getOriginActivity();
        // A null activity returns ERROR without calling back.
        if (activity == null) {
            return Response.ERROR;
        }

        // UI actions are only queued here, so SUCCESS means the action was accepted, not that the
        // view changed.
        switch (action) {
            case ACTION_SHOW:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShortcutButton();
                    }
                });
                break;
            case ACTION_HIDE:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideShortcutButton();
                    }
                });
                break;
            case ACTION_RESIZE:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resizeShortcutButton(request);
                    }
                });
                break;
            case ACTION_DESTROY:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        destoryShortcutButton();
                    }
                });
                break;
            case EVENT_ON_TAP:
                mTapRequest = request;
                break;
            case EVENT_OFF_TAP:
                mTapRequest = null;
                break;
            case EVENT_ON_ERROR:
                mOnErrorRequest = request;
                break;
            case EVENT_OFF_ERROR:
                mOnErrorRequest = null;
                break;
            default:
                return Response.ERROR;
        }

        return Response.SUCCESS;
    }

    /**
     * An empty string yields a params object with every field null, which setLayoutStyle draws as
     * the default icon at the right edge. Otherwise a missing "type" or "image" becomes "" through
     * optString, and "style" becomes null unless it is an object.
     */
    private ShorcutParams initParams(String jsonStr) throws JSONException {
        LogUtils.logInfo(TAG, "initParams paramJson: " + jsonStr);
        ShorcutParams params = new ShorcutParams();
        if (TextUtils.isEmpty(jsonStr)) {
            return params;
        }

        JSONObject json = new JSONObject(jsonStr);
        params.type = json.optString(PARAM_TYPE);
        params.styleParam = json.optJSONObject(PARAM_STYLE);

        String imagePath = json.optString(PARAM_IMAGE);
        if (TextUtils.isEmpty(imagePath) || imagePath.startsWith("http://") ||
                imagePath.startsWith("https://")) {
            params.image = imagePath;
            return params;
        }

        ApplicationContext applicationContext = GameRuntime.getInstance().getApplicationContext();
        File file = applicationContext.getUnderlyingFile(imagePath);
        if (file != null && !file.isDirectory() && file.exists()) {
            params.image = file.getAbsolutePath();
            // Registers the resolved file and its size with the disk cache's download manager.
            DiskCacheManager.getInstance().getDownloadManager().recordFile(imagePath, file.length(), false);
        } else {
            // The local path stays unusable: image becomes null, so the default drawable is shown
            // instead of failing.
            handleErrorResult(ERROR_CODE_LOCAL_IMAGE_NOT_EXIST, "local image is not exists!");
            params.image = null;
        }

        return params;
    }


    /**
     * Runs entirely on the UI thread because it inflates and attaches views. The click listener
     * sits on the outer container, so the whole inflated layout is tappable. If the root view is
     * null the container is built and stored but not attached.
     */
    private void createShortcutButton(final ShorcutParams params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mContainer = new FrameLayout(mActivity);
                    View view = LayoutInflater.from(mActivity).inflate(R.layout.game_shorcut_button_view, null);
                    mShortcutIcon = view.findViewById(R.id.shortcut_button_icon);
                    mShortcutText = view.findViewById(R.id.shortcut_button_title);
                    mContainer.addView(view);
                    mContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: shown at t=1000 ms, a click at 1200 ms gives 200 < 300 and
                            // is ignored, while a click at 1350 ms proceeds.
                            if (System.currentTimeMillis() - mShowTime < CLICK_BUTTON_TIME_LIMIT) {
                                LogUtils.logWarning(TAG, "show button to click time is too short!");
                                return;
                            }
                            installShortcut();
                            GameRuntimeReportHelper.reportGameShortcutClick(mAppId, mActivity, true);
                        }
                    });
                    FrameLayout.LayoutParams layoutParams = setLayoutStyle(params);
                    GameRootView gameRootView = GameRuntime.getInstance().getGameRootView();
                    if (null != gameRootView) {
                        gameRootView.getAdContainer(FEATURE_NAME).addView(mContainer, layoutParams);
                    }

                    // 添加成功后开始上报添加按钮曝光数量
                    mShowTime = System.currentTimeMillis();
                    GameRuntimeReportHelper.reportGameShortcutShow(mAppId, mActivity, true);

                } catch (Exception e) {
                    LogUtils.logError(TAG, "createShortcutButton error", e);
                    handleErrorResult(ERROR_CODE_CREATE_SHORTCUT_BUTTON_FAIL, "createShortcutButton error");
                }
            }
        });
    }

    /**
     * Changes the current icon and text views directly and returns fresh layout params for the
     * container. It therefore needs mShortcutIcon and mShortcutText already inflated.
     */
    private FrameLayout.LayoutParams setLayoutStyle(final ShorcutParams params) {
        String type = params.type;
        String image = params.image;
        JSONObject style = params.styleParam;

        // Reset first, because an earlier call with type "text" may have hidden the icon.
        mShortcutIcon.setVisibility(View.VISIBLE);
        if ("text".equals(type)) {
            mShortcutIcon.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(image)) {
                if (image.startsWith("http://") || image.startsWith("https://")) {
                    mShortcutIcon.setImageURI(image);
                } else {
                    mShortcutIcon.setImageURI(Uri.fromFile(new File(image)));
                }
            } else {
                mShortcutIcon.setImageResource(R.drawable.game_menu_dialog_shortcut);
            }
        }
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // Without a style the button wraps its content and sits vertically centred on the right
        // edge.
        if (style == null) {
            layoutParams.gravity = (Gravity.CENTER | Gravity.RIGHT);
            return layoutParams;
        }

        // With both keys, e.g. left 20 and top 100, gravity stays unset and the margins offset the
        // button from the frame's top-left corner. With only one key, the button falls back to the
        // centred-right position.
        if (style.has(PARAM_STYLE_LEFT) && style.has(PARAM_STYLE_TOP)) {
            layoutParams.setMargins(style.optInt(PARAM_STYLE_LEFT), style.optInt(PARAM_STYLE_TOP), 0, 0);
        } else {
            layoutParams.gravity = (Gravity.CENTER | Gravity.RIGHT);
        }

        // The size goes to the icon, not the container. For example, 900x100 is ignored entirely
        // because 900 is not below 800. optInt yields 0 for a non-numeric value, and 0 passes this
        // check.
        if (style.has(PARAM_STYLE_WIDTH) && style.has(PARAM_STYLE_HEIGHT) && style.optInt(PARAM_STYLE_WIDTH) < 800
                && style.optInt(PARAM_STYLE_HEIGHT) < 800) {
            ViewGroup.LayoutParams iconLayoutParams = mShortcutIcon.getLayoutParams();
            iconLayoutParams.width = style.optInt(PARAM_STYLE_WIDTH);
            iconLayoutParams.height = style.optInt(PARAM_STYLE_HEIGHT);
            mShortcutIcon.setLayoutParams(iconLayoutParams);
        }

        // Color.parseColor throws on a bad string; the catch reports 104 and skips the remaining
        // steps. For example, an invalid backgroundColor leaves color and fontSize unapplied, but
        // the layout params are still returned.
        try {
            if (style.has(PARAM_STYLE_BACKGROUND_COLOR) && !TextUtils.isEmpty(style.optString(PARAM_STYLE_BACKGROUND_COLOR))) {
                mShortcutText.setBackgroundColor(Color.parseColor(style.optString(PARAM_STYLE_BACKGROUND_COLOR)));
            }

            if (style.has(PARAM_STYLE_COLOR) && isValidColor(style.optString(PARAM_STYLE_COLOR))) {
                mShortcutText.setTextColor(Color.parseColor(style.optString(PARAM_STYLE_COLOR)));
            }

            // Only sizes above 8 are applied, in setTextSize's default scaled-pixel unit.
            if (style.has(PARAM_STYLE_FONT_SIZE) && style.optInt(PARAM_STYLE_FONT_SIZE) > 8) {
                mShortcutText.setTextSize(style.optInt(PARAM_STYLE_FONT_SIZE));
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "setLayoutStyle Color.parseColor failed!", e);
            handleErrorResult(ERROR_CODE_TEXT_COLOR_FAIL, "setLayoutStyle Color.parseColor failed!");
        }

        return layoutParams;
    }

    /**
     * Accepts any non-empty string shorter than 9 characters without checking its syntax. A
     * 9-character #AARRGGBB value passes only when its alpha pair compares above "80" ignoring
     * case: "#FF000000" passes, while "#40FFFFFF" and "#80FFFFFF" fail. Longer strings fail.
     */
    private boolean isValidColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        if (color.length() == 9 && color.substring(1, 3).compareToIgnoreCase("80") > 0) {
            return true;
        }
        return color.length() < 9;
    }

    /**
     * Called from the click on the UI thread. After checking that the activity is still alive, it
     * moves the work to ExecutorThread, so handleInstallResult runs on that background thread.
     */
    private void installShortcut() {
        if (mActivity == null || mActivity.isDestroyed() || mActivity.isFinishing()) {
            handleInstallResult(200, "installShortcut failed!");
            return;
        }

        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                ApplicationContext context = GameRuntime.getInstance().getApplicationContext();
                String name = context.getName();
                final String packageName = context.getPackage();
                Uri iconUri = context.getIcon();
                if (TextUtils.isEmpty(name) || iconUri == null) {
                    handleInstallResult(200, "app name or app iconUri is null");
                    return;
                }
                // An existing shortcut only has its name and icon refreshed, then shows a toast on
                // the UI thread; the blacklist is not consulted on this path.
                if (ShortcutManager.hasShortcutInstalled(mActivity, packageName)) {
                    ShortcutManager.update(mActivity, packageName, name, iconUri);
                    handleInstallResult(CODE_UPDATE_SUCCESS, "Update success");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String text = mActivity.getString(R.string.features_game_shortcut_installed);
                                ToastUtils.makeToast(mActivity, text, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    return;
                }

                // The blacklist check is skipped for an empty package name.
                if (!TextUtils.isEmpty(packageName) && isInBlackList(mActivity, packageName)) {
                    LogUtils.logWarning(TAG, packageName + " is in blacklist.");
                    handleInstallResult(804, packageName + " is in blacklist.");
                    showFailureToast();
                    return;
                }

                // Extras passed to ShortcutUtils.installShortcut; the "plugin" JSON is added only
                // in offscreen-render mode.
                Source source = new Source();
                source.putExtra("scene", "dialog");
                source.putExtra("original", System.getProperty("runtime.source"));
                String channelInfo = GameRuntime.getInstance().getChannelInfo();
                boolean keepLiveValue = GameRuntime.getInstance().getKeepLive();
                String applicationId = GameRuntime.getInstance().getApplicationId();
                String json = getSourceJson(channelInfo, keepLiveValue, applicationId);
                if (GameRuntime.getInstance().isOffscreenRenderMode() && !TextUtils.isEmpty(json)) {
                    source.putExtra("plugin", json);
                }
                if (ShortcutUtils.installShortcut(mActivity, mAppId, source)) {
                    handleInstallResult(0, "installShortcut success!");
                } else {
                    handleInstallResult(200, "installShortcut failed!");
                }
            }
        });
    }

    /**
     * Re-parses the full parameters from the request, so placement falls back to centred-right
     * when left/top are absent. Icon size, colours and font size set on the views by earlier calls
     * stay in place unless overridden. It also makes the button visible and restarts the click
     * guard.
     */
    private void resizeShortcutButton(Request request) {
        try {
            JSONObject param = request.getJSONParams();
            if (param == null) {
                return;
            }

            ShorcutParams params = initParams(param.toString());
            mParams = params;
            if (mContainer == null) {
                // With no container yet, creation takes over and the posted runnable does the
                // styling.
                createShortcutButton(params);
                return;
            }

            FrameLayout.LayoutParams layoutParams = setLayoutStyle(params);
            mContainer.setLayoutParams(layoutParams);
            mContainer.setVisibility(View.VISIBLE);
            mShowTime = System.currentTimeMillis();
        } catch (Exception e) {
            LogUtils.logError(TAG, "resizeShortcutButton error", e);
            handleErrorResult(ERROR_CODE_RESIZE_FAIL, "resizeShortcutButton failed!");
        }
    }

    /**
     * When the container was already visible, the show report is skipped so repeated show calls
     * are not counted twice; the creation path reports on its own.
     */
    private void showShortcutButton() {
        try {
            if (mContainer == null) {
                createShortcutButton(mParams);
                return;
            }

            if (mContainer.getVisibility() != View.VISIBLE) {
                GameRuntimeReportHelper.reportGameShortcutShow(mAppId, mActivity, true);
            }

            mContainer.setVisibility(View.VISIBLE);
            mShowTime = System.currentTimeMillis();
        } catch (Exception e) {
            LogUtils.logError(TAG, "showShortcutButton error", e);
            handleErrorResult(ERROR_CODE_SHOW_FAIL, "showShortcutButton failed!");
        }
    }

    private void hideShortcutButton() {
        if (mContainer == null) {
            return;
        }
        // INVISIBLE keeps the container and its layout space, so showShortcutButton can restore it
        // without rebuilding.
        mContainer.setVisibility(View.INVISIBLE);
    }

    /**
     * In offscreen-render mode the container is handed to the offscreen view. Otherwise its
     * children are removed and it is detached, and mContainer is cleared only when it had a
     * ViewGroup parent; after clearing, show or resize build a fresh one.
     */
    private void destoryShortcutButton() {
        if (mContainer == null) {
            return;
        }
        if (GameRuntime.getInstance().isOffscreenRenderMode() && GameRuntime.getInstance().getOfsView() != null) {
            GameRuntime.getInstance().getOfsView().onAttachView(mContainer);
        } else {
            mContainer.removeAllViews();
            ViewParent viewParent = mContainer.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(mContainer);
                mContainer = null;
            }
        }
    }

    /**
     * The field is copied to a local because this runs on the executor thread while offTap can
     * clear it on another thread, and the local cannot change between the null check and the
     * callback. The result looks like {"msg":"Update success","code":1}.
     */
    private void handleInstallResult(int code, String msgStr) {
        Request tapRequest = mTapRequest;
        if (tapRequest == null) {
            return;
        }

        JSONObject result = new JSONObject();
        try {
            result.put(PARAM_KEY_MSG, msgStr);
            result.put(PARAM_KEY_CODE, code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.logInfo(TAG, "handleInstallResult:" + result.toString());
        tapRequest.getCallback().callback(new Response(result));
    }

    /**
     * Same result shape as install results, sent to the onError listener; with no listener the
     * error is only dropped.
     */
    private void handleErrorResult(int code, String msgStr) {
        if (mOnErrorRequest == null) {
            return;
        }

        JSONObject result = new JSONObject();
        try {
            result.put(PARAM_KEY_MSG, msgStr);
            result.put(PARAM_KEY_CODE, code);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtils.logInfo(TAG, "handleErrorResult:" + result.toString());
        mOnErrorRequest.getCallback().callback(new Response(result));
    }

    /**
     * Reads the "shortcutBlacklist" array from GameConfig and needs an exact string match. A
     * missing or empty array means no package is blocked.
     */
    private boolean isInBlackList(Context context, String pkgName) {
        JSONArray array = GameConfig.getInstance().getJSONArray("shortcutBlacklist");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                if (pkgName.equals(array.optString(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Posts to the UI thread because it is called from the executor thread in installShortcut.
     */
    private void showFailureToast() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String text = mActivity.getString(R.string.features_game_shortcut_install_fail);
                    ToastUtils.makeToast(mActivity, text, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Produces e.g. {"channelInfo":"abc","keepLive":true,"applicationId":"x"}. JSONObject.put with
     * a null string value drops that key instead of writing null.
     */
    private String getSourceJson(String channelInfo, boolean keepLiveValue, String applicationId) {
        JSONObject object = new JSONObject();
        try {
            object.put("channelInfo", channelInfo);
            object.put("keepLive", keepLiveValue);
            object.put("applicationId", applicationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public String getName() {
        // The same name keys the ad container in createShortcutButton.
        return FEATURE_NAME;
    }

    /**
     * Plain holder filled by initParams and read by setLayoutStyle.
     */
    public class ShorcutParams {
        public String type;
        public String image;
        public JSONObject styleParam;
    }
}
