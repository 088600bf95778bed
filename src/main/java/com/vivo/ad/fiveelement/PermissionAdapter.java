/*
 * Adapts a list of Permission items to an Android list view. It creates a PermissionItemHolder for
 * a new row and reuses the holder found in a recycled row's tag.
 */
package com.vivo.ad.fiveelement;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.vivo.ad.model.Permission;

import java.util.List;

/**
 * PackageName : com.vivo.ad.fiveelement
 */
public class PermissionAdapter extends BaseAdapter {

    private List<Permission> permissions;
    /**
     * Holds only the holder from the latest getView call, not state for each row.
     */
    private BaseViewHolder holder;
    private Context context;

    public PermissionAdapter(List permissions, Context context) {
        this.permissions = permissions;
        this.context = context;
    }

    /**
     * 创建列表项使用的ViewHolder
     */
    private BaseViewHolder createHolder() {
        return new PermissionItemHolder(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return permissions == null ? 0 : permissions.size();
    }

    @Override
    public Object getItem(int position) {
        return permissions == null ? null : permissions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = createHolder();
        } else {
            // This works because BaseViewHolder tags its view with itself, so a recycled row's tag
            // is its holder.
            holder = (BaseViewHolder) convertView.getTag();
        }
        // 数据绑定
        holder.setData(permissions.get(position));
        return holder.getView();
    }

}
