package com.vivo.hybrid.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torviria.widget.button.VButton;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.platform.adapter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ErrorPageViewTest {

    /**
     * A page that failed in the app's slot lays its error page over the app, on a phone with an
     * on-screen navigation bar, drawn at 360x800 and at 800x360: the message, refresh, back and
     * help lie on screen, and a finger on refresh retries.
     */
    @Test
    public void aFingerOnRefreshRetriesTheFailedPage() {
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AtomicInteger retries = new AtomicInteger();
            new ErrorPagePresenter(activity, "com.example.failed", "page error")
                    .setPrimaryListener(view -> activity.finish())
                    .setSecondaryListener(view -> retries.incrementAndGet())
                    .show();

            shadowOf(Looper.getMainLooper()).idle();
            View window = activity.getWindow().getDecorView();
            for (int id : new int[] {R.id.error_message, R.id.refresh_btn, R.id.back_btn, R.id.help_and_feedback}) {
                View view = window.findViewById(id);
                int[] at = new int[2];
                view.getLocationInWindow(at);
                assertTrue(size + ": " + view + " at " + at[1], view.isShown() && view.getHeight() > 0
                        && view.getWidth() > 0 && at[1] + view.getHeight() <= window.getHeight());
            }
            Finger.tap(window.findViewById(R.id.refresh_btn));
            assertEquals(size, 1, retries.get());
        }
    }

    /** The launcher's code-300 page (its package-incompatible state) shows its update button's word. */
    @Test
    public void thePackageIncompatibleStateShowsItsUpdateButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ErrorPagePresenter(activity, "com.example.old", "network unavailable").setErrorCode(300).show();
        VButton update = activity.getWindow().getDecorView().findViewById(R.id.refresh_btn);
        assertEquals("Update", update.getButtonTextView().getText().toString());
    }

    /**
     * A sold-out app's page, opened as the launcher opens it (code 10000008), at 360x800 and at
     * 800x360: its four recommended apps lie in one row, help stays shown at 360x800, and a finger
     * on an app's icon or on its name opens that app.
     */
    @Test
    public void aFingerOnARecommendedAppsIconOrNameOpensIt() {
        int[][] items = {{R.id.quick_start_1, R.id.error_recommend_icon_1, R.id.error_recommend_tv_1},
                {R.id.quick_start_2, R.id.error_recommend_icon_2, R.id.error_recommend_tv_2},
                {R.id.quick_start_3, R.id.error_recommend_icon_3, R.id.error_recommend_tv_3},
                {R.id.quick_start_4, R.id.error_recommend_icon_4, R.id.error_recommend_tv_4}};
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            new ErrorPagePresenter(activity, "com.example.sold", "appSold").setErrorCode(10000008).show();

            shadowOf(Looper.getMainLooper()).idle();
            View window = activity.getWindow().getDecorView();
            int top = window.findViewById(R.id.quick_start_1).getTop();
            for (int[] item : items) {
                assertEquals(size + ": one row", top, window.findViewById(item[0]).getTop());
            }
            if (size.startsWith("w360")) {
                assertTrue(size + ": help", window.findViewById(R.id.help_and_feedback).isShown());
            }
            for (int[] item : items) {
                TextView name = window.findViewById(item[2]);
                String pkg = null;
                for (RecommendApp app : RecommendApp.recommendApps) {
                    if (app.getName().equals(name.getContentDescription().toString())) {
                        pkg = app.getPkgName();
                    }
                }
                for (int part : new int[] {item[1], item[2]}) {
                    Finger.tap(window.findViewById(part));
                    Intent opened = shadowOf(activity).getNextStartedActivity();
                    assertTrue(size + ": " + name.getContentDescription() + " opened " + opened, opened != null
                            && opened.getData().toString().startsWith("hap://app/" + pkg + "/"));
                }
            }
        }
    }
}
