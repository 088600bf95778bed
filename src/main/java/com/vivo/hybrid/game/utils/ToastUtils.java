package com.vivo.hybrid.game.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.logging.LogUtils;

import java.lang.reflect.Field;

/**
 * Toast 安全封装工具类
 *
 * <p>主要解决 Android 8.0 以下版本中 Toast 内部消息处理可能抛出异常的问题，
 * 提供统一、安全的 Toast 调用入口，避免因系统异常导致应用崩溃。</p>
 *
 * 功能特点：
 * <ul>
 *     <li>支持新版（>= 8.0）和旧版（< 8.0）的兼容处理</li>
 *     <li>使用反射 Hook Toast 内部 Handler，捕获异常防止崩溃</li>
 *     <li>使用 {@link MainThread} 保证在主线程安全执行 UI 操作</li>
 *     <li>提供简化的创建方法，支持字符串、资源与版本化资源</li>
 * </ul>
 */
public final class ToastUtils {

    /**
     * 创建 Toast 封装对象
     *
     * @param context  上下文环境
     * @param msg      显示的文本内容
     * @param duration Toast 显示时长，{@link Toast#LENGTH_SHORT} 或 {@link Toast#LENGTH_LONG}
     * @return {@link ToastWrapper} 安全封装的 Toast 实例
     */
    public static ToastWrapper makeToast(Context context, CharSequence msg, int duration) {
        return new ToastWrapper(context, msg, duration);
    }

    /**
     * 创建 Toast 封装对象（使用资源ID）
     *
     * @param context  上下文环境
     * @param msgResid 字符串资源ID
     * @param duration Toast 显示时长
     * @return {@link ToastWrapper} 安全封装的 Toast 实例
     */
    public static ToastWrapper makeToast(Context context, int msgResid, int duration) {
        return new ToastWrapper(context, msgResid, duration);
    }

    /**
     * 创建 Toast（根据字体等级选择不同资源）
     *
     * <p>当字体等级大于等于 6 时，使用 largeResId，
     * 否则使用 smallResId。</p>
     *
     * @param context     上下文环境
     * @param smallResId  普通字体资源ID
     * @param largeResId  大号字体资源ID
     * @param duration    Toast 显示时长
     * @return {@link ToastWrapper} 安全封装的 Toast 实例
     */
    public static ToastWrapper makeVersionedToast(Context context, int smallResId, int largeResId, int duration) {
        int fontLevel = FontSizeUtils.getFontLevel(context);
        int resId = fontLevel >= 6 ? largeResId : smallResId;
        return new ToastWrapper(context, resId, duration);
    }

    /**
     * Toast 封装类
     *
     * <p>封装 {@link Toast}，并提供更安全的显示与取消逻辑。
     * 同时在旧版本中通过反射 Hook Toast 内部的消息处理器，
     * 防止系统在处理通知时抛出异常导致崩溃。</p>
     */
    public static final class ToastWrapper {
        // 当前显示的 Toast 对象
        Toast toast = null;

        // 上下文对象，用于生成 Toast
        private Context context;

        // 资源ID及文本内容
        private int resId = -1;
        private CharSequence text;

        // Toast 显示时长
        private int duration;

        // 标记是否已安装 Hook
        boolean hookInstalled;

        /**
         * 构造方法（基于字符串文本）
         *
         * @param context  上下文
         * @param text     文本内容
         * @param duration Toast 显示时长
         */
        public ToastWrapper(Context context, CharSequence text, final int duration) {
            this.context = context;
            this.text = text;
            this.duration = duration;
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                    }
                    toast = Toast.makeText(context, text, duration);
                }
            });
        }

        /**
         * 构造方法（基于资源ID）
         *
         * @param context  上下文
         * @param resid    字符串资源ID
         * @param duration Toast 显示时长
         */
        public ToastWrapper(Context context, final int resid, final int duration) {
            this.context = context;
            this.resId = resid;
            this.duration = duration;
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (activity.isDestroyed() || activity.isFinishing()) {
                            return;
                        }
                    }
                    toast = Toast.makeText(context, resid, duration);
                }
            });
        }

        /**
         * 显示 Toast
         *
         * <p>如果尚未创建 Toast，则先根据构造参数创建。
         * 显示前会 Hook 内部 Handler 以兼容旧版本系统。</p>
         */
        public void show() {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        if (context != null && !TextUtils.isEmpty(text)) {
                            toast = Toast.makeText(context, text, duration);
                        } else if (context != null && resId != 0 && resId != -1) {
                            toast = Toast.makeText(context, resId, duration);
                        } else {
                            return;
                        }
                    }
                    hookHandler(toast);
                    try {
                        if (toast != null) {
                            toast.show();
                        }
                    } catch (Exception e) {
                        LogUtils.logError("ToastUtils", "show error ", e);
                    }
                }
            });
        }

        /**
         * 取消 Toast 显示
         */
        public void cancel() {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.cancel();
                    }
                }
            });
        }

        /**
         * 设置 Toast 显示时长
         *
         * @param duration 时长常量，{@link Toast#LENGTH_SHORT} 或 {@link Toast#LENGTH_LONG}
         */
        public void setDuration(final int duration) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.setDuration(duration);
                    }
                }
            });
        }

        /**
         * 设置 Toast 显示内容
         *
         * @param text 要显示的文本
         */
        public void setText(final String text) {
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (toast != null) {
                        toast.setText(text);
                    }
                }
            });
        }

        /**
         * 获取 Toast 的 View 对象
         *
         * @return 当前 Toast 的 View，未创建时返回 null
         */
        public View getView() {
            return toast != null ? toast.getView() : null;
        }

        /**
         * Hook Toast 内部 Handler，防止系统通知异常导致崩溃（仅针对 Android SDK < 26 版本）
         *
         * @param toast 要 Hook 的 Toast 实例
         */
        private void hookHandler(Toast toast) {
            if (toast == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O || hookInstalled) {
                return;
            }

            try {
                // 获取 Toast 内部的 mTN 对象
                Field sField_TN = Toast.class.getDeclaredField("mTN");
                sField_TN.setAccessible(true);
                // 获取 mTN 对象的内部 mHandler 字段
                Field sField_TN_Handler = sField_TN.getType().getDeclaredField("mHandler");
                sField_TN_Handler.setAccessible(true);

                // 拿到 mTN 实例和原始 mHandler
                Object tn = sField_TN.get(toast);
                Handler originHandler = (Handler) sField_TN_Handler.get(tn);

                // 用自定义包装的安全 Handler 替换原始 Handler
                sField_TN_Handler.set(tn, new SafeHandlerWrapper(originHandler));
            } catch (Exception e) {
                LogUtils.logError("ToastUtils", "hookHandler error ", e);
            } finally {
                // 无论成功与否，都只执行一次 Hook
                hookInstalled = true;
            }
        }
    }

    /**
     * 安全的 Handler 封装类
     *
     * <p>用于替换系统 Toast 内部的 Handler，
     * 在 {@link #dispatchMessage(Message)} 中捕获潜在异常，避免崩溃。</p>
     */
    static class SafeHandlerWrapper extends Handler {
        private Handler target;

        public SafeHandlerWrapper(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                target.dispatchMessage(msg);
            } catch (Exception e) {
                LogUtils.logError("ToastUtils", "SafelyHandlerWrapper dispatchMessage error ", e);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }
}
