/*
 * Lists quick apps (AppItem) with icon, title and a menu button, and opens a popup per item to pin
 * a shortcut or delete the app. addItems appends and clearItems empties the list. After either
 * call the caller must call notifyDataSetChanged, as BaseAdapter requires. A delete from the popup
 * does this itself after removing the item from this list, the package cache and AppManager, and
 * broadcasting the package name locally. Each menu tap, shortcut request and delete sends a trace
 * event carrying the package name.
 */
package com.vivo.hybrid.main.quickapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.R;
import com.vivo.hybrid.main.apps.AppItem;
import com.vivo.hybrid.main.apps.AppManager;
import com.vivo.hybrid.main.report.ReportHelper2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.e.LaunchSource;
import org.brivirel.l.PinnedShortcuts;

public class QuickAppAdapter extends BaseAdapter {
    private Context context;
    private PopupWindow popupWindow;
    /**
     * Public and mutable, and getView indexes it directly, so any change must be followed by
     * notifyDataSetChanged.
     */
    public List<AppItem> items = new ArrayList();

    public QuickAppAdapter(Context c) {
        this.context = c;
    }

    public void clearItems() {
        this.items.clear();
    }

    public void addItems(List<AppItem> items_) {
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

    /**
     * Has no bounds check, so a position outside the list throws IndexOutOfBoundsException.
     */
    public AppItem getAppItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder;
        // Inflates and tags a holder only for new rows. A recycled row reuses the holder stored in
        // its tag.
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(R.layout.quick_app_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        final AppItem appItem = (AppItem) getItem(position);
        holder.icon.setImageURI(Uri.parse(appItem.getIconUrl()));
        holder.name.setText(appItem.getInitialTitle());

        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so a recycled row's menu always acts on its current item.
        holder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(view, appItem);
                Map<String, String> params = new HashMap();
                params.put("app_packag", appItem.getPackageName());
                ReportHelper2.reportTraceImmediate("008|001|01|022", 1, params);
            }
        });

        return view;
    }

    /**
     * Builds a fresh popup on each call and stores it in popupWindow, which the two entry handlers
     * dismiss. The shortcut entry's state is decided after showing.
     */
    private void showPopupMenu(View view, final AppItem appItem) {
        View convertView = LayoutInflater.from(this.context).inflate(R.layout.quick_app_manager_popup, null);
        this.popupWindow = new PopupWindow(convertView);
        // -2 is WRAP_CONTENT, so the popup is sized to its content in both directions.
        this.popupWindow.setWidth(-2);
        this.popupWindow.setHeight(-2);
        final TextView addShortcut = (TextView) convertView.findViewById(R.id.add_shortcut);
        TextView delete = (TextView) convertView.findViewById(R.id.delete_quick_app);


        addShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LaunchSource source = new LaunchSource();
                source.putExtra("scene", "dialog");
                // System.getProperty returns null when "runtime.source" is unset, and that null is
                // passed through as the "original" extra.
                source.putExtra("original", System.getProperty("runtime.source"));
                source.putInternal("subScene", "manager");
                PinnedShortcuts.requestPin(context, appItem.getPackageName(), source);
                popupWindow.dismiss();
                Map<String, String> params = new HashMap();
                params.put("app_packag", appItem.getPackageName());
                ReportHelper2.reportTraceImmediate("008|002|01|022", 1, params);
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then broadcasts the package name, then removes the item from
                // this list, the package cache and AppManager. The list is refreshed last.
                popupWindow.dismiss();
                Intent delete = new Intent("local.action.BROADCAST_QUICK_APP_DELETED");
                delete.putExtra("mPackageName",appItem.getPackageName());
                LocalBroadcastManager.getInstance(context).sendBroadcast(delete);
                // Removes the first element equal to appItem. The row only disappears after
                // notifyDataSetChanged below.
                items.remove(appItem);
                org.brivirel.cache.PackageCache.getInstance(context.getApplicationContext()).removePackage(appItem.getPackageName());
                AppManager.getInstance().removeAppItem(appItem);
                notifyDataSetChanged();
                Map<String, String> params = new HashMap();
                params.put("app_packag", appItem.getPackageName());
                ReportHelper2.reportTraceImmediate("008|003|01|022", 1, params);
            }
        });
        this.popupWindow.setOutsideTouchable(true);
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // A zero spec means unspecified, giving the popup's natural width, which is needed to
        // place it before it has been laid out.
        convertView.measure(0, 0);
        // With gravity 0 the coordinates are absolute. The popup's left edge sits one popup-width
        // left of the anchor, level with its top, so it opens to the left of the menu button. For
        // example, an anchor at x=900 with a 300px popup puts it at x=600.
        this.popupWindow.showAtLocation(view, 0, (loc[0] - convertView.getMeasuredWidth()), loc[1]);
        // The shortcut entry's state is set after the popup is shown. When PinnedShortcuts.isPinned returns true for
        // the package, the entry is disabled and greyed; otherwise it is enabled and the normal
        // background is restored.
        if (PinnedShortcuts.isPinned(this.context, appItem.getPackageName())) {
            addShortcut.setEnabled(false);
            addShortcut.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.manager_more_popup_up_pressed));
            addShortcut.setTextColor(this.context.getResources().getColor(R.color.text_color_666666));
            return;
        }
        addShortcut.setEnabled(true);
        addShortcut.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.selector_manager_pop_up_bg));
        addShortcut.setTextColor(this.context.getResources().getColor(R.color.text_color_333333));
    }

    static class ViewHolder {
        SimpleDraweeView icon;
        TextView name;
        ImageView menu;

        ViewHolder(View convertView) {
            this.icon = (SimpleDraweeView) convertView.findViewById(R.id.quick_app_icon);
            this.name = (TextView) convertView.findViewById(R.id.quick_app_name);
            this.menu = (ImageView) convertView.findViewById(R.id.quick_app_menu);
        }
    }
}
