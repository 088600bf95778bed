package com.vivo.hybrid.game.main.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.common.exposure.Exposable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game grid reports the items it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GridRecyclerViewTest {

    /** Started on a grid of six games on screen, exposure reports each of them once. */
    @Test
    public void startedExposureReportsTheGamesOnScreen() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> exposed = new ArrayList<>();
        GridRecyclerView grid = new GridRecyclerView(app);
        GridLayoutManager columns = new GridLayoutManager(app, 3);
        grid.setLayoutManager(columns);
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView game = new TextView(parent.getContext());
                game.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(game) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
                ((TextView) holder.itemView).setText("game " + position);
                holder.itemView.setTag(new Exposable() {
                    @Override
                    public void onExposure() {
                        exposed.add(position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return 6;
            }
        });
        app.setContentView(grid);
        shadowOf(Looper.getMainLooper()).idle();

        grid.startExposure();

        assertEquals(List.of(0, 1, 2, 3, 4, 5), exposed);
    }
}
