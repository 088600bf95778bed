/*
 * Keeps at most one game dialog tracked as showing. Callers ask canShowDialog before showing,
 * which either claims the current slot or queues the dialog by tag in arrival order. Dismissals
 * are reported through dismissDialogEvent, which clears the slot and, half a second later on the
 * main looper, calls showNextDialog to show the oldest queued dialog. The login status is sampled
 * as a baseline; when a Login-tagged dialog closes with that status changed, queued
 * Realname-tagged dialogs are dropped. Separately, red-packet tasks are held back while an
 * authorization dialog is marked and are posted once the mark is cleared.
 */
package com.vivo.hybrid.game.runtime.dialog.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.hybrid.game.feature.account.GameAccountManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.dialog.adapter.IGameCommonDialog;
import com.vivo.hybrid.game.runtime.dialog.os.builder.AbstractGameOsBuilder;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.logging.LogUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 游戏Dialog管理类,只允许一个Dialog显示,红包弹窗需等待授权弹窗结束后再显示
 */
public class DialogOnlyManager {

    private static final String TAG = "DialogOnlyManager";
    /**
     * True between markAuthDialog and clearAuthDialogMark; while it is true, showRedPacketDialog
     * parks its task instead of posting it.
     */
    private AtomicBoolean mAuthDialog = new AtomicBoolean(false);  // 授权弹窗标记
    /**
     * Holds only one parked red-packet task, so a second call made while the mark is set replaces
     * the first.
     */
    private Runnable mDelayRunnable = null;  // 延时任务
    /**
     * Bound to the main looper, so the delayed showNextDialog always runs on the UI thread
     * whatever thread reported the dismissal.
     */
    private Handler mDialogHander =  new Handler(Looper.getMainLooper());
    /**
     * Waiting dialogs keyed by tag. Insertion order lets showNextDialog take the oldest first.
     * Putting an existing tag again replaces the dialog but keeps its original position.
     */
    private Map<String, IGameCommonDialog> mDialogs = new LinkedHashMap<>();
    private IGameCommonDialog mCurrentDialog; //当前显示的Dialog
    /**
     * Login state at the time the baseline was last taken, compared with the live state after a
     * Login dialog closes.
     */
    private boolean mLastLoginStatus; //上一次登录的状态
    private Activity mActivity;

    private DialogOnlyManager() {
        mActivity = GameRuntime.getInstance().getActivity();
        if (mActivity != null) {
            mLastLoginStatus = GameAccountManager.checkLogin(mActivity);
        }
    }

    public static synchronized DialogOnlyManager getInstance() {
        return  Holder.instance;
    }

    /**
     * Class initialisation of the holder creates the single instance on the first getInstance
     * call, reading the runtime activity and login state at that moment.
     */
    private static class Holder {
        private static final DialogOnlyManager instance = new DialogOnlyManager();
    }

    /**
     * 授权弹窗弹出时的标记
     */
    public void markAuthDialog() {
        mAuthDialog.set(true);
    }

    /**
     * 标记为授权弹窗结束,有红包弹窗,则处理红包弹窗显示
     */
    public void clearAuthDialogMark() {
        // compareAndSet lets only the call that actually flips the mark from true to false release
        // the parked task, so repeated clears post it at most once.
        if (mAuthDialog.compareAndSet(true, false)) {
            if (mDelayRunnable != null) {
                MainThread.post(mDelayRunnable);
                mDelayRunnable = null;
            }
        }
    }

    /**
     * 显示红包弹窗
     * @param delayTask 待显示的红包弹窗
     */
    public void showRedPacketDialog(Runnable delayTask) {
        // With no authorization dialog marked, the task is posted at once; otherwise it waits for
        // clearAuthDialogMark.
        if (!mAuthDialog.get()) {
            MainThread.post(delayTask);
        } else {
            mDelayRunnable = delayTask;
        }
    }

    /**
     * 判断Dialog是否可以显示,不能显示时存储该Dialog待之后显示
     * @param dialog 待显示的Dialog
     * @return true 当前Dialog可以显示
     */
    public boolean canShowDialog(IGameCommonDialog dialog) {
        if (dialog == null) {
            return false;
        }
        LogUtils.logInfo(TAG, "canShowDialog dialog:" + dialog.getDialogTag());
        // The activity is fetched again, since the runtime activity can be recreated. The login
        // baseline is taken only while no dialog is showing, so a Login dialog keeps its own.
        mActivity = GameRuntime.getInstance().getActivity();
        if (mActivity != null && (mCurrentDialog == null || mCurrentDialog.getDialog() == null
                || !mCurrentDialog.getDialog().isShowing())) {
            mLastLoginStatus = GameAccountManager.checkLogin(mActivity);
        }
        // A current dialog that has a window but is not showing is replaced, and the caller may
        // show. One that is showing makes the caller wait: the same instance or the same tag is
        // refused without queueing, and any other dialog is queued.
        if (mCurrentDialog != null && mCurrentDialog.getDialog() != null) {
            if (!mCurrentDialog.getDialog().isShowing()) {
                //当前无显示Dialog
                mCurrentDialog = dialog;
                return true;
            }
            // The same instance asking again while it is on screen is refused and not queued, so
            // it is never shown twice.
            if (mCurrentDialog == dialog) {
                return false;
            }
            // Two dialogs with one tag never stack or queue behind each other.
            if (TextUtils.equals(mCurrentDialog.getDialogTag(), dialog.getDialogTag())) {
                return false;
            }
            LogUtils.logInfo(TAG, "put dialog:" + dialog.getDialogTag());
            //存储当前Dialog,待显示
            mDialogs.put(dialog.getDialogTag(), dialog);
            return false;
        }
        // Reached when there is no current dialog or its getDialog() is null, so the caller takes
        // the slot.
        mCurrentDialog = dialog;
        return true;
    }

