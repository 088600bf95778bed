package com.vivo.hybrid.msgcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torviria.widget.dialog.VAlertDialog;
import com.vivo.hybrid.Finger;
import com.vivo.hybrid.OnScreen;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.AppPrefs;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A quick app's subscribe request opens the subscription screen. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {

    private static SubscribeActivity open(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscribeActivity.class)
                .setData(Uri.parse(uri));
        SubscribeActivity activity = Robolectric.buildActivity(SubscribeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void quickAppRequestWithNoAccountAsksToSignIn() {
        SubscribeActivity activity = open("hap://subscribe?templateIds=[t1,t2]&type=1"
                + "&rpkPackage=com.example.quick&rpkName=Example");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.subscribe_login_prompt),
                ((VAlertDialog) dialog).getMessageView().getText().toString());
        assertFalse(activity.isFinishing());
        // the title once: in the dialog's title view, not again in a title bar of the window
        assertEquals(1, shownTexts(dialog.getWindow().getDecorView(), activity.getString(R.string.subscribe_login)));
    }

    @Test
    public void requestNamingNeitherAppNorQuickAppCloses() {
        SubscribeActivity activity = open("hap://subscribe?templateIds=[t1]&type=1");

        assertTrue(activity.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    private static int shownTexts(View view, String text) {
        int count = view instanceof TextView && view.isShown()
                && text.contentEquals(((TextView) view).getText()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += shownTexts(((ViewGroup) view).getChildAt(i), text);
        }
        return count;
    }

    /**
     * The subscribe dialog of a web page's request: a finger on the privacy and notification rows
     * toggles their checks, the app shortcut row it does not offer is hidden, check and all, and
     * allow subscribes.
     */
    @Test
    public void subscribeDialogRowsTakeAFinger() throws Exception {
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            AppPrefs.setFirstTimeH5Subscribe(activity, true);
            JSONObject params = new JSONObject("{\"type\":1}");
            SubscribeDialog dialog = new SubscribeDialog(activity, params, new SubscribeHelper.SubscribeRequest(
                    activity, null, params, "subscribeSourceH5", "subscribeTargetH5"), "com.example.quick");
            dialog.show();
            CheckBox privacy = dialog.findViewById(R.id.privacy_guide_checkbox);
            CheckBox notification = dialog.findViewById(R.id.allow_notification_checkbox);
            Finger.tap(dialog.findViewById(R.id.privacy_guide_view));
            Finger.tap(dialog.findViewById(R.id.allow_notification_view));
            assertTrue(privacy.isChecked() && notification.isChecked());
            assertFalse(dialog.findViewById(R.id.shortcut_checkbox_ex).isShown());
            Finger.tap(dialog.findViewById(R.id.subscribe_allow_btn));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertFalse(dialog.isShowing());
            // the request is answered (no template to subscribe here) and the screen closes
            assertTrue(activity.isFinishing());
        }
    }

    /**
     * A web page's subscribe dialog with the two, then four, templates that the message server
     * lists: the list takes the room left, so every row shown lies whole inside the window; every
     * template's box shows ticked; the privacy row takes a finger, and allow subscribes the listed
     * templates, all of them with no finger on the rows, all but the first once a finger unticks it.
     */
    @Test
    public void subscribeDialogWithListedTemplatesKeepsItsRowsInTheWindow() throws Exception {
        Method listed = SubscribeDialog.class.getDeclaredMethod("onTemplatesLoaded", ImageView.class, TextView.class,
                JSONArray.class, String.class, String.class, boolean.class, List.class);
        listed.setAccessible(true);
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            for (int count : new int[] {2, 4}) {
                RuntimeEnvironment.setQualifiers(size);
                Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
                AppPrefs.setFirstTimeH5Subscribe(activity, true);
                JSONObject params = new JSONObject("{\"type\":1}");
                SubscribeDialog dialog = new SubscribeDialog(activity, params, new SubscribeHelper.SubscribeRequest(
                        activity, null, params, "subscribeSourceH5", "subscribeTargetH5"), "com.example.quick");
                dialog.show();
                JSONArray templates = new JSONArray();
                for (int i = 0; i < count; i++) {
                    templates.put(new JSONObject().put("templateId", "t" + i).put("name", "Template " + i));
                }
                listed.invoke(dialog, dialog.findViewById(R.id.subscribe_title_icon), dialog.findViewById(R.id.subscribe_title_primary),
                        templates, "", "", false, new ArrayList<String>());
                shadowOf(Looper.getMainLooper()).idle();
                String what = size + ", " + count + " templates";
                ListView list = dialog.findViewById(R.id.subscribe_list);
                assertEquals(what, count, list.getAdapter().getCount());
                for (int id : new int[] {R.id.subscribe_allow_btn, R.id.shortcut_view, R.id.shortcut_view_ex, R.id.subscribe_list,
                        R.id.privacy_guide_view, R.id.allow_notification_view}) {
                    View row = dialog.findViewById(id);
                    if (row.isShown()) {
                        OnScreen.assertWhole(what, row);
                    }
                }
                for (int i = 0; i < list.getChildCount(); i++) {
                    assertTrue(what + ", row " + i, ((CheckBox) list.getChildAt(i).findViewById(R.id.template_checkbox)).isChecked());
                }
                if (count == 4) {
                    Finger.tap(list.getChildAt(0).findViewById(R.id.template_checkbox));
                }
                Finger.tap(dialog.findViewById(R.id.privacy_guide_view));
                assertTrue(what, ((CheckBox) dialog.findViewById(R.id.privacy_guide_checkbox)).isChecked());
                Finger.tap(dialog.findViewById(R.id.subscribe_allow_btn));
                for (int i = 0; i < 50 && params.optJSONArray("templateIds") == null; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertFalse(what, dialog.isShowing());
                assertEquals(what, count == 4 ? "[\"t1\",\"t2\",\"t3\"]" : "[\"t0\",\"t1\"]", params.getJSONArray("templateIds").toString());
            }
        }
    }

    /**
     * After a sign-in SubscribeHelper opens an app's subscribe dialog as wide as a dialog and within
     * the screen, and its rows and allow button lie inside it at a finger's size.
     */
    @Test
    public void subscribeDialogAfterSignInIsADialogsWidth() throws Exception {
        Method afterSignIn = SubscribeHelper.class.getDeclaredMethod("subscribeAfterLogin", SubscribeHelper.SubscribeRequest.class);
        afterSignIn.setAccessible(true);
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            JSONObject params = new JSONObject("{\"type\":1,\"appPackage\":\"com.example.app\",\"appName\":\"Example\"}");
            afterSignIn.invoke(null, new SubscribeHelper.SubscribeRequest(activity, null, params, "subscribeSourceApp", "subscribeTargetApp"));
            shadowOf(Looper.getMainLooper()).idle();
            View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            float dp = activity.getResources().getDisplayMetrics().density;
            assertTrue(size + " " + window.getWidth() + "x" + window.getHeight(), window.getWidth() >= 280 * dp
                    && window.getWidth() <= activity.getResources().getDisplayMetrics().widthPixels
                    && window.getHeight() <= activity.getResources().getDisplayMetrics().heightPixels);
            for (int id : new int[] {R.id.subscribe_allow_btn, R.id.privacy_guide_view, R.id.shortcut_view, R.id.allow_notification_view}) {
                View row = window.findViewById(id);
                int[] at = new int[2];
                row.getLocationInWindow(at);
                assertTrue(size + " " + row + " " + row.getWidth() + "x" + row.getHeight() + " at " + at[1], !row.isShown()
                        || row.getWidth() >= 48 * dp && row.getHeight() >= 48 * dp && at[1] + row.getHeight() <= window.getHeight());
            }
            Finger.tap(window.findViewById(R.id.privacy_guide_view));
            assertTrue(((CheckBox) window.findViewById(R.id.privacy_guide_checkbox)).isChecked());
        }
    }

    /**
     * Once a quick app's subscription succeeds SubscribeHelper opens the notification guide, whose
     * title and description show their words within the window.
     */
    @Test
    public void notificationGuideAfterASubscriptionShowsItsWords() throws Exception {
        Method guide = SubscribeHelper.class.getDeclaredMethod("showNotificationGuide", Activity.class, String.class,
                SubscribeHelper.SubscribeRequest.class);
        guide.setAccessible(true);
        for (String size : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(size);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            guide.invoke(null, activity, "com.example.quick", new SubscribeHelper.SubscribeRequest(
                    activity, null, null, "subscribeSourceRpk", "subscribeTargetRpk"));
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(size, dialog instanceof NotificationGuideDialog && dialog.isShowing());
            View window = dialog.getWindow().getDecorView();
            for (int id : new int[] {R.id.tv_notification_guide_dialog_title, R.id.tv_notification_guide_dialog_desc}) {
                TextView text = window.findViewById(id);
                OnScreen.assertWords(size, text);
            }
        }
    }
}
