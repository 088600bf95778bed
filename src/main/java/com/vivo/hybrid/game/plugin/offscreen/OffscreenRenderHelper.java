/*
 * Connects a host's window and activity lifecycle to an offscreen Cocos game. The host hands in a
 * Surface, and the helper builds an OffscreenGLTextureView with an OffscreenRender. It then
 * forwards texture, focus, pause/resume, touch and exit events to that view, to the Cocos renderer
 * natives and to GameRuntime. The renderer is installed only when the view exists and
 * nativeSetContext has succeeded, so attachSurface and initNativeEnvironment may run in either
 * order. Errors and snapshots go back to the host through the one OffscreenListeners.Listener
 * given at construction.
 */
package com.vivo.hybrid.game.plugin.offscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.Surface;

import com.nativelib.loader.NativeLibLoader;
import com.vivo.hybrid.common.util.SafePathChecker;
import com.vivo.hybrid.game.jsruntime.ErrorCallback;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.JsThreadExecutor;
import com.vivo.hybrid.game.plugin.offscreen.view.OffscreenGLTextureView;
import com.vivo.hybrid.game.plugin.offscreen.view.OffscreenRender;
import com.vivo.hybrid.game.runtime.RuntimeApplicationDelegate;
import com.vivo.hybrid.game.runtime.hapjs.common.net.UserAgentHelper;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.ProcessUtils;
import com.vivo.hybrid.game.runtime.hapjs.model.AppInfo;
import com.vivo.hybrid.game.utils.GameAliveManager;
import com.vivo.logging.LogUtils;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

/**
 * 离屏模式下渲染控制类。
 * 方法&功能是上层(宿主程序)对渲染窗口生命周期的转发
 */
