package com.vivo.hybrid.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import com.vivo.hybrid.R;
import com.vivo.hybrid.main.company.search.SearchHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J12: the search screen shows the keyword history; clearing it empties and hides the list. */
@RunWith(RobolectricTestRunner.class)
public class QuickAppSearchActivityTest {

    @Test
    public void showsTheHistoryAndClearsIt() {
        SearchHistoryDao history = SearchHistoryDao.getInstance(RuntimeEnvironment.getApplication());
        history.addKeyword("weather");

        QuickAppSearchActivity activity = Robolectric.buildActivity(QuickAppSearchActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.quick_app_history);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());

        activity.findViewById(R.id.quick_app_search_clear_history).performClick();
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(history.hasHistory());
    }
}
