/*
 * Lists quick apps with icon and label and gives each row a popup to add a home shortcut or delete
 * the app. Rows come from the public items list, which callers fill through clearItems and
 * addItems before refreshing. Deleting sends a local broadcast, removes the app from this list,
 * the app cache and AppManager, then redraws. Each menu tap and each popup action sends a trace
 * event tagged with the package name.
 */
package org.dornetor.vivo.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.cache.AppCacheManager;
import org.dornetor.shortcut.ShortcutHelper;
import org.dornetor.statistics.SourceInfo;
import org.dornetor.vivo.R;
import org.dornetor.vivo.main.apps.AppItem;
import org.dornetor.vivo.main.apps.AppManager;
import org.dornetor.vivo.main.upgrade.ReportHelper2;

public class QuickAppAdapter extends BaseAdapter {

    private Context context;
    /**
     * Public and mutable; direct changes show only after notifyDataSetChanged.
     */
    public List<AppItem> items = new ArrayList<>();
    private PopupWindow popupWindow;

    public QuickAppAdapter(Context context) {
        this.context = context;
    }

    /**
     * Neither clearItems nor addItems notifies observers; the caller must call
     * notifyDataSetChanged afterwards.
     */
    public void clearItems() {
        items.clear();
    }

    public void addItems(List<AppItem> items) {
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

    /**
     * No bounds check, so a position outside the list throws IndexOutOfBoundsException.
     */
    public AppItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift after a delete.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        QuickAppViewHolder viewHolder;
        View retView = convertView;
        // Rows are recycled through the holder stored in the tag; a new row is inflated only when
        // the list offers none to reuse.
        if (retView == null) {
            retView = LayoutInflater.from(context).inflate(R.layout.dornetor_quick_app_item, null);
            viewHolder = new QuickAppViewHolder(retView);
            retView.setTag(viewHolder);
        } else {
            viewHolder = (QuickAppViewHolder)convertView.getTag();
        }
        final AppItem item = getItemAt(position);
        // Uri.parse throws on a null icon URL.
        viewHolder.icon.setImageURI(Uri.parse(item.getIconUrl()));
        viewHolder.name.setText(item.getLabel());
        // A fresh listener is set on every bind so that a recycled row's menu acts on the item it
        // currently shows.
        viewHolder.menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v,item);
                Map<String,String> attrs = new HashMap<>();
                attrs.put("app_packag",item.getPackageName());
                ReportHelper2.reportTraceImmediateEvent("008|001|01|022",1,attrs);
            }
        });
        return retView;
    }

    static class QuickAppViewHolder {
        SimpleDraweeView icon;
        TextView name;
        ImageView menu;

        QuickAppViewHolder(View convertView) {
            icon = convertView.findViewById(R.id.quick_app_icon);
            name = convertView.findViewById(R.id.quick_app_name);
            menu = convertView.findViewById(R.id.quick_app_menu);
        }
    }

    /**
     * Builds a new popup on each tap. The field keeps only the latest one; each popup's button
     * handlers dismiss that popup itself.
     */
    private void showPopupMenu(View anchorView, final AppItem item) {
        View view = LayoutInflater.from(context).inflate(R.layout.dornetor_quick_app_manager_popup, null);
        final PopupWindow popup = new PopupWindow(view);
        popupWindow = popup;
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        final TextView addShortcutTv = view.findViewById(R.id.add_shortcut);
        TextView deleteQuickAppTv = view.findViewById(R.id.delete_quick_app);
        addShortcutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags the shortcut request with a dialog scene and a manager subscene; the
                // runtime.source system property is null when it is not set.
                SourceInfo sourceInfo = new SourceInfo();
                sourceInfo.putExtra("scene", "dialog");
                sourceInfo.putExtra("original", System.getProperty("runtime.source"));
                sourceInfo.putInternal("subScene", "manager");
                ShortcutHelper.installShortcut(context, item.getPackageName(), sourceInfo);
                popup.dismiss();
                Map<String,String> attrs = new HashMap<>();
                attrs.put("app_packag",item.getPackageName());
                ReportHelper2.reportTraceImmediateEvent("008|002|01|022",1,attrs);
            }
        });
        deleteQuickAppTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: the popup closes, local listeners get the package name in the broadcast,
                // then the item leaves this list, the cache and AppManager before the redraw.
                popup.dismiss();
                Intent intent = new Intent("local.action.BROADCAST_QUICK_APP_DELETED");
                intent.putExtra("mPackageName", item.getPackageName());
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(intent);
                items.remove(item);
                AppCacheManager.getInstance(context.getApplicationContext()).uninstall(item.getPackageName());
                AppManager.getInstance().removeApp(item);
                notifyDataSetChanged();
                Map<String,String> attrs = new HashMap<>();
                attrs.put("app_packag",item.getPackageName());
                ReportHelper2.reportTraceImmediateEvent("008|003|01|022",1,attrs);
            }
        });
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // Measured unconstrained before showing so its natural width is known. The popup is then
        // placed with its right edge at the anchor's left edge and its top level with the anchor:
        // an anchor at x=900 with a 300 px popup puts the popup at x=600.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = view.getMeasuredWidth();
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - width, location[1]);

        // Applied after showing. When a shortcut already exists, the add entry is disabled and
        // drawn in the pressed style with the 666666 text color; otherwise it is enabled with the
        // normal selector.
        boolean shouldAllow = ShortcutHelper.hasShortcutInstalled(context, item.getPackageName());
        if (shouldAllow) {
            addShortcutTv.setEnabled(false);
            addShortcutTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.manager_more_popup_up_pressed));
            addShortcutTv.setTextColor(context.getResources().getColor(R.color.text_color_666666));
        } else {
            addShortcutTv.setEnabled(true);
            addShortcutTv.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.selector_manager_pop_up_bg));
            addShortcutTv.setTextColor(context.getResources().getColor(R.color.text_color_333333));
        }
    }
}
