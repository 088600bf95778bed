package com.vivo.hybrid.main.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import com.vivo.hybrid.R;

import org.brivirel.e.LaunchSource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchAnimUtilsTest {

    private static LaunchSource source(String channel, String type) {
        LaunchSource source = new LaunchSource();
        source.setChannel(channel);
        source.setType(type);
        return source;
    }

    @Test
    public void hiboardCardLaunchOpensWithTheBbkAnimation() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle options = LaunchAnimUtils.getLaunchAnimOptions(context, "com.example.app",
                source("deeplink", "hiboard_card"), null);
        assertNotNull(options);
        assertEquals(R.anim.bbk_activity_open_enter, options.getInt("android:activity.animEnterRes"));
        assertEquals(R.anim.bbk_activity_open_exit, options.getInt("android:activity.animExitRes"));
        assertFalse(LaunchAnimUtils.isTaskAnim(options));
    }

    @Test
    public void noAnimationFromTheUpdateDialogOrWithoutAChannel() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("appExtras", "from_update_dialog");
        assertNull(LaunchAnimUtils.getLaunchAnimOptions(context, "com.example.app",
                source("deeplink", "hiboard_card"), extras));
        assertNull(LaunchAnimUtils.getLaunchAnimOptions(context, "com.example.app",
                source(null, "hiboard_card"), null));
    }
}
