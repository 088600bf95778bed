package com.vivo.hybrid.game.main.center.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recent-games screen opens under its title with the list of played games and their icons. */
@RunWith(RobolectricTestRunner.class)
public class HistoryGameActivityTest {

    @Test
    public void showsTheRecentGamesTitleAndList() {
        HistoryGameActivity activity = Robolectric.buildActivity(HistoryGameActivity.class).setup().get();
        TextView title = activity.findViewById(R.id.title_back);
        assertEquals(View.VISIBLE, title.getVisibility());
        assertEquals(activity.getString(R.string.recent_used), title.getText().toString());
        RecyclerView list = activity.findViewById(R.id.my_list_games);
        // a played game's row, with its icon, inflates in the screen's (main) process
        View row = list.getAdapter().onCreateViewHolder(list, 0).itemView;
        assertNotNull(row.findViewById(R.id.gameui_recent_game_icon));
    }
}
