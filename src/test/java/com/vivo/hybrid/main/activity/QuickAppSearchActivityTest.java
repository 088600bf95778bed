package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.vivo.hybrid.R;
import com.vivo.hybrid.main.company.search.SearchHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The search screen shows its search field and the keyword history; clearing it empties and hides the list. */
@RunWith(RobolectricTestRunner.class)
public class QuickAppSearchActivityTest {

    @Test
    public void showsTheHistoryAndClearsIt() {
        SearchHistoryDao history = SearchHistoryDao.getInstance(RuntimeEnvironment.getApplication());
        history.addKeyword("weather");

        QuickAppSearchActivity activity = Robolectric.buildActivity(QuickAppSearchActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.title_search_panel_et).isShown());
        TextView clear = activity.findViewById(R.id.quick_app_search_clear_history);
        assertEquals(activity.getString(R.string.quick_app_search_clear_history), clear.getText().toString());
        ListView list = activity.findViewById(R.id.quick_app_history);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());

        clear.performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(history.hasHistory());
    }
}
