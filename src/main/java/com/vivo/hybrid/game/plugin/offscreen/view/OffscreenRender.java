/*
 * A GLRenderer that drives the Cocos native renderer for the offscreen view. It initialises the
 * natives once with the size given at construction, forwards surface resizes and paces frames to
 * GameRender.sAnimationInterval. When a snapshot is pending and the first frame has been shown, it
 * reads the frame back into a Bitmap for the SnapshotListener.
 */
package com.vivo.hybrid.game.plugin.offscreen.view;

import android.graphics.Bitmap;

import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.plugin.egl.GLRenderer;
import com.vivo.hybrid.game.render.GameRender;
import com.vivo.hybrid.game.utils.SingletonCounter;
import com.vivo.logging.LogUtils;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxRenderer;

public class OffscreenRender implements GLRenderer {
    /** 初始化完成标志 */
    private boolean initialized = false;

    /** 画布长宽 */
    private int width, height;
    /** 上一帧时间 */
    private long lastFrameNanos;

    /** 是否需要生成截图，截图后置为false */
    private boolean snapshotPending;
    /** 截屏监听 */
    private SnapshotListener snapshotListener;

    public OffscreenRender(int wide, int height) {
        this.width = wide;
        this.height = height;
    }

    /** 生命周期Created */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogUtils.logWarning("OffscreenRender", "----onSurfaceCreated---- height=" + height + "  width=" + width);
        // Prevents nativeInit from running again when the GL surface is recreated; the pacing
        // clock restarts either way.
        if (!initialized) {
            Cocos2dxRenderer.nativeInit(this.width, this.height, "");
            initialized = true;
        }
        lastFrameNanos = System.nanoTime();
    }

    /** 生命周期Changed */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Cocos2dxRenderer.nativeOnSurfaceChanged(width, height);
    }

    /** 生命周期Destroyed */
    @Override
    public void onSurfaceDestroyed() {
    }

    /** 绘制一帧回调 */
    @Override
    public boolean onDrawFrame(GL10 gl) {
        SingletonCounter.init();
        long recentFrameNanos = System.nanoTime(); // 当前时间戳
        // Both sides are in nanoseconds. For example, with an interval of 16,666,666 ns and
        // 10,000,000 ns elapsed, it sleeps 6 ms (integer division) before rendering.
        if (GameRender.sAnimationInterval > (recentFrameNanos - lastFrameNanos)) {
            try {
                Thread.sleep((GameRender.sAnimationInterval - (recentFrameNanos - lastFrameNanos)) / 1000000);
            } catch (Exception exception) {
            }
        }
        lastFrameNanos = System.nanoTime();
        Cocos2dxRenderer.nativeRender();

        if (null != snapshotListener && snapshotPending) {
            //首帧渲染完成后才截图
            if (GameRuntime.getInstance().isFirstFrameShow()) {
                // Cleared before capturing, so a capture that fails is not retried.
                snapshotPending = false;
                //截屏
                captureSnapshot(0, 0, width, height, gl);
            }
        }
        return true;
    }

    /** 根据当前帧生成快照 */
    private void captureSnapshot(int x, int y, int w, int h, GL10 gl) {
        int size = w * h;
        // A failure that throws an Exception is only logged, and no bitmap reaches the listener.
        try {
            int b[] = new int[size];
            int bt[] = new int[size];
            IntBuffer ib = IntBuffer.wrap(b);
            ((Buffer) ib).position(0);
            gl.glReadPixels(x, y, w, y + h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

            // 交换红蓝通道并上下翻转
            for (int i = 0, k = 0; i < h; i++, k++) {
                for (int j = 0; j < w; j++) {
                    int pix = b[i * w + j];
                    int pb = (pix >> 16) & 0xff;
                    int pr = (pix << 16) & 0xffff0000;
                    int swappedPix = (pix & 0xff00ff00) | pr | pb;
                    bt[(h - k - 1) * w + j] = swappedPix;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(bt, w, h, Bitmap.Config.RGB_565);
            if (null != snapshotListener){
                snapshotListener.onSnapshot(bitmap);
            }
        } catch (Exception e) {
            LogUtils.logWarning("OffscreenRender", "create snapshot error :" + e.getMessage());
        }
    }

    public interface SnapshotListener {
        /** 截屏监听回调 */
        void onSnapshot(Bitmap bitmap);
    }
}
