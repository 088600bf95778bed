/*
 * Binds a LinkedHashMap of menu entries into RecyclerView rows, each showing an icon, a title and,
 * for the ad entry, a hint dot. The constructor copies the entries into a list in the map's
 * insertion order. onCreateViewHolder inflates one of two layouts chosen by the newStyle flag, and
 * onBindViewHolder fills the row and wires its click. A click either opens the entry's server link
 * (entries whose id is -1) or hands the row view, tagged with the entry id, to the listener
 * registered through setClickListener. Both paths send the same analytics event with the game
 * package, start source and button title.
 */
package com.vivo.hybrid.game.main.titlebar;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.GameStartHelper;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Entries kept as a list so rows can be looked up by position; stays null when the constructor
     * gets a null map, which getItemCount reports as zero rows.
     */
    private List<Map.Entry<String, MenuItem2>> menuItems;

    private OnItemClickListener clickListener;

    /**
     * Chooses between the new layout and the big-picture row layout when rows are inflated.
     */
    private boolean newStyle;

    /**
     * Receives the clicked row view, whose id equals the entry id, or null for link entries.
     */
    interface OnItemClickListener {
        void onItemClick(View view);
    }

    GameMenuAdapter(LinkedHashMap<String, MenuItem2> items, boolean newStyle) {
        if (items != null) {
            // Copying the entry set into an ArrayList fixes the row order and row count at
            // construction, in the LinkedHashMap's insertion order.
            menuItems = new ArrayList<>(items.entrySet());
        }
        this.newStyle = newStyle;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                newStyle ? R.layout.game_menu_item_new : R.layout.game_menu_item_big_picture,
                parent, false);
        return new MenuViewHolder(view, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MenuViewHolder) {
            final MenuItem2 item = menuItems.get(position).getValue();
            MenuViewHolder viewHolder = (MenuViewHolder) holder;
            // An icon resource id other than -1 is drawn as the view background; -1 means the icon
            // comes from a URI, which the SimpleDraweeView loads.
            if (item.getIconRes() != -1) {
                viewHolder.icon.setBackgroundResource(item.getIconRes());
            } else {
                viewHolder.icon.setImageURI(item.getIconUri());
            }

            // menu红点显示
            if (item.getId() == R.id.menu_ad && viewHolder.menuHint != null) {
                // Only reached for the ad entry in holders that found R.id.menu_hint; the dot
                // shows while the ad card manager reports the ad card as in effect and is removed
                // from layout otherwise.
                if (GameAdCardManager.getInstance().isAdCardEffect()) {
                    viewHolder.menuHint.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.menuHint.setVisibility(View.GONE);
                }
            }

            // Id -1 marks an entry with no local action: the click opens its link first, then
            // reports, then calls the listener with null instead of the view; any exception,
            // including one from a listener that was never set, is logged rather than thrown.
            if (item.getId() == -1) {
                viewHolder.parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            GameStartHelper.startServerLink(GameRuntime.getInstance().getActivity(), item.getLink(), "");
                            Map<String, String> params = new HashMap<>();
                            params.put("package", GameRuntime.getInstance().getAppId());
                            Source source = GameRuntime.getInstance().getStartSource();
                            if (source != null) {
                                params.put("source_pkg", source.getPackageName());
                                params.put("source_type", source.getType());
                            }
                            params.put("btn_name", item.getTitle());
                            GameReportHelper.reportSingle(v.getContext(), "00383|068", params, false);
                            clickListener.onItemClick(null);
                        } catch (Exception e) {
                            LogUtils.logError("GameMenuAdapter", "mOnItemClickListener failed", e);
                        }
                    }
                });
            } else {
                // Giving the row the entry id lets the listener tell entries apart by view id;
                // here the listener runs before the report, the reverse of the link branch.
                viewHolder.parent.setId(item.getId());
                viewHolder.parent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            clickListener.onItemClick(v);
                            Map<String, String> params = new HashMap<>();
                            params.put("package", GameRuntime.getInstance().getAppId());
                            Source source = GameRuntime.getInstance().getStartSource();
                            if (source != null) {
                                params.put("source_pkg", source.getPackageName());
                                params.put("source_type", source.getType());
                            }
                            params.put("btn_name", item.getTitle());
                            GameReportHelper.reportSingle(v.getContext(), "00383|068", params, false);
                        } catch (Exception e) {
                            LogUtils.logError("GameMenuAdapter", "mOnItemClickListener failed", e);
                        }
                    }
                });
            }

            viewHolder.title.setText(item.getTitle());
            // Adds the shared press effect to the whole row once the title and click handler are
            // in place.
            PressEffectUtils.setPressEffect(viewHolder.parent, 2);
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        // Returns zero when constructed with a null map, so binding never indexes into a missing
        // list.
        return menuItems == null ? 0 : menuItems.size();
    }

    public void setClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Returning the position makes every row its own view type, so RecyclerView only reuses a
     * holder for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Holds the row views; the flag picks the small_* ids of the new layout or the plain ids of
     * the big-picture layout, and only the latter looks up the hint dot.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView icon;
        TextView title;
        View redHint;
        LinearLayout parent;
        ImageView menuHint;

        public MenuViewHolder(View itemView, boolean newStyle) {
            super(itemView);
            if (newStyle) {
            icon = itemView.findViewById(R.id.small_icon);
            title = itemView.findViewById(R.id.small_title);
            redHint = itemView.findViewById(R.id.small_red_hint);
            parent = itemView.findViewById(R.id.small_parent);
            } else {
                icon = itemView.findViewById(R.id.icon);
                title = itemView.findViewById(R.id.title);
                redHint = itemView.findViewById(R.id.red_hint);
                parent = itemView.findViewById(R.id.parent);
                menuHint = itemView.findViewById(R.id.menu_hint);
            }
            // Limits how far the title font scales with the system font size through
            // FontSizeUtils, passing 6 as the limit.
            FontSizeUtils.limitFontSize(title.getContext(), title, 6);
        }
    }

    /**
     * Dims whichever of the two icon views the touched row contains to half opacity on ACTION_DOWN
     * and restores full opacity on every other action; returning false leaves the event to normal
     * click handling.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            ImageView smallIcon = view.findViewById(R.id.small_icon);
            ImageView icon = view.findViewById(R.id.icon);
            float alpha = event.getAction() == MotionEvent.ACTION_DOWN ? 0.5F : 1F;
            if (smallIcon != null) {
                smallIcon.setAlpha(alpha);
            }
            if (icon != null) {
                icon.setAlpha(alpha);
            }
            view.invalidate();
            return false;
        }
    };
}
