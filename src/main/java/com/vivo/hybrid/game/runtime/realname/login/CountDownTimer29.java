package com.vivo.hybrid.game.runtime.realname.login;

import android.os.CountDownTimer;

/**
 * The count-down the login dialogs show while a verification code may not be requested again:
 * onTick every interval until the time is up, then onFinish, on the thread that started it.
 */
public abstract class CountDownTimer29 extends CountDownTimer {

    public CountDownTimer29(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
