package com.vivo.hybrid.game.feature.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vivo.logging.LogUtils;

/**
 * Listens for the home button while started: a press closes the system dialogs with the reason
 * "homekey", a long press with "recentapps" or "assist".
 */
public class HomeListener {

    private static final String TAG = "HomeListener";

    public interface OnHomeBtnPressLitener {
        void onHomeBtnPress();

        void onHomeBtnLongPress();
    }

    private final Context mContext;
    private OnHomeBtnPressLitener mListener;
    private BroadcastReceiver mReceiver;

    public HomeListener(Context context) {
        mContext = context;
    }

    public void setOnHomeBtnPressListener(OnHomeBtnPressLitener listener) {
        mListener = listener;
    }

    public void start() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || mListener == null) {
                    return;
                }
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {
                    mListener.onHomeBtnPress();
                } else if ("recentapps".equals(reason) || "assist".equals(reason)) {
                    mListener.onHomeBtnLongPress();
                }
            }
        };
        try {
            mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            LogUtils.logError(TAG, "start failed", e);
            mReceiver = null;
        }
    }

    public void stop() {
        if (mReceiver == null) {
            return;
        }
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (Exception e) {
            LogUtils.logError(TAG, "stop failed", e);
        }
        mReceiver = null;
    }
}