public class OffscreenRenderHelper implements JsThreadExecutor,
        ErrorCallback, OffscreenRender.SnapshotListener {
    private Activity activity;
    private AssetManager assets;
    private OffscreenGLTextureView textureView;
    private OffscreenRender offscreenRender;
    private OffscreenListeners.Listener snapshotListener;
    /**
     * Set only by initNativeEnvironment; applyRenderer will not install the renderer while this is
     * false.
     */
    private boolean nativeContextReady = false;
    private String pageUrl = "";
    private String packagePath;

    /**
     * Focus and resume state are tracked separately; resumeIfReady resumes rendering only when
     * both are true.
     */
    private boolean windowFocused;
    private boolean resumed;

    static {
        //加载libmagicsurface.so库，
        Context context = null;
        // Loads the library through NativeLibLoader with the application context when one is
        // available; if getting that context throws or returns null, it falls back to
        // System.loadLibrary.
        try {
            context = RuntimeApplicationDelegate.getInstance().getContext();
        } catch (Exception e) {
            LogUtils.logInfo("OffscreenRenderHelper", "plugin context is null and use System.loadLibrary");
        }
        if (context == null) {
            System.loadLibrary("magicsurface");
        } else {
            NativeLibLoader.loadLibrary(context, "magicsurface");
        }
    }

    OffscreenRenderHelper(Activity activity, String packagePath, String gameId, OffscreenListeners.Listener snapshotListener) {
        this.activity = activity;
        this.assets = activity.getAssets();
        this.packagePath = packagePath;
        this.snapshotListener = snapshotListener;
        this.nativeContextReady = false;
    }

    /**
     * 创建离屏渲染视图，已存在时只更新Surface
     */
    public void attachSurface(Surface surface, int width, int height) {
        // The first attach creates the view and the renderer. The renderer goes live here only if
        // the native context is already ready; otherwise initNativeEnvironment installs it later.
        if (textureView == null) {
            textureView = new OffscreenGLTextureView(surface, activity);
            offscreenRender = new OffscreenRender(width, height);
            applyRenderer();
            SafePathChecker.enable();
        } else {
            // Any later attach keeps the existing view and renderer, only swaps the Surface, and
            // tells the host the runtime should refresh.
            textureView.setSurface(surface);
            if (null != snapshotListener) {
                snapshotListener.onRuntimeRefresh();
            }
        }
    }

    public void onTextureAvailable(int width, int height) {
        if (textureView != null) {
            // The view draws into the Surface it was given, so no SurfaceTexture is passed on.
            textureView.onSurfaceTextureAvailable(null, width, height);
        }
    }

    public void onTextureSizeChanged(int width, int height) {
        if (textureView != null) {
            textureView.onSurfaceTextureSizeChanged(null, width, height);
        }
    }

    public boolean onTextureDestroyed() {
        if (textureView != null) {
            return textureView.onSurfaceTextureDestroyed(null);
        }
        // Reports true when no view was ever created.
        return true;
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        this.windowFocused = hasFocus;
        // Gaining focus while already resumed resumes rendering here. Losing focus alone does not
        // pause; only onActivityPause does.
        resumeIfReady();
        GameRuntime.getInstance().onWindowFocusChanged(hasFocus);
    }

    /** activity生命周期dispatchActivityStart */
    public void onActivityStart() {
        GameRuntime.getInstance().onActivityStart();
    }

    /**
     * 获得焦点且已resume时，调用textureView.onResume()和Cocos2dxRenderer.nativeOnUIResume()
     */
    public void onActivityResume() {
        // Example: if resume arrives before focus, resumeIfReady does nothing; the later
        // onWindowFocusChanged(true) finds both flags set and resumes.
        resumed = true;
        resumeIfReady();
        GameRuntime.getInstance().onActivityResume();
    }

    /**
     * 分别对应于textureView.onPause(),Cocos2dxRenderer.nativeOnUIPause(false);
     */
    public void onActivityPause() {
        resumed = false;
        if (textureView != null) {
            textureView.onPause();
        }
        // Pausing happens whatever the focus state, unlike resuming.
        Cocos2dxRenderer.nativeOnUIPause(false);
        GameRuntime.getInstance().onActivityPause();
    }

    /** 分别对应于textureView.onResume(),Cocos2dxRenderer.nativeOnUIResume();  */
    private void resumeIfReady() {
        if (windowFocused && resumed) {
            if (textureView != null) {
                textureView.onResume();
            }
            Cocos2dxRenderer.nativeOnUIResume();
        }
    }

    public void onActivityStop() {
        GameRuntime.getInstance().onActivityStop();
    }

    public void onActivityDestroy() {
        GameRuntime.getInstance().onActivityDestroy();
    }

    public void exitGame() {
        GameRuntime.getInstance().exitGame();
        // Tells GameAliveManager the game stopped, with the runtime's appId and this process's id
        // and name.
        reportProcessState();
    }

    /**
     * 分发触屏事件
     */
    public void dispatchTouchEvent(MotionEvent event) {
        if (null != textureView) {
            textureView.onTouchEvent(event);
        }
    }

    /**
     * 开始游戏
     */
    void startGame(AppInfo appInfo) {
        GameRuntime.getInstance().setOffscreenRenderMode(true);
        // The helper is passed in two argument positions because it implements both
        // JsThreadExecutor and ErrorCallback; the host listener is then registered for runtime
        // events.
        GameRuntime.getInstance().setup(activity, this, packagePath, appInfo, this, UserAgentHelper.getFullHttpUserAgent());
        GameRuntime.getInstance().setGameRuntimeListener(snapshotListener);
    }

    /**
     * 初始化与native的环境
     */
    void initNativeEnvironment(AppInfo appInfo) {
        // On failure, onPackageFailed is reported and both the Cocos setup and the renderer
        // installation are skipped, so nothing is rendered.
        nativeContextReady = Cocos2dxHelper.nativeSetContext(activity, assets);
        //设置失败时回调错误并返回
        if (!nativeContextReady) {
            if (null != snapshotListener) {
                snapshotListener.onPackageFailed(-101, -101);
            }
            LogUtils.logWtf("OffscreenRenderHelper", "nativeSetContext xxx failed");
            return;
        }
        // Reached only after nativeSetContext succeeds. It then installs the renderer if
        // attachSurface has already created the view.
        Cocos2dxHelper.initCocosEnvironment(activity, packagePath, appInfo);
        applyRenderer();
    }

    /**
     * 设置渲染器
     */
    private void applyRenderer() {
        // All three conditions must hold, and whichever of attachSurface or initNativeEnvironment
        // runs last completes them.
        if (nativeContextReady && textureView != null && offscreenRender != null) {
            textureView.setGameRender(offscreenRender);
        }
    }

    /**
     * 在GL线程中执行队列里的任务
     */
    @Override
    public void runOnJsThread(Runnable runnable, boolean isJSEngineThread) {
        // Runnables posted before attachSurface are dropped, because there is no view to queue
        // them on.
        if (textureView != null) {
            textureView.queueEvent(runnable);
        }
    }

    /**
     * 错误消息回调
     */
    @Override
    public void onError(Exception e) {
        if (null != snapshotListener) {
            snapshotListener.onError(e);
        }
    }

    private void reportProcessState() {
        GameAliveManager.notifyGameStop(activity, GameRuntime.getInstance().getAppId(),
                ProcessUtils.getProcessId(), ProcessUtils.getCurrentProcessName());
    }

    @Override
    public void onSnapshot(Bitmap bitmap) {
        if (snapshotListener != null) {
            snapshotListener.onSnapshot(bitmap);
        }
    }
}
