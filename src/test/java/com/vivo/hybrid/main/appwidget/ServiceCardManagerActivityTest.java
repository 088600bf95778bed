package com.vivo.hybrid.main.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.vivo.hybrid.Finger;
import com.vivo.hybrid.R;
import com.vivo.hybrid.main.storage.AppDatabaseHelper;
import com.vivo.hybrid.main.storage.AtomicCardStore;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The 2x2 card manager: a long press on a card shows the remove marks; a removed card is asked for first. */
@RunWith(RobolectricTestRunner.class)
public class ServiceCardManagerActivityTest {

    @After
    public void closeTheStore() {
        ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "sInstance", null);
    }

    @Test
    public void aLongPressShowsTheRemoveMarksAndOnlyConfirmDeletesTheCard() throws Exception {
        for (String qualifiers : new String[] {"w360dp-h800dp-port", "w800dp-h360dp-land"}) {
            RuntimeEnvironment.setQualifiers(qualifiers);
            Context context = RuntimeEnvironment.getApplication();
            ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "sInstance", null);
            AtomicCardStore.insertAddedCard(context, new JSONObject("{\"cardKey\":\"com.example.weather@today\","
                    + "\"cardName\":\"Weather\",\"rpkCardPath\":\"/today\",\"cardSize\":1}"), "com.example.weather", 1, true, "cp");
            ServiceCardManagerActivity activity = Robolectric.buildActivity(ServiceCardManagerActivity.class,
                    new Intent("com.vivo.hybrid.ATOMIC_WIDGET_MANAGER_22")).setup().get();
            GridView grid = activity.findViewById(R.id.drag_grid_view);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(qualifiers, View.GONE, grid.getChildAt(0).findViewById(R.id.remove_card).getVisibility());

            longPress(grid.getChildAt(0));
            assertEquals(qualifiers, View.VISIBLE, grid.getChildAt(0).findViewById(R.id.remove_card).getVisibility());

            Finger.tap(grid.getChildAt(0).findViewById(R.id.remove_card));
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView cancel = dialog.findViewById(R.id.delete_card_cancel_btn);
            assertEquals(context.getString(R.string.cancel), cancel.getText().toString());
            Finger.tap(cancel);
            assertFalse(dialog.isShowing());
            assertEquals(qualifiers, 1, AtomicCardStore.queryCpCards(context, 1).length());

            Finger.tap(grid.getChildAt(0).findViewById(R.id.remove_card));
            dialog = ShadowDialog.getLatestDialog();
            ViewGroup confirm = dialog.findViewById(R.id.delete_card_confirm_btn);
            assertEquals(context.getString(R.string.delete), ((TextView) confirm.getChildAt(0)).getText().toString());
            Finger.tap(confirm);
            assertFalse(dialog.isShowing());
            assertEquals(qualifiers, 0, AtomicCardStore.queryCpCards(context, 1).length());
            // only the add entry is left
            assertEquals(qualifiers, 1, grid.getAdapter().getCount());
            activity.finish();
        }
    }

    /** A finger held on the view's centre past the long-press time, then lifted. */
    private static void longPress(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        view.getRootView().dispatchTouchEvent(press);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
        MotionEvent lift = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        view.getRootView().dispatchTouchEvent(lift);
        press.recycle();
        lift.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
