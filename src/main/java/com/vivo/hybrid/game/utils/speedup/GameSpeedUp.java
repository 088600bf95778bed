/*
 * Asks a system service to kill background apps so the game gets more memory, then tells a
 * listener the outcome once. startSpeedUp sends a service intent listing the packages to keep,
 * posts a 10-second timeout and registers a receiver for the completion broadcast. Whichever of
 * the receiver or the timeout runs first clears speedingUp and reports, and cancels or unregisters
 * the other. The singleton holds the context, listener and flag of one run at a time.
 */
package com.vivo.hybrid.game.utils.speedup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.game.runtime.brivirel.tm.CallbackRunnable;
import com.vivo.hybrid.game.runtime.brivirel.tm.MainThread;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class GameSpeedUp implements CallbackRunnable.Callback {

    private static final String TAG = "PhoneSpeedUp";

    private static final long SPEED_UP_TIMEOUT = 10000;

    private static GameSpeedUp sInstance;

    /**
     * Created in the constructor, so in practice one runnable exists, and that same object is
     * removed and reposted for each run.
     */
    private static Runnable speedUpTimeout;

    private boolean speedingUp;

    private SpeedUpListener listener;

    private Context context;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // 收到清理完成广播后解除注册，并通知监听者释放的内存大小
            try  {
                if (intent != null && "bbk.intent.action.KILL_ALL_APPS_DONE".equals(intent.getAction())){
                    // Unregistering before the state check means each registration handles at most
                    // one done broadcast, even one that arrives when no run is pending.
                    context.unregisterReceiver(this);
                    if(listener == null || !speedingUp) {
                        return;
                    }
                    // Cancelling the timeout here keeps callback from reporting the same run a
                    // second time.
                    MainThread.removeCallbacks(speedUpTimeout);
                    speedingUp = false;
                    // A missing extra defaults to 10, and anything of 10 or less is reported as 0:
                    // 8 becomes 0, while 250 is passed through.
                    long releaseSize = intent.getLongExtra("releaseRam", 10);
                    boolean has = intent.getBooleanExtra("HASTASKTOREMOVE", true);
                    if(releaseSize <= 10){
                        releaseSize = 0;
                    }
                    LogUtils.logWarning(TAG, "game speedUp receive releaseSize: " + releaseSize);
                    // When the service reports no task to remove, success is still reported but
                    // with 0 freed.
                    if(has) {
                        listener.onSpeedUpFinished(true, releaseSize);
                    } else {
                        listener.onSpeedUpFinished(true, 0);
                    }
                    listener = null;
                }
            }catch (Exception e){
                LogUtils.logWtf(TAG, "mReceiver has Exception!");
            }
        }
    };

    public static synchronized GameSpeedUp getInstance(){
        if (sInstance == null){
            sInstance = new GameSpeedUp();
        }
        return sInstance;
    }

    private GameSpeedUp(){
        speedUpTimeout = new CallbackRunnable(this);
    }

    // 扩展清理超时回调
    @Override
    public void callback() {
        try {
            // Acts only while a run is pending; the receiver path clears speedingUp first, so a
            // late timeout does nothing.
            if(speedingUp && context != null) {
                speedingUp = false;
                context.unregisterReceiver(receiver);
                if (listener != null) {
                    listener.onSpeedUpFinished(true, 0);
                }
            }
            speedingUp = false;
        }catch (Exception e) {
            LogUtils.logError(TAG, "callback failed", e);
        }
    }

    public void startSpeedUp(Context context, Set<String> reservePkgs, SpeedUpListener listener){
        // A busy or unsupported call returns without invoking the listener at all, unlike a null
        // context below.
        if (speedingUp || !isSupported()){
            return;
        }
        if(context == null) {
            if (listener != null) {
                listener.onSpeedUpFinished(false, 0);
            }
            return;
        }
        this.context = context;
        speedingUp = true;
        this.listener = listener;
        Intent mIntent = new Intent();
        mIntent.setAction("com.android.KILL_BG_APPS_SERVICE");
        mIntent.setPackage( "com.vivo.upslide");
        mIntent.putExtra("PKGNAME", context.getPackageName());
        mIntent.putExtra("INCLUDEWHITE", false);

        // 构建一个保留包名集合
        if(reservePkgs == null) {
            reservePkgs = new HashSet<>();
        }
        // 添加当前应用
        reservePkgs.add(context.getPackageName());
        mIntent.putStringArrayListExtra("reserve_pkgs", new ArrayList<>(reservePkgs));

        try {
            LogUtils.logWarning(TAG, "game speedUp...");
            context.startService(mIntent);
            // Removing before posting leaves exactly one pending timeout for this run.
            MainThread.removeCallbacks(speedUpTimeout);
            MainThread.postDelayed(speedUpTimeout, SPEED_UP_TIMEOUT);
            // The receiver is registered only after startService succeeds, so if that throws there
            // is nothing to unregister and the catch only cancels the timeout.
            registerReceiver(context);
        }catch (Exception ex){
            LogUtils.logWtf(TAG, "speedUp exception:" + ex.getMessage());
            MainThread.removeCallbacks(speedUpTimeout);
            speedingUp = false;
            if(listener != null){
                listener.onSpeedUpFinished(false, 0);
            }
        }
    }

    private void registerReceiver(Context context){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bbk.intent.action.KILL_ALL_APPS_DONE");
        context.registerReceiver(receiver, intentFilter);
    }

    public boolean isSupported(){
        boolean supported = false;
        try {
            // Needs a device name match, an OS version above 3 and API 23 or later; any exception
            // while reading these counts as unsupported.
            if (SystemPropertiesUtils.getDeviceName().contains("vivo")
                    && SystemPropertiesUtils.getOsVersion() > 3
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                supported = true;
            }
        }catch (Exception ex){
            supported = false;
            LogUtils.logWtf(TAG, "isSupported failed!");
        }
        return supported;
    }

    public interface SpeedUpListener{
        void onSpeedUpFinished(boolean suc, long memSize);
    }
}
