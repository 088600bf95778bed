/*
 * Hosts a game inside an Android activity by building a FrameLayout around a GL surface view,
 * taken from GlPreManager when one is pre-built, sizing it for phone, pad or foldable screens,
 * starting Cocos native setup and handing the activity, view and app info to the GameRuntime
 * singleton. create() is the public entry point and sets the fields every later method reads.
 * Lifecycle, result, permission and script calls are forwarded to GameRuntime, while resume and
 * pause also drive the GL view and native renderer. mIsOnResume gates resuming, and mIsRestart,
 * set by a window resize, stops onGameRuntimeCreated from being called again.
 */
package com.vivo.hybrid.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nativelib.loader.NativeLibLoader;
import com.cocos.game.utils.GLTaskUtil;
import com.vivo.hybrid.game.config.GameConfig;
import com.vivo.hybrid.game.debug.DebugManager;
import com.vivo.hybrid.game.dialog.GameExceptionDialog;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.render.GameGLSurfaceView;
import com.vivo.hybrid.game.render.GameRender;
import com.vivo.hybrid.game.render.egl.GlPreManager;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.dialog.adapter.IGameCommonDialog;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.hapjs.common.net.UserAgentHelper;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.runtime.hapjs.runtime.CheckableAlertDialog;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.hybrid.game.runtime.brivirel.tm.WorkerThread;
import com.vivo.hybrid.game.utils.GameScreenUtils;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.hybrid.sdk.Hybrid;
import com.vivo.hybrid.sdk.Request;
import com.vivo.logging.LogUtils;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class GameRootView extends FrameLayout {
    private static final String TAG = "GameRootView";

    /**
     * Either built fresh or taken from GlPreManager; it stays null if setupView throws before
     * assigning it, which is why later methods check it.
     */
    private GameGLSurfaceView mGameGlSurfaceView;
    private ImageView mSnapshotImageView;
    /**
     * True from onActivityResume until onActivityPause; resumeIfHasFocus does nothing while it is
     * false.
     */
    private boolean mIsOnResume;
    private AppInfo mAppInfo;
    private String mAppId;
    private Activity mActivity;
    /**
     * Set to true when a window resize restarts the native renderer and never reset here, so from
     * then on onStartGameRender skips onGameRuntimeCreated.
     */
    private boolean mIsRestart = false;

    /**
     * One container per ad id; see getAdContainer for when an entry is reused or replaced.
     */
    private HashMap<String, FrameLayout> mAdContainerMap;
    private GameRender mGameRender;
    private String[] mEnvArr;
    private boolean mHasFocus;
    /**
     * True when the GL view and renderer came from GlPreManager instead of being built here.
     */
    private boolean mHasPreGl = false;

    static {
        // Runs once when the class is initialized: when the plugin context can be obtained, both
        // native libraries load through NativeLibLoader with it, otherwise (including when
        // getInstance or getContext throws) through System.loadLibrary.
        Context pluginContext = null;
        try {
            pluginContext = RuntimeApplicationDelegate.getInstance().getContext();
        } catch (Exception e) {
            LogUtils.logInfo(TAG,"plugin context is null and use System.loadLibrary");
        }

        if (pluginContext == null) {
            System.loadLibrary("magicsurface");
            System.loadLibrary("brotli");
        } else {
            NativeLibLoader.loadLibrary(pluginContext, "magicsurface");
            NativeLibLoader.loadLibrary(pluginContext, "brotli");
        }
    }

    /**
     * Read from the constructor's context and passed to Cocos2dxHelper.nativeSetContext in
     * initCocos.
     */
    private AssetManager mAssetManager;
    /**
     * Last exception dialog created; it is read and replaced only inside synchronized methods, so
     * at most one shows at a time.
     */
    private IGameCommonDialog mDialog;

    private GameRootView(Context context) {
        this(context, null);
    }

    private GameRootView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two private constructors chain here with null attributes and style 0.
     */
    protected GameRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mAdContainerMap = new HashMap<>();
        mAssetManager = context.getAssets();
    }

    /**
     * The activity is the view's context, which matters because onWindowResize and isDialogEnabled
     * cast getContext() to Activity.
     */
    public static GameRootView create(Activity activity, AppInfo appInfo,
              GameRuntimeListener gameRuntimeListener, LoadingProcessListener loadingProcessListener) {
        GameRootView gameRootView = new GameRootView(activity);
        gameRootView.onRootViewCreate(activity, appInfo, gameRuntimeListener, loadingProcessListener);
        return gameRootView;
    }

    /**
     * Order matters: the fields are set first because setupView reads mAppInfo and mAppId, and
     * setupView runs before GameRuntime.setup because setup receives mGameGlSurfaceView. Any
     * exception is logged and swallowed, so create() still returns a view that may be only partly
     * set up.
     */
    private void onRootViewCreate(Activity activity, AppInfo appInfo, GameRuntimeListener gameRuntimeListener,
                 LoadingProcessListener loadingProcessListener) {
        try {
            mActivity = activity;
            mAppId = appInfo.getPackage();
            mAppInfo = appInfo;

            setupView();
            initCocos();

            GameRuntime.getInstance().setup(activity, mGameGlSurfaceView, mAppInfo,
                    this, UserAgentHelper.getFullHttpUserAgent());
            GameRuntime.getInstance().setGameRuntimeListener(gameRuntimeListener);
            GameRuntime.getInstance().setLoadingProcessListener(loadingProcessListener);
        } catch (Exception e) {
            LogUtils.logError(TAG, "onRootViewCreate failed.", e);
        }

    }

    private void setupView() {

        SurfaceView surface = new SurfaceView(getContext());
        // A zero-sized SurfaceView is attached first, taking up no room in the layout.
        addView(surface,new ViewGroup.LayoutParams(0,0));
        // 尝试复用预化的 gl view
        if (GlPreManager.getInstance().getGlSurfaceView() == null || GlPreManager.getInstance().getGameRender() == null) {
            // If either pre-built piece is missing, both are built here, with the renderer taking
            // the app's declared device orientation.
            mGameGlSurfaceView = new GameGLSurfaceView(getContext());
            mGameRender = new GameRender(getContext(), mAppInfo.getDeviceOrientation());
            mGameGlSurfaceView.setGameRender(mGameRender);
        } else {
            mGameGlSurfaceView = GlPreManager.getInstance().getGlSurfaceView();
            mGameRender = GlPreManager.getInstance().getGameRender();
            mHasPreGl = true;
            // 预化的 gl view 已有父视图时，请求重新加载游戏（仅一次）
            if (mGameGlSurfaceView.getParent() != null) {
                LogUtils.logWtf(TAG, "mGameGlSurfaceView has parent...");
                // The MMKV flag limits this reload request to one; it stays true until a later
                // setupView gets past this point and the worker task below clears it. The activity
                // finishes before Hybrid.execute is called, and the callback ignores the result.
                if (!MMKVUtils.getDefaultMMKV().getBoolean("game_gl_surfaceView_reload", false)) {
                    Request request = new Request("reloadGame");
                    request.addParam("packageName", mAppId);
                    request.addParam("processId", android.os.Process.myPid());
                    request.addParam("needClearData", false);
                    MMKVUtils.getDefaultMMKV().putBoolean("game_gl_surfaceView_reload", true);
                    mActivity.finish();
                    Hybrid.execute(mActivity, request, new Hybrid.Callback() {
                        @Override
                        public void callback(int code, String msg) {
                        }
                    });
                }
                // Returning here skips attaching the view, so mGameGlSurfaceView is set but is not
                // a child of this layout and no debug view is added.
                return;
            }
        }
        setBackgroundColor(Color.TRANSPARENT);
        mGameGlSurfaceView.setPreserveEGLContextOnPause(true);
        // Building these layout params also pushes the render size into GameRuntime as a side
        // effect.
        addView(mGameGlSurfaceView, getSurfaceViewLayoutParams());

        DebugManager.getInstance().addDebugView(this, mGameRender);

        // Clearing the one-shot reload flag once the view is attached lets a later parent conflict
        // request a reload again.
        WorkerThread.runMMKV(new Runnable() {
            @Override
            public void run() {
                MMKVUtils.getDefaultMMKV().putBoolean("game_gl_surfaceView_reload", false);
            }
        });
    }

    /**
     * Besides returning params, this stores the render size through setScreenWidthHeight and sets
     * mIsFoldScreenLand and mIsFoldScreenCrop on GameRuntime. Width and height follow the game
     * orientation rather than the current screen: a 1080x2400 screen gives 2400x1080 when isLand()
     * is true and 1080x2400 otherwise.
     */
    public FrameLayout.LayoutParams getSurfaceViewLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // 根据方向取正确的宽高作为渲染宽高
        int physicalWidth = Math.min(GameScreenUtils.getRealScreenWidth(getContext()), GameScreenUtils.getRealScreenHeight(getContext()));
        int physicalHeight = Math.max(GameScreenUtils.getRealScreenWidth(getContext()), GameScreenUtils.getRealScreenHeight(getContext()));
        int width = GameRuntime.getInstance().isLand() ? physicalHeight : physicalWidth;
        int height = GameRuntime.getInstance().isLand() ? physicalWidth : physicalHeight;

        boolean isPad = GameScreenUtils.isVivoPad();
        boolean isFoldable = GameScreenUtils.isVivoFoldable();
        // 普通手机直接返回
        if (!isPad && !isFoldable) {
            GameRuntime.getInstance().setScreenWidthHeight(width, height);
            return params;
        }
        // 准备裁切
        if (GameScreenUtils.isDeviceFoldAndScreenAsPad(getContext())) {
            // In fold-as-pad mode the raw screen width and height replace the orientation-swapped
            // values.
            width = GameScreenUtils.getRealScreenWidth(getContext());
            height = GameScreenUtils.getRealScreenHeight(getContext());
        }
        // 根据游戏和配置决定是否裁切
        boolean isGameFoldable = GameScreenUtils.isGameFoldable(getContext(), mAppId);
        // Both config switches default to true when unset, and a game that GameScreenUtils reports
        // as foldable is never cropped.
        boolean isPadCrop = GameConfig.getInstance().getBoolean("enablePadUICrop", true)
                && isPad && !isGameFoldable;
        boolean isFoldableCrop = GameScreenUtils.isDeviceFoldAndScreenAsPad(getContext())
                && !isGameFoldable && GameConfig.getInstance().getBoolean("enableFoldableUICrop", true);
        LogUtils.logInfo(TAG, "getSurfaceViewLayoutParams screenOrientation :" + getContext().getResources().getConfiguration().orientation
                + " isLand:" + GameRuntime.getInstance().isLand());
        int cropWidth = 0;
        int cropHeight = 0;
        GameRuntime.getInstance().mIsFoldScreenLand = width > height;
        GameRuntime.getInstance().mIsFoldScreenCrop = false;
        // Landscape 2560x1600: cropHeight 2560*9/16 = 1440, margin (1600-1440)/2 = 80, so the view
        // is full width and 1600-80-80 = 1440 tall. Portrait 1600x2560: cropHeight 1440, margin
        // 80, width 1600-160 = 1440, full height. Integer division truncates.
        if (isPadCrop || isFoldableCrop) {// 按 16:9 裁切
            cropHeight = GameRuntime.getInstance().isLand() ? (width * 9 / 16) : (height * 9 / 16);
            int margin = GameRuntime.getInstance().isLand() ? ((height - cropHeight) / 2) : ((width - cropHeight) / 2);
            // A screen already narrower than 16:9 gives a negative margin, for example landscape
            // 2400x1080 gives (1080-1350)/2; clamping to 0 leaves that axis uncropped.
            if (margin < 0) {
                margin = 0;
            }
            // In landscape these two margins are subtracted from the height, not applied as
            // horizontal margins.
            int leftMargin = GameRuntime.getInstance().isLand() ? margin : 0;
            int rightMargin = GameRuntime.getInstance().isLand() ? margin : 0;
            cropWidth = GameRuntime.getInstance().isLand() ? width : (width - margin - margin);
            cropHeight = GameRuntime.getInstance().isLand() ? (height - leftMargin - rightMargin) : height;
            params.width = GameRuntime.getInstance().isLand() ? ViewGroup.LayoutParams.MATCH_PARENT : cropWidth;
            params.height = GameRuntime.getInstance().isLand() ? cropHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            GameRuntime.getInstance().mIsFoldScreenCrop = true;
        } else { // 不裁切，折叠屏特定状态下按原尺寸居中
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            cropWidth = width;
            cropHeight = height;
            GameRuntime.getInstance().mIsFoldScreenCrop = false;
            // Here cropWidth and cropHeight equal the full size, so the cross axis gets an exact
            // pixel size instead of MATCH_PARENT, while GameRuntime still marks the layout as
            // cropped.
            if (GameScreenUtils.isDeviceFoldAndScreenAsPadQuiet((Context) mActivity)) {
                params.width = GameRuntime.getInstance().isLand() ? ViewGroup.LayoutParams.MATCH_PARENT : cropWidth;
                params.height = GameRuntime.getInstance().isLand() ? cropHeight : ViewGroup.LayoutParams.MATCH_PARENT;
                GameRuntime.getInstance().mIsFoldScreenCrop = true;
            }
        }
        // Centering places the smaller view in the middle of the FrameLayout, leaving equal bars
        // on both sides.
        params.gravity = Gravity.CENTER;
        // onWindowResize reads this size back through getScreenWidth and getScreenHeight.
        GameRuntime.getInstance().setScreenWidthHeight(cropWidth, cropHeight);
        LogUtils.logWarning(TAG, "getSurfaceViewLayoutParams cropWidth:" + cropWidth + " cropHeight:" + cropHeight);
        return params;
    }

    /**
     * Context and asset manager are registered on the calling thread, while environment setup runs
     * on ExecutorThread, so it may still be running when onRootViewCreate goes on to
     * GameRuntime.setup.
     */
    private void initCocos() {
        final Context context = getContext();
        Cocos2dxHelper.nativeSetContext(context, mAssetManager);
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.initCocosEnvironment(context, mAppId, mAppInfo);
            }
        });
    }

    public String getAppId() {
        return mAppId;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        mHasFocus = hasWindowFocus;
        GameRuntime.getInstance().onWindowFocusChanged(hasWindowFocus);
    }

    public void onActivityStart() {
        GameRuntime.getInstance().onActivityStart();
    }

    /**
     * mIsOnResume must be set before resumeIfHasFocus, which returns early otherwise, and the GL
     * view resumes before GameRuntime hears of the resume.
     */
    public void onActivityResume() {
        LogUtils.logInfo(TAG, "onActivityResume...");
        mIsOnResume = true;
        GameRuntime.getInstance().setGameFrontRunning(true);
        resumeIfHasFocus();
        GameRuntime.getInstance().onActivityResume();
    }
    /**
     * 窗口大小变化，触发重绘
     */
    public void onWindowResize() {
        // The cast relies on the Activity context given by create.
        Activity activity = (Activity) getContext();
        if (mGameGlSurfaceView != null && activity != null
                && !activity.isDestroyed()  && !activity.isFinishing()) {
            // 非平板、非折叠屏设备
            if (!GameScreenUtils.isVivoPad() && !GameScreenUtils.isVivoFoldable()) {
                int physicalWidth = Math.min(GameScreenUtils.getRealScreenWidth(getContext()), GameScreenUtils.getRealScreenHeight(getContext()));
                int physicalHeight = Math.max(GameScreenUtils.getRealScreenWidth(getContext()), GameScreenUtils.getRealScreenHeight(getContext()));
                final int width = GameRuntime.getInstance().isLand() ? physicalHeight : physicalWidth;
                final int height = GameRuntime.getInstance().isLand() ? physicalWidth : physicalHeight;
                LogUtils.logInfo(TAG, "onWindowResize width:" + width + " height:" + height);
                GameRuntime.getInstance().runOnJsThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxRenderer.nativeOnSurfaceChanged(width, height);
                        Cocos2dxRenderer.nativeRestart(width, height);
                        mIsRestart = true;
                    }
                });
            } else {
                // On pads and foldables the layout is rebuilt first, which also stores the new
                // size, and the native calls then run on the calling thread with that stored size
                // at scale 1.0 after GameRender's mEnableSurfaceSize flag is turned off.
                mGameGlSurfaceView.setLayoutParams(getSurfaceViewLayoutParams());
                Cocos2dxRenderer.nativeRestart(GameRuntime.getInstance().getScreenWidth(), GameRuntime.getInstance().getScreenHeight());
                mIsRestart = true;
                mGameRender.mEnableSurfaceSize = false;
                Cocos2dxRenderer.nativeOnSurfaceSizeChange(GameRuntime.getInstance().getScreenWidth(), GameRuntime.getInstance().getScreenHeight(), 1.f, 1.f);
                adaptFreedomWindowChange();
            }

        }
    }

    /**
     * 自由窗口模式下，延迟按当前视图尺寸重新通知渲染器
     */
    public void adaptFreedomWindowChange() {
        // Only in multi-window mode: 500 ms later on the main thread, a JS-thread task passes the
        // GL view's width and height at that moment to the renderer, with a null GL argument.
        if (mActivity != null && GameScreenUtils.isInMultiWindowMode(mActivity)) {
            // 异步恢复原始分辨率
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GameRuntime.getInstance().runOnJsThread(new Runnable() {
                        @Override
                        public void run() {
                            mGameRender.onSurfaceChanged(null, mGameGlSurfaceView.getWidth(), mGameGlSurfaceView.getHeight());
                        }
                    });
                }
            }, 500);
        }
    }

    /**
     * Does nothing while the runtime state is false; after a resize restart it also skips
     * onGameRuntimeCreated, so that call is made only on a start with no restart.
     */
    public void onStartGameRender() {
        if (!GameRuntime.getInstance().getRuntimeState()) {
            return;
        }
        if (!mIsRestart) {
            GameRuntime.getInstance().onGameRuntimeCreated();
        }
    }

    public boolean isRestart() {
        return mIsRestart;
    }

    /**
     * Only mIsOnResume is checked, not mHasFocus; the native UI resume and GLTaskUtil resume run
     * even when the GL view is null.
     */
    private void resumeIfHasFocus() {
        if (!mIsOnResume) {
            return;
        }

        if (mGameGlSurfaceView != null) {
            GameRuntime.getInstance().adaptFoldScreen();
            mGameGlSurfaceView.onResume();
        }

        Cocos2dxRenderer.nativeOnUIResume();
        GLTaskUtil.getInstance().onResume();
    }

    /**
     * shouldBackRunning is read once and passed to the native pause; when it is true the GL view
     * is left running rather than paused. Clearing mIsOnResume makes a later resumeIfHasFocus do
     * nothing until onActivityResume runs again.
     */
    public void onActivityPause() {
        LogUtils.logInfo(TAG, "onActivityPause...");

        boolean isRunning = GameRuntime.getInstance().shouldBackRunning();
        if (isRunning) {
            LogUtils.logInfo(TAG, "onActivityPause shouldBackRunning...");
        }

        GLTaskUtil.getInstance().onPause();
        mIsOnResume = false;
        Cocos2dxRenderer.nativeOnUIPause(isRunning);
        if (!isRunning) {
            if (mGameGlSurfaceView != null) {
                mGameGlSurfaceView.onPause();
            }
        }

        GameRuntime.getInstance().onActivityPause();
    }

    /**
     * These methods hold no local state and pass each call straight to GameRuntime.
     */
    public void onActivityStop() {
        GameRuntime.getInstance().onActivityStop();
    }

    public void onActivityDestroy() {
        GameRuntime.getInstance().onActivityDestroy();
    }

    public void exitGame() {
        GameRuntime.getInstance().exitGame();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameRuntime.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public boolean onActivityBackPressed() {
        return GameRuntime.getInstance().onActivityBackPressed();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        GameRuntime.getInstance().onActivityRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void evaluateVoidJavascript(String script) {
        GameRuntime.getInstance().evaluateVoidJavascript(script, false);
    }

    public void executeJavascriptFunction(String funcName, String ... arguments) {
        GameRuntime.getInstance().executeJavascriptFunction(funcName, false, arguments);
    }

    public void addJavascriptInterface(Object object, String name) {
        GameRuntime.getInstance().addJavascriptInterface(object, name);
    }

    /**
     * Dialogs are shown only while the activity exists and is not finishing; the cast relies on
     * the Activity context.
     */
    private boolean isDialogEnabled() {
        Activity activity = (Activity)getContext();
        return activity != null && !activity.isFinishing();
    }

    /**
     * Shares the object lock with isExceptionDialogNotShowed, so two threads cannot both create a
     * dialog; while one is showing, a later code and message are dropped. AbstractGameOsBuilder
     * instances use their own show(), others show their underlying Dialog.
     */
    public synchronized void showExceptionDialog(int code, String msg, boolean isClose) {
       if (isExceptionDialogNotShowed()) {
            mDialog = createExceptionDialog(code, msg, isClose);
            if (mDialog instanceof AbstractGameOsBuilder) {
                ((AbstractGameOsBuilder)mDialog).show();
            } else {
                mDialog.getDialog().show();
            }
       }
   }

   /**
    * True when dialogs are enabled and no dialog was made, it has no underlying Dialog, or that
    * Dialog is not showing.
    */
   public synchronized boolean isExceptionDialogNotShowed() {
        return isDialogEnabled() && (mDialog == null ||
                (mDialog.getDialog() == null || !mDialog.getDialog().isShowing()));
   }
    /**
     * Outside debug mode a GameExceptionDialog is built on GameRuntime's activity; in debug mode a
     * CheckableAlertDialog titled with the app name is used, whose quit button finishes the
     * activity and whose continue button has no listener.
     */
    private IGameCommonDialog createExceptionDialog(int code, String msg, boolean isClose) {
       Context context = getContext();
        IGameCommonDialog exceptionDialog;
        if (!DebugManager.getInstance().isDebugMode()) {
            exceptionDialog = new GameExceptionDialog(GameRuntime.getInstance().getActivity(),
                    mAppInfo.getPackage(), code, msg, isClose);
        } else {
            CheckableAlertDialog alertDialog = new CheckableAlertDialog(context);
            alertDialog.setTitle(context.getString(R.string.dlg_page_error_title, mAppInfo.getName()));
            alertDialog.setMessage(msg);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    R.string.dlg_btn_quit, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity) context).finish();
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    R.string.dlg_btn_continue, (DialogInterface.OnClickListener) null);
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    // Making the message view clickable through LinkMovementMethod lets links in
                    // the error text be followed; findViewById can return null, hence the check.
                    TextView messageTxtView = (TextView) ((Dialog) dialog).getWindow().findViewById(R.id.message);
                    if (messageTxtView != null) {
                        messageTxtView.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }
            });
            exceptionDialog = alertDialog;
        }

       return exceptionDialog;
   }

    public GameGLSurfaceView getGameGlSurfaceView() {
        return mGameGlSurfaceView;
    }

    /**
     * An existing container is reused, emptied of its children, only while it is still attached;
     * otherwise a new one is added as the last child, drawing above the GL view, and replaces any
     * map entry for that id.
     */
    public FrameLayout getAdContainer(String adId) {
        FrameLayout adContainerLayout =  mAdContainerMap.get(adId);
        if (adContainerLayout != null && adContainerLayout.getParent() != null) {
            adContainerLayout.removeAllViews();
            return adContainerLayout;
        }
        adContainerLayout = new FrameLayout(mActivity);
        addView(adContainerLayout);
        mAdContainerMap.put(adId, adContainerLayout);
        return adContainerLayout;
    }
    /**
     * Registered with GameRuntime in onRootViewCreate; this class never calls these methods
     * itself.
     */
    public interface GameRuntimeListener {
        void onRuntimeCreated(boolean success);
        void onRuntimeDestoryed();
        void onRuntimeReady();
        void onBlackScreenFeedback();
        void onBlackScreenRecovery();
    }

    /**
     * Also handed to GameRuntime in onRootViewCreate, which receives progress reports through it.
     */
    public interface LoadingProcessListener {
        void onLoadingProcess(int process, boolean finish);
    }
}
