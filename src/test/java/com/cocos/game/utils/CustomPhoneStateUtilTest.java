package com.cocos.game.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A ringing phone or an alarm interrupts the game's audio (the receiver the game's runtime
 * registers) and only the call's end or the alarm's resumes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomPhoneStateUtilTest {

    private static boolean interrupted(CustomPhoneStateUtil util) throws Exception {
        Field field = CustomPhoneStateUtil.class.getDeclaredField("mIsInterrupted");
        field.setAccessible(true);
        return field.getBoolean(util);
    }

    private static void phone(Activity activity, int state) {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        activity.getApplicationContext().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCallInterruptsTheGameUntilItEnds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomPhoneStateUtil util = new CustomPhoneStateUtil(activity);
        phone(activity, TelephonyManager.CALL_STATE_RINGING);
        assertTrue(interrupted(util));
        phone(activity, TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(interrupted(util));
        phone(activity, TelephonyManager.CALL_STATE_IDLE);
        assertFalse(interrupted(util));
    }

    @Test
    public void anAlarmInterruptsTheGameUntilItIsDone() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomPhoneStateUtil util = new CustomPhoneStateUtil(activity);
        activity.getApplicationContext().sendBroadcast(new Intent("com.cn.google.AlertClock.ALARM_ALERT_begin"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(interrupted(util));
        activity.getApplicationContext().sendBroadcast(new Intent("com.cn.google.AlertClock.ALARM_ALERT_end"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(interrupted(util));
    }
}
