package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.vivo.hybrid.R;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;

import org.brivirel.model.AppInfo;
import org.brivirel.model.b_2;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J11: the home screen lists the used quick apps, and a tap launches one. */
@RunWith(RobolectricTestRunner.class)
public class ManageQuickAppActivityTest {

    @Test
    public void listsAUsedAppAndATapLaunchesIt() throws Exception {
        AppInfo info = (AppInfo) b_2.b(new JSONObject("{\"package\":\"com.example.used\",\"name\":\"Used\",\"type\":\"app\"}"));
        AppItem item = AppItem.createFromInfo(info, true);
        item.setLastUseTime(System.currentTimeMillis());
        AppManager.getInstance().putAppItem(item);

        ManageQuickAppActivity activity = Robolectric.buildActivity(ManageQuickAppActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.quick_app_listview);
        assertEquals(item, list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getDataString().startsWith("hap://app/com.example.used/"));
    }
}
