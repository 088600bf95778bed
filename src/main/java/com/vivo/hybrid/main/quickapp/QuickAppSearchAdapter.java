/*
 * Binds quick-app search results (icon, name, short description) and reports each result once,
 * when more than half of its row is visible after a scroll. A SearchHost, which must be set before
 * the first getView, supplies the row layout, search word, search type and exposure event id.
 * exposedItems remembers which results were already reported, and clearItems empties it along with
 * the list so a new search reports afresh.
 */
package com.vivo.hybrid.main.quickapp;

import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.R;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.activity.SearchHost;
import com.vivo.hybrid.main.company.search.model.QuickAppItem;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuickAppSearchAdapter extends BaseAdapter {
    private Context context;
    public List<QuickAppItem> items = new ArrayList();
    public Set<QuickAppItem> exposedItems = new HashSet<>();

    private SearchHost searchHost;

    public QuickAppSearchAdapter(Context c) {
        this.context = c;
    }

    public void clearItems() {
        this.items.clear();
        this.exposedItems.clear();
    }

    public void setSearchHost(SearchHost host) {
        searchHost = host;
    }

    public void addItems(List<QuickAppItem> items_) {
        this.items.addAll(items_);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return getAppItem(position);
    }

    public QuickAppItem getAppItem(int position) {
        // Returns null instead of throwing for a position past the end. getView then logs and
        // leaves the row's views unchanged.
        if (position > getCount() - 1) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        final ViewHolder holder;
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(searchHost.getItemLayoutId(), null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final QuickAppItem appItem = (QuickAppItem) getItem(position);
        // Recording the bound item lets a scroll listener left on a recycled row see that its item
        // has changed and remove itself.
        holder.boundItem = appItem;
        if (appItem != null) {
            holder.icon.setImageURI(Uri.parse(appItem.getIconUrl()));
            holder.name.setText(appItem.getCnName());
            holder.simpleDesc.setText(appItem.getSimpleDesc());

            final View itemView = view;
            // report the item once more than half of it has become visible
            itemView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                public void onScrollChanged() {
                    if (holder.boundItem == appItem && !exposedItems.contains(appItem)) {
                        int height = itemView.getMeasuredHeight();
                        Rect scrollBounds = new Rect();
                        itemView.getGlobalVisibleRect(scrollBounds);
                        // For example, a 200px row with 120px visible gives 240 > 200 and is
                        // reported, while 100px visible gives 200, which does not exceed 200, so
                        // it waits.
                        if (scrollBounds.height() * 2 > height) {
                            QuickAppSearchAdapter.this.exposedItems.add(appItem);
                            // Removed right after reporting so the row stops checking on later
                            // scrolls.
                            itemView.getViewTreeObserver().removeOnScrollChangedListener(this);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("app_packag", appItem.getPkgName());
                            // This is the position captured when the row was bound, not where the
                            // row sits now.
                            params.put("pos", String.valueOf(position));
                            params.put("sourword", searchHost.getSearchWord());
                            params.put("search_type", searchHost.getSearchType());
                            ReportHelper2.reportTraceImmediate(searchHost.getExposureEventId(), 1, params);
                        }
                    } else {
                        // The row now shows another item, or this one was already reported, so
                        // this listener drops itself.
                        itemView.getViewTreeObserver().removeOnScrollChangedListener(this);
                    }
                }
            });
        } else {
            Logger.e("QuickAppSearchListAdapter", "item is null.");
        }
        return view;
    }

    static class ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView simpleDesc;
        QuickAppItem boundItem;

        ViewHolder(View convertView) {
            this.icon = (SimpleDraweeView) convertView.findViewById(R.id.quick_app_icon);
            this.name = (TextView) convertView.findViewById(R.id.quick_app_name);
            this.simpleDesc = (TextView) convertView.findViewById(R.id.quick_app_simple_desc);
        }
    }
}
