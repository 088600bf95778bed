/*
 * Shows search results and reports each result once, the first time more than half of its row is
 * visible after a scroll. Rows take their layout, report event id and search attributes from the
 * RpkItemLayout passed to setSearchContext, which must be set before the first getView. Each bound
 * row hangs a scroll listener on its view tree, and reportedItems remembers reported items until
 * clearItems empties it.
 */
package org.dornetor.vivo.main.adapter;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dornetor.sdk.util.SdkLogger;
import org.dornetor.vivo.R;
import org.dornetor.vivo.main.activity.RpkItemLayout;
import org.dornetor.vivo.main.company.search.model.QuickAppItem;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

public class SearchListAdapter extends BaseAdapter {

    private Context context;
    public List<QuickAppItem> items = new ArrayList<>();
    private RpkItemLayout searchContext;
    /**
     * Public. Membership uses QuickAppItem's equals and hashCode, so an item counted as reported
     * stays so until clearItems.
     */
    public Set<QuickAppItem> reportedItems = new HashSet<>();

    public SearchListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clearing reportedItems together with items lets a new result set be reported again; neither
     * method notifies observers.
     */
    public void clearItems() {
        items.clear();
        reportedItems.clear();
    }

    public void setSearchContext(RpkItemLayout searchContext){
        this.searchContext = searchContext;
    }

    public void addItems(List<QuickAppItem> items) {
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public QuickAppItem getItemAt(int position) {
        // Returns null for positions past the end; a negative position still throws from List.get.
        if(position > (getCount() - 1))
            return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        SearchViewHolder viewHolder;
        View retView = convertView;
        if (retView == null) {
            retView = LayoutInflater.from(context).inflate(searchContext.getLayoutRes(), null);
            viewHolder = new SearchViewHolder(retView);
            retView.setTag(viewHolder);
        } else {
            viewHolder = (SearchViewHolder)convertView.getTag();
        }
        final QuickAppItem item = getItemAt(position);
        // A recycled row still holds the previous binding's listener; removing it stops that
        // listener from reporting the old item and position.
        if (viewHolder.scrollListener != null) {
            retView.getViewTreeObserver().removeOnScrollChangedListener(viewHolder.scrollListener);
            viewHolder.scrollListener = null;
        }
        if (null != item) {
            viewHolder.icon.setImageURI(Uri.parse(item.getIconUrl()));
            viewHolder.name.setText(item.getRpkCnName());
            viewHolder.desc.setText(item.getSimpleDesc());
            // Final copy captured by the listener, which measures this row's own visibility.
            final View itemView = retView;
            viewHolder.scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // An item already reported, through this row or another, only makes the
                    // listener detach itself.
                    if(!reportedItems.contains(item)){
                        int totalHeight = itemView.getMeasuredHeight();
                        Rect rect = new Rect();
                        itemView.getGlobalVisibleRect(rect);
                        int visibleHeight = rect.height();
                        // The row must be more than half visible: a 200 px row with 120 px on
                        // screen gives 240 > 200 and reports, while 100 px gives 200 and waits.
                        if(visibleHeight * 2 > totalHeight){
                            reportedItems.add(item);
                            // Detaches before reporting so this binding fires once; reportedItems
                            // prevents repeats when the item is bound again.
                            itemView.getViewTreeObserver().removeOnScrollChangedListener(this);
                            Map<String,String> attrs = new HashMap<>();
                            attrs.put("app_packag",item.getPkgName());
                            // The position captured when the row was bound.
                            attrs.put("pos",String.valueOf(position));
                            attrs.put("sourword",searchContext.getAppName());
                            attrs.put("search_type",searchContext.getPackageName());
                            // The event id is the context's title, with the search word and search
                            // type taken from its app name and package name.
                            ReportHelper2.reportTraceImmediateEvent(searchContext.getTitle(),1,attrs);
                        }
                    }else{
                        itemView.getViewTreeObserver().removeOnScrollChangedListener(this);
                    }
                }
            };
            // The listener fires only on scroll changes, so a row that never scrolls after binding
            // is not reported.
            retView.getViewTreeObserver().addOnScrollChangedListener(viewHolder.scrollListener);
        } else {
            SdkLogger.error("QuickAppSearchListAdapter", "item is null.");
        }
        return retView;
    }

    static class SearchViewHolder {
        SimpleDraweeView icon;
        TextView name;
        TextView desc;
        ViewTreeObserver.OnScrollChangedListener scrollListener;

        SearchViewHolder(View convertView) {
            icon = convertView.findViewById(R.id.quick_app_icon);
            name = convertView.findViewById(R.id.quick_app_name);
            desc = convertView.findViewById(R.id.quick_app_simple_desc);
        }
    }
}
