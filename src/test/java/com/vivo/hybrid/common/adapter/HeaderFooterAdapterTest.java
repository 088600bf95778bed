package com.vivo.hybrid.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.hybrid.common.view.BaseRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A BaseRecyclerView with a header shows its adapter's items below it.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderFooterAdapterTest {

    /** The inner adapter changes its first item: the row below the header shows the new text. */
    @Test
    public void aChangedItemIsShownInItsRowBelowTheHeader() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> words = new ArrayList<>(List.of("one", "two"));
        RecyclerView.Adapter<RecyclerView.ViewHolder> items = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(words.get(position));
            }

            @Override
            public int getItemCount() {
                return words.size();
            }
        };
        BaseRecyclerView list = new BaseRecyclerView(app);
        TextView header = new TextView(app);
        header.setText("header");
        list.addHeaderView(header);
        list.setAdapter(items);
        app.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        words.set(0, "first");
        items.notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("header", ((TextView) list.getLayoutManager().findViewByPosition(0)).getText().toString());
        assertEquals("first", ((TextView) list.getLayoutManager().findViewByPosition(1)).getText().toString());
    }
}
