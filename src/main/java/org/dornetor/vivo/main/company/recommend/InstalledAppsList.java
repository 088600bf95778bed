package org.dornetor.vivo.main.company.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.dornetor.vivo.main.adapter.QuickAppAdapter;
import org.dornetor.vivo.main.apps.AppItem;
import org.dornetor.vivo.main.apps.AppManager;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

public class InstalledAppsList {
    private Context context;
    private ListView listView;
    private QuickAppAdapter appAdapter;

    public InstalledAppsList(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
    }

    public void setupList() {
        listView.setDivider(null);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        appAdapter = new QuickAppAdapter(context);
        appAdapter.addItems(loadSortedApps());
        listView.setAdapter(appAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes the adapter's own item list, so it matches the order
                // loadSortedApps last returned.
                AppItem item = appAdapter.items.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(String.format(Locale.ROOT,
                        "hap://app/%s/?__SRC__={type:hybrid}", item.getPackageName()));
                intent.setData(uri);
                context.startActivity(intent);
                HashMap<String, String> param = new HashMap<>();
                param.put("app_packag", item.getPackageName());
                ReportHelper2.reportTraceImmediateEvent("008|004|01|022", 2, param);
            }
        });
    }

    public void refresh() {
        // Clearing before adding prevents duplicate rows, and notifyDataSetChanged then redraws
        // the list.
        appAdapter.clearItems();
        appAdapter.addItems(loadSortedApps());
        appAdapter.notifyDataSetChanged();
    }

    private List<AppItem> loadSortedApps() {
        List<AppItem> appItems = AppManager.getInstance().getApps();
        List recentApps = new ArrayList<>();
        for (int i = 0; i < appItems.size(); i++) {
            AppItem item = appItems.get(i);
            // Null entries, apps with a last use time of 0 or less, and apps that are not
            // installed are left out.
            if (item != null && item.getLastUseTime() > 0 && item.isInstalled()) {
                recentApps.add(item);
            }
        }
        // Most recently used apps first
        Collections.sort(recentApps, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareApps((AppItem) o1, (AppItem) o2);
            }

            // Orders by last use time, descending: times 300, 100 and 200 sort to 300, 200, 100.
            // Equal times return 0, and Collections.sort is stable, so ties keep their AppManager
            // order.
            public int compareApps(AppItem app1, AppItem app2) {
                long last2 = app2.getLastUseTime();
                long last1 = app1.getLastUseTime();
                if (last2 < last1) {
                    return -1;
                } else if (last2 == last1) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        return recentApps;
    }
}
