package com.vivo.hybrid.main.traffic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J20: without a SIM the traffic screen shows the app's WLAN usage, foreground and background, in bytes' units. */
@RunWith(RobolectricTestRunner.class)
public class TrafficActivityTest {

    @Test
    public void showsTheWlanUsageOfTheApp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficActivity.class)
                .putExtra("pkg", "com.example.demo");
        TrafficActivity activity = Robolectric.buildActivity(TrafficActivity.class, intent).setup().get();
        TextView foreground = activity.findViewById(R.id.foreground);
        for (int i = 0; i < 50 && foreground.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.wlan_data_usage), String.valueOf(activity.getTitle()));
        assertTrue(foreground.getText().toString(), foreground.getText().toString().matches("[0-9.]+ [KMGT]?B"));
        assertTrue(((TextView) activity.findViewById(R.id.background)).getText().length() > 0);
    }

    /** The screen's day and month tabs show their words within the window, at 360x800 and at 800x360. */
    @Test
    public void dayAndMonthTabsShowTheirWords() {
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficActivity.class)
                    .putExtra("pkg", "com.example.demo");
            TrafficActivity activity = Robolectric.buildActivity(TrafficActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : new int[] {R.id.day_tab, R.id.month_tab}) {
                TextView tab = activity.findViewById(id);
                OnScreen.assertWords(size, tab);
            }
        }
    }
}
