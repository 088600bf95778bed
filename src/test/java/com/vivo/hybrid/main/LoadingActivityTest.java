package com.vivo.hybrid.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.vivo.hybrid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J04: before a first launch the loading screen fetches the app's info; offline it says so and closes. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void offlineFirstLaunchToastsLoadFailedAndCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Intent launch = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                "com.vivo.hybrid.LauncherActivity$Launcher0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class)
                .putExtra("EXTRA_APP", "com.example.demo")
                .putExtra("EXTRA_INTENT", launch);
        LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.loading_info_fail),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
