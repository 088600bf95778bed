package com.vivo.hybrid.game.main.center;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.main.center.model.GridModule;
import com.vivo.hybrid.game.main.mygame.model.GameItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per module: its games in rows of columnCount cells, each row one height46 high. A
 * placeholder keeps its slot but shows nothing.
 */
public class GridPagerAdapter extends PagerAdapter {
    private final ViewPager viewPager;
    private final int columnCount;
    private final List<GridModule> items = new ArrayList<>();

    public GridPagerAdapter(ViewPager viewPager, int columnCount) {
        this.viewPager = viewPager;
        this.columnCount = columnCount;
    }

    /** Null clears the pages. */
    public void setItems(List<GridModule> modules) {
        items.clear();
        if (modules != null) {
            items.addAll(modules);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Pages are rebuilt after setItems.
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(viewPager.getContext());
        int rowHeight = viewPager.getResources().getDimensionPixelSize(R.dimen.height46);
        LinearLayout page = new LinearLayout(viewPager.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        List<GameItem> games = items.get(position).getItems();
        LinearLayout row = null;
        for (int i = 0; games != null && i < games.size(); i++) {
            if (i % columnCount == 0) {
                row = new LinearLayout(viewPager.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(columnCount);
                page.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
            }
            View cell = inflater.inflate(R.layout.gameui_grid_game_item, row, false);
            GameItem game = games.get(i);
            if (game == GameItem.PLACEHOLDER) {
                cell.setVisibility(View.INVISIBLE);
            } else {
                ((TextView) cell.findViewById(R.id.gameui_grid_game_name)).setText(game.getName());
                if (!TextUtils.isEmpty(game.getIcon())) {
                    ((SimpleDraweeView) cell.findViewById(R.id.gameui_grid_game_icon)).setImageURI(Uri.parse(game.getIcon()));
                }
            }
            row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
