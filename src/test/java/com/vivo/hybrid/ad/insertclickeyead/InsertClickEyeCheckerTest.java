package com.vivo.hybrid.ad.insertclickeyead;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import org.brivirel.bridge.ApplicationContext2;
import org.brivirel.model.b_2;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsertClickEyeCheckerTest {

    private static final String PKG = "com.example.clickeye";

    /** The click-eye ad may load and show until three shows are recorded for the package today. */
    @Test
    public void dailyLimitStopsLoadAndShowAfterThreeShows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        b_2 appInfo = b_2.b(new JSONObject().put("package", PKG));
        SharedPreferences prefs = new ApplicationContext2(context, PKG).getSharedPreferences();
        for (int i = 1; i <= 3; i++) {
            assertEquals(-1, InsertClickEyeChecker.checkLoad(context, appInfo, null, 0L));
            InsertClickEyeChecker.recordShow(context, PKG);
            awaitShowTimes(prefs, i);
        }
        assertEquals(1, InsertClickEyeChecker.checkLoad(context, appInfo, null, 0L));
        assertEquals(1, InsertClickEyeChecker.checkShow(context, appInfo, null, 0L, "/page"));
    }

    /** A count stored on an earlier day is stale, and a show starts the count again at one. */
    @Test
    public void staleDayIsResetByTheNextShow() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        b_2 appInfo = b_2.b(new JSONObject().put("package", PKG));
        SharedPreferences prefs = new ApplicationContext2(context, PKG).getSharedPreferences();
        prefs.edit().putLong("click_eye_ad_show_date_yyyy_mm_dd", 1000L)
                .putInt("click_eye_ad_show_times", 9).commit();
        assertEquals(-1, InsertClickEyeChecker.checkShow(context, appInfo, null, 0L, "/page"));
        InsertClickEyeChecker.recordShow(context, PKG);
        awaitShowTimes(prefs, 1);
        assertEquals(1, prefs.getInt("click_eye_ad_show_times", 0));
    }

    /** AppPrefs commits the record on a pool thread; wait for it. */
    private static void awaitShowTimes(SharedPreferences prefs, int times) throws InterruptedException {
        for (int i = 0; i < 500 && prefs.getInt("click_eye_ad_show_times", 0) != times; i++) {
            Thread.sleep(10);
        }
    }

    /** Without app info nothing may load. */
    @Test
    public void missingAppInfoDenies() {
        assertEquals(1, InsertClickEyeChecker.checkLoad(RuntimeEnvironment.getApplication(), null, null, 0L));
    }
}