    /**
     * Dialog的消失事件,当前Dialog消失后延时显示下一个存储的Dialog
     * @param dialog 消失的Dialog
     */
    public void dismissDialogEvent(IGameCommonDialog dialog) {
        if (dialog == null) {
            return;
        }
        String disTag = dialog.getDialogTag();
        LogUtils.logInfo(TAG, "dismissDialogEvent dialog:" + disTag);
        // Dismissing a dialog that is not current only drops its queued entry, matched by tag.
        if (mCurrentDialog != dialog) {
            //非当前显示的Dialog,从待显示列表中移除
            mDialogs.remove(disTag);
            return;
        }
        // The slot is cleared before scheduling, so canShowDialog calls made during the 500 ms
        // wait can claim it directly.
        mCurrentDialog = null;
        mActivity = GameRuntime.getInstance().getActivity();
        // Tags are matched by substring, so any tag containing "Login" counts as a login dialog
        // and any tag containing "Realname" as a real-name dialog.
        if (mActivity != null && disTag.contains("Login")) {
            boolean curLogin = GameAccountManager.checkLogin(mActivity);
            // Example: the baseline is false, the login dialog closes and checkLogin now returns
            // true, so every queued key containing "Realname" is removed before the next dialog is
            // chosen.
            if (mLastLoginStatus != curLogin && !mDialogs.isEmpty()) {
                Iterator<String> iterator = mDialogs.keySet().iterator();
                while (iterator.hasNext()) {
                    String curTag = iterator.next();
                    if (!TextUtils.isEmpty(curTag) && curTag.contains("Realname")) {
                        //登录状态改变,如果列表存在实名弹窗,则移除
                        iterator.remove();
                    }
                }
            }
        }
        // disTag is captured for the delayed task. showNextDialog repeats the login comparison
        // itself when fromLogin is true.
        mDialogHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextDialog(disTag.contains("Login"));
            }
        }, 500);
    }

    /**
     * 显示下一个Dialog
     * @param fromLogin 是否由登录弹窗消失触发
     */
    public void showNextDialog(boolean fromLogin) {
        // Returns early if another dialog was shown through canShowDialog during the delay.
        if (mCurrentDialog != null && mCurrentDialog.getDialog() != null && mCurrentDialog.getDialog().isShowing()) {
            //当前已存在正常显示的Dialog
            return;
        }
        LogUtils.logInfo(TAG, "showNextDialog dialog...");
        if (mDialogs.isEmpty()) {
            return;
        }
        mActivity = GameRuntime.getInstance().getActivity();
        if (mActivity != null && fromLogin) {
            boolean curLogin = GameAccountManager.checkLogin(mActivity);
            if (mLastLoginStatus != curLogin) {
                //登录状态改变,如果列表存在实名弹窗,则移除
                Iterator<String> iterator = mDialogs.keySet().iterator();
                while (iterator.hasNext()) {
                    String curTag = iterator.next();
                    if (!TextUtils.isEmpty(curTag) && curTag.contains("Realname")) {
                        iterator.remove();
                        LogUtils.logInfo(TAG, "remove Realname dialog, tag：" + curTag);
                    }
                }
            }
        }
        // Only the first queued entry is shown and removed; the rest wait for the next dismissal.
        // mCurrentDialog is not assigned here.
        Iterator<String> iterator = mDialogs.keySet().iterator();
        if (iterator.hasNext()) {
            //显示并移除列表中第一个Dialog
            IGameCommonDialog dialog = mDialogs.remove(iterator.next());
            // Builder-based dialogs are shown through the builder's own show; all others through
            // their Dialog.
            if (dialog != null && dialog instanceof AbstractGameOsBuilder) {
                //OS风格弹窗通过Builder显示
                ((AbstractGameOsBuilder) dialog).show();
            } else {
                dialog.getDialog().show();
            }
            LogUtils.logInfo(TAG, "showNextDialog dialog:" + dialog.getDialogTag());
        }
    }
}
