package com.vivo.hybrid.main.company.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.quickapp.QuickAppAdapter;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RecentAppListView {

    private Context context;
    private ListView listView;
    private QuickAppAdapter adapter;

    public RecentAppListView(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setup() {
        this.listView.setDivider(null);
        this.listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.adapter = new QuickAppAdapter(context);
        this.adapter.addItems(loadRecentApps());
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's own item list, which holds the loadRecentApps
                // result in sorted order.
                AppItem appItem = adapter.items.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format(Locale.ROOT, "hap://app/%s/?__SRC__={type:hybrid}", appItem.getPackageName())));
                context.startActivity(intent);
                HashMap<String, String> map = new HashMap<>();
                map.put("app_packag", appItem.getPackageName());
                ReportHelper2.reportTraceImmediate("008|004|01|022", 2, map);
            }
        });
    }

    public void refresh() {
        adapter.clearItems();
        adapter.addItems(loadRecentApps());
        // The list view is told of the change only after the items are both cleared and refilled.
        adapter.notifyDataSetChanged();
    }

    private List<AppItem> loadRecentApps() {
        List<AppItem> appItems = AppManager.getInstance().getAppItemList();
        List<AppItem> apps = new ArrayList<>();
        for (int i = 0; i < appItems.size(); i++) {
            AppItem appItem = appItems.get(i);
            // Null entries in the manager's list are skipped.
            if (appItem == null) {
                continue;
            }
            // Only apps that are installed and have a positive last-use time are kept; a zero or
            // negative time leaves the app out.
            if (appItem.getLastUseTime() > 0 && appItem.isInstalled()) {
                apps.add(appItem);
            }
        }
        // Most recently used first
        Collections.sort(apps, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByLastUse((AppItem) o1, (AppItem) o2);
            }

            // The arguments are swapped to sort in descending order. If item1 has time 200 and
            // item2 has 100, then left is 100 and right is 200, so it returns -1 and item1 comes
            // first.
            public int compareByLastUse(AppItem item1, AppItem item2) {
                long left = item2.getLastUseTime();
                long right = item1.getLastUseTime();
                return left < right ? -1 : left == right ? 0 : 1;
            }
        });
        return apps;
    }
}
