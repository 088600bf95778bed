/*
 * A settings row for one quick app, inflated from its own layout and showing an icon and the app's
 * label. The setters only store the AppItem and the icon, and onBindView applies them. No setter
 * calls notifyChanged, so values set after the row is bound appear only on the next bind.
 */
package org.dornetor.vivo.main.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.dornetor.vivo.R;
import org.dornetor.vivo.main.apps.AppItem;

public class QuickAppItemPreference extends Preference {
    private TextView nameView;
    private AppItem appInfo;
    private ViewGroup container;
    private ImageView iconView;
    private Drawable icon;

    public QuickAppItemPreference(Context context) {
        this(context, null);
    }

    public QuickAppItemPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAppItemPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The default view built by super is discarded in favour of the custom layout.
        super.onCreateView(parent);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dornetor_quick_app_item_preference, parent, false);
        return view;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        container = (ViewGroup)view.findViewById(R.id.item_container);
        iconView = (ImageView)view. findViewById(R.id.quick_app_icon);
        nameView = (TextView)view.findViewById(R.id.quick_app_name);

        // With no icon or no AppItem set, the layout's own image and text are left unchanged.
        if (icon != null){
            iconView.setImageDrawable(icon);
        }

        if (appInfo != null){
            nameView.setText(appInfo.getLabel());
        }
    }

    public void setAppInfo(AppItem appInfo) {
        this.appInfo = appInfo;
    }

    /**
     * Null until setAppInfo has been called.
     */
    public AppItem getAppInfo() {
        return appInfo;
    }

    public void setAppIcon(Drawable icon) {
        this.icon = icon;
    }
}
