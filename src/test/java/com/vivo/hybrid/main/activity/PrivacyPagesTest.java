package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.R;
import com.vivo.hybrid.main.activity.privacy.PrivacyDetailActivity;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy policy and the message centre's agreement load their pages, titled as the screens name them. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPagesTest {

    private static String loadedPage(Activity activity) throws Exception {
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        try (InputStream in = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void policyOpenedFromTheSettingsLoadsThePolicyPage() throws Exception {
        Intent intent = SettingsScreens.openedByThePlatform(PrivacyDetailActivity.class)
                .setAction("com.vivo.hybrid.action.VIEW_PRIVACY_DETAIL")
                .putExtra("source", "UserExperienceActivity");
        Activity activity = Robolectric.buildActivity(PrivacyDetailActivity.class, intent).setup().get();
        assertTrue(loadedPage(activity).contains("<title>" + activity.getString(R.string.privacy_policy_setting) + "</title>"));
    }

    @Test
    public void subscribeDialogLinkLoadsTheUserAgreement() throws Exception {
        Intent intent = new Intent().putExtra("protocol_type", "user_protocol");
        Activity activity = Robolectric.buildActivity(PrivacyForMsgCenterActivity.class, intent).setup().get();
        assertTrue(loadedPage(activity).contains("<title>" + activity.getString(R.string.msg_center_user_protocol) + "</title>"));
    }

    /** The policy page is its web view alone, filling the page: no Agree button that does nothing. */
    @Test
    public void policyPageHoldsItsPolicyAlone() throws Exception {
        Intent intent = SettingsScreens.openedByThePlatform(PrivacyDetailActivity.class)
                .setAction("com.vivo.hybrid.action.VIEW_PRIVACY_DETAIL");
        Activity activity = Robolectric.buildActivity(PrivacyDetailActivity.class, intent).setup().get();
        View page = activity.findViewById(R.id.webview);
        ViewGroup frame = (ViewGroup) page.getParent();
        OnScreen.assertWhole("the page's frame", frame);
        assertEquals(1, frame.getChildCount());
        // Robolectric's web view is never measured: it fills the frame by its layout's sizes
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().height);
        assertNull(activity.findViewById(R.id.btn_agree));
    }
}
