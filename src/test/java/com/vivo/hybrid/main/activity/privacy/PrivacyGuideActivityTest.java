package com.vivo.hybrid.main.activity.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.main.DispatcherActivity;
import com.vivo.hybrid.main.activity.OpenFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import com.vivo.hybrid.common.util.MiscUtils;
import org.robolectric.util.ReflectionHelpers;

/**
 * A screen opened without consent hands on to the consent dialog; agreeing stores the consent
 * and carries on with the launch it held.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyGuideActivityTest {

    @Test
    public void agreeingStoresTheConsentAndCarriesOnWithTheLaunch() {
        ReflectionHelpers.setStaticField(MiscUtils.class, "lastClickTime", Long.MIN_VALUE / 2);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "hybrid_privacy_agreed", 0);
        Activity blocked = Robolectric.buildActivity(OpenFileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("content://com.vivo.browser.fileprovider/download/a.pdf"))).setup().get();
        Intent guide = shadowOf(blocked).getNextStartedActivity();
        assertEquals(PrivacyGuideActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(blocked.isFinishing());

        Intent held = new Intent(RuntimeEnvironment.getApplication(), DispatcherActivity.class)
                .setData(Uri.parse("hap://app/com.example.demo"));
        guide.putExtra("realIntent", held);
        PrivacyGuideActivity activity = Robolectric.buildActivity(PrivacyGuideActivity.class, guide).setup().get();
        ((VAlertDialog) ShadowDialog.getLatestDialog()).getButton(-1).performClick();

        assertEquals(1, Settings.Secure.getInt(activity.getContentResolver(), "hybrid_privacy_agreed", 0));
        assertEquals("hap://app/com.example.demo", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }
}
