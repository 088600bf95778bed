/*
 * Turns incoming phone calls, alarm-clock broadcasts and audio-focus changes into one pair of
 * native notifications: interrupted and interruption-ended, both sent through JNI. The constructor
 * registers this receiver on the application context and adds an audio-focus listener, and
 * unregisterReceiver undoes both. mPhoneState holds the last seen call state, so only the
 * idle-to-ringing and back-to-idle transitions send a notification. mIsInterrupted records whether
 * an interruption is open, and every source shares it. While the game is in the background with no
 * call active, only alarm-end broadcasts are handled.
 */
package com.cocos.game.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.cocos.game.JNI;
import com.vivo.logging.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

import org.cocos2dx.lib.Cocos2dxAudioFocusManager;

public class CustomPhoneStateUtil extends BroadcastReceiver {
    private boolean mIsEnterBackground;
    private boolean mIsInterrupted;

    private int mPhoneState = TelephonyManager.CALL_STATE_IDLE;

    private AtomicBoolean mIsRegister = new AtomicBoolean(false);
    private Cocos2dxAudioFocusManager.Cocos2dxAudioFocusListener mListener;

    private static final String TAG = "PhoneStateListener";
    private static final String ALARM_ALERT_ACTION = "com.cn.google.AlertClock.ALARM_ALERT_begin";
    private static final String ALARM_DONE_ACTION = "com.cn.google.AlertClock.ALARM_ALERT_end";

    public CustomPhoneStateUtil(Activity activity) {
        registerReceiver(activity);
    }

    public void setIsEnterBackground(boolean isEnterBackground) {
        mIsEnterBackground = isEnterBackground;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final boolean isAlarmBegin = ALARM_ALERT_ACTION.equals(intent.getAction());
        final boolean isAlarmEnd = ALARM_DONE_ACTION.equals(intent.getAction());
        // In the background with the phone idle, every broadcast except alarm-end is dropped,
        // including a ringing call, so mPhoneState stays idle. Alarm-end still passes so that an
        // interruption opened in the foreground can be closed.
        if (mIsEnterBackground && !isAlarmEnd && mPhoneState == TelephonyManager.CALL_STATE_IDLE) {
            return;
        }
        if (isAlarmBegin) {
            LogUtils.logInfo(TAG, "onReceive: alarm alert");
            interrupted();
        } else if (isAlarmEnd && mIsInterrupted) {
            LogUtils.logInfo(TAG, "onReceive: alarm done");
            interruptedEnd();
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            // 外部通话监听
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only edges are reported. For example, idle then ringing sends interrupted, and the
            // state is stored. Ringing then off-hook matches neither branch. Off-hook then idle
            // sends interruptedEnd.
            if (mPhoneState == TelephonyManager.CALL_STATE_IDLE
                    && tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
                LogUtils.logInfo(TAG, "onReceive: phone ringing");
                interrupted();
            } else if (mPhoneState != TelephonyManager.CALL_STATE_IDLE
                    && tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                LogUtils.logInfo(TAG, "onReceive: phone no call");
                interruptedEnd();
            }
            // The new state is stored after the comparisons, so the next broadcast is compared
            // against this one.
            mPhoneState = tm.getCallState();
        }
    }

    private void registerReceiver(Activity activity) {
        LogUtils.logInfo(TAG, "registerBeginReceiver");
        if (activity == null)
            return;

        // The receiver is registered at most once per instance, and mIsRegister also tells
        // unregisterReceiver whether there is anything to unregister.
        if (mIsRegister.get())
            return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(ALARM_ALERT_ACTION);
        filter.addAction(ALARM_DONE_ACTION);
        // The receiver is registered on the application context, so it must be unregistered on
        // that same context, as unregisterReceiver does.
        activity.getApplicationContext().registerReceiver(this, filter);
        mIsRegister.set(true);

        // Losing and regaining audio focus feed the same interrupted/interruptedEnd pair as calls
        // and alarms, and update the same mIsInterrupted flag.
        mListener = new Cocos2dxAudioFocusManager.Cocos2dxAudioFocusListener() {
            @Override
            public void onAudioFocusChange(boolean isInterrupted) {
                LogUtils.logInfo(TAG,"onAudioFocusChange: is interrupted:" + isInterrupted);
                if (isInterrupted) {
                    interrupted();
                } else {
                    interruptedEnd();
                }
            }
        };
        Cocos2dxAudioFocusManager.addListener(mListener);
    }

    public void unregisterReceiver(Activity activity) {
        if (activity == null)
            return;
        try {
            // The listener is removed even when the receiver was never registered. Any exception
            // from either step, such as Android rejecting an unknown receiver, is only logged.
            Cocos2dxAudioFocusManager.removeListener(mListener);
            if (mIsRegister.get()) {
                mIsRegister.set(false);
                activity.getApplicationContext().unregisterReceiver(this);
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "unregisterReceiver failed!", e);
        }
    }

    private void interrupted() {
        mIsInterrupted = true;
        JNI.onAudioInterrupted();
    }

    private void interruptedEnd() {
        mIsInterrupted = false;
        JNI.onAudioInterruptedEnd();
    }

}
