/*
 * Shows a bottom sheet that lists share targets in a grid and reports the user's pick through
 * ShareListener2. Callers set targets, title and listener before showing. onCreateDialog wraps a
 * fold or regular layout in a VSheetDialog and tints the navigation bar. onCreateView then fills
 * that layout through setupViews. A trailing ShareTarget.SYSTEM entry is moved out of the grid
 * into a separate "more" button. Tapping a cell dismisses the dialog and maps the cell back into
 * targets, while the close button and a cancel both end in onClose.
 */
package org.brivirel.features.service.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.widget.sheet.VSheetDialog;
import com.vivo.hybrid.common.util.AccessibilityUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import org.brivirel.runtime.NightModeHelper;
import org.brivirel.webviewapp.view.refreshlayout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.features.service.share.adapter.R;

public final class ShareChooserDialog extends DialogFragment {
    /**
     * Full list from setTargets; the grid shows a prefix of it starting at index 0, so a grid
     * position is also an index into this list.
     */
    private List<ShareTarget> targets;
    private ShareListener2 listener;
    private ImageView closeButton;
    private String title;
    /**
     * Host captured on attach and used for inflating, theming and string lookups; onCreateDialog
     * relies on it being set first.
     */
    private Context context;
    private ShareAdapter adapter;
    private GridView gridView;
    private DialogInterface.OnDismissListener dismissListener;
    private ConfigListener configListener;
    /**
     * One instance is shared by every grid cell; it identifies the tapped target from the view's
     * grid position rather than from per-cell state.
     */
    private ItemClickListener itemClickListener = new ItemClickListener();
    /**
     * Set only when setupViews registers it on the application context, and cleared again in
     * onCancel after unregistering.
     */
    private ComponentCallbacks configCallback;
    /**
     * Set from SystemPropertiesUtils.isTablet() in onCreateDialog; it then selects the fold
     * layouts, the fold item layout, the more-button margin and full versus top-only corner
     * rounding.
     */
    private boolean foldScreen;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Deprecated for android23以下api
     *
     * @param activity activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the activity is also stored as the context. From 23 on, the value already
        // stored by onAttach(Context) is kept, and this branch only logs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.context = activity;
        } else {
            Logger.info("ShareChooserDialog", "Android API greater than 23");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Must run before any view is built, because the adapter and setupViews read foldScreen
        // later.
        foldScreen = SystemPropertiesUtils.isTablet();
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewGroup panel;
        if (foldScreen) {
            panel = (ViewGroup) inflater.inflate(R.layout.feature_share_chooser_fold, null);
        } else {
            panel = (ViewGroup) inflater.inflate(R.layout.feature_share_chooser, null);
        }
        VSheetDialog sheetDialog = new VSheetDialog(context);
        // A null title falls back to the share_dialog_title string; the second argument is passed
        // through to VSheetDialog unchanged.
        sheetDialog.setTitle(title != null ? title : getString(R.string.share_dialog_title), 3);
        sheetDialog.setContentView(panel);
        // build() runs before getWindow() is read below, so the window used for colouring belongs
        // to the assembled sheet.
        sheetDialog.build();
        Window window = sheetDialog.getWindow();
        // Example: a non-foldable on ROM version 14 in day mode gets a white bar, while the same
        // device on version 15 in day mode keeps the window default.
        boolean isNightMode = NightModeHelper.isNightMode(context);
        // Foldables without an extreme aspect ratio always get share_navigation_color. Otherwise
        // the result depends on RomVersionUtils.getRomVersion(context) and night mode, and the remaining combinations keep
        // the window default.
        if (SystemPropertiesUtils.isFoldable() && !SystemPropertiesUtils.isExtremeAspectRatio(
                context)) {
            window.setNavigationBarColor(getResources().getColor(R.color.share_navigation_color));
        } else {
            if (RomVersionUtils.getRomVersion(context) >= 15.0F) {
                if (isNightMode) {
                    window.setNavigationBarColor(
                            getResources().getColor(R.color.share_navigation_color));
                }
            } else {
                if (!isNightMode) {
                    window.setNavigationBarColor(Color.WHITE);
                }
            }
        }
        View windowView = window.getDecorView();
        int sdkInt = Build.VERSION.SDK_INT;
        // The pane title is only set from API 28 (P), where setAccessibilityPaneTitle exists, and
        // only while TalkBack is on.
        if (sdkInt >= Build.VERSION_CODES.P && SystemPropertiesUtils.isTalkBackEnabled(context)) {
            windowView.setAccessibilityPaneTitle(context.getString(R.string.dialog_popup_broadcast_desc));
        }
        sheetDialog.setCloseButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first and then reports onClose, so the listener sees a close even
                // though no target was chosen.
                dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        return sheetDialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Showing after the FragmentManager has saved its state would commit a transaction too
        // late, so the dialog is skipped and only a debug line is logged.
        if (!manager.isStateSaved()) {
            super.show(manager, tag);
            if (getDialog() != null) {
                // Force dark is disabled only when the dialog already exists at this point;
                // onCreateView repeats the call once the dialog is certainly present.
                org.brivirel.runtime.NightModes.disableForceDark(getDialog());
            }
        } else {
            Logger.debug("ShareChooserDialog", "state has been saved");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // DialogFragment creates its dialog before onCreateView, so the inflated panel is reached
        // through the dialog's decor view rather than through the inflater given here.
        if (getDialog() == null || getDialog().getWindow() == null) {
            Logger.error("ShareChooserDialog", "mDialog or mWindow is null when onCreateView");
        } else {
            setupViews(getDialog().getWindow().getDecorView());
            org.brivirel.runtime.NightModes.disableForceDark(getDialog());
        }
        // The returned view comes from the superclass; the visible content is the panel already
        // set on the sheet dialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Requires a non-empty targets list: the last element is read unconditionally. It binds the
     * grid to every target except a trailing SYSTEM entry.
     */
    private void setupViews(View windowDecorView) {
        gridView = windowDecorView.findViewById(R.id.share_gird);
        adapter = new ShareAdapter(context);

        int gridColumns = targets.size();
        // Only the last target is checked; a SYSTEM entry anywhere else stays an ordinary grid
        // cell.
        boolean hasMore = ShareTarget.SYSTEM.equals(targets.get(gridColumns - 1));
        if (hasMore) {  // 隐藏更多图标
            gridColumns--;
        }
        // Example: with 5 targets ending in SYSTEM, gridColumns becomes 4, the grid shows targets
        // 0 to 3 in a single row of 4 columns, and targets.get(4) becomes the more button.
        adapter.setData(targets.subList(0, gridColumns));
        gridView.setNumColumns(gridColumns);
        gridView.setAdapter(adapter);


        if (hasMore) {
            // After the decrement gridColumns equals the last index, so this is the SYSTEM target
            // found above.
            final ShareTarget more = targets.get(gridColumns);
            View moreView = windowDecorView.findViewById(R.id.icon_more);
            ImageView iconView = moreView.findViewById(R.id.icon);//图标
            iconView.setImageResource(more.mIcon);
            iconView.setBackgroundResource(R.drawable.share_more_bg_fold);
            TextView textView = moreView.findViewById(R.id.text);//文案
            textView.setText(more.mName);
            // The top margin is applied only when at least one grid cell sits above the more
            // button. With a single SYSTEM target the grid is empty and the margin is left as
            // inflated.
            if (targets.size() > 1) {//判断时候是一排
                ViewGroup.MarginLayoutParams margin =
                        (ViewGroup.MarginLayoutParams)moreView.getLayoutParams();
                if (foldScreen) {
                    margin.topMargin = getResources()
                            .getDimensionPixelSize(R.dimen.margin24);
                } else {
                    margin.topMargin = getResources().getDimensionPixelSize(R.dimen.dialog_share_item_vertical_space);
                }
            }

            moreView.setVisibility(View.VISIBLE);
            // Unlike grid cells, the more button does not dismiss the dialog before notifying the
            // listener.
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onItemSelected(more);
                    }
                }
            });
            // The content description reuses the name resource, and the Button class name makes
            // accessibility services announce it as a button.
            moreView.setContentDescription(getResources().getText(more.mName));
            AccessibilityUtils.setViewClassName(moreView, Button.class.getName());
        }
        if (!(getDialog() instanceof VSheetDialog)) {
            // Reapplies corner styling on every configuration change of the application, such as a
            // fold or rotation, while the dialog is present.
            configCallback = new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(@NonNull Configuration newConfig) {
                    if (getDialog() != null) {
                        // 适配折叠屏，横竖屏圆角修改
                        applyWindowStyle(getDialog().getWindow());
                    }
                }

                @Override
                public void onLowMemory() {
                }
            };
            // The callback is registered on the application context, so it outlives this fragment
            // until onCancel unregisters it.
            getContext().getApplicationContext().registerComponentCallbacks(configCallback);
        }

        // The grid is announced as a ListView to accessibility services.
        AccessibilityUtils.setViewClassName(gridView, ListView.class.getName());
        if (!(getDialog() instanceof VSheetDialog)) {
            //设置button className
            AccessibilityUtils.setViewClassName(closeButton, Button.class.getName());
        }
    }

    /**
     * Adapts the visible target prefix to grid cells, inflating the fold or regular item layout to
     * match foldScreen.
     */
    private final class ShareAdapter extends BaseAdapter {
        private final List<ShareTarget> emptyList = new ArrayList<>();
        /**
         * Starts as an empty list and falls back to it on null, so getCount and getItem never
         * dereference null.
         */
        private List<ShareTarget> items = emptyList;
        private LayoutInflater inflater;

        public ShareAdapter(Context context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setData(List<ShareTarget> targets) {
            items = targets != null ? targets : emptyList;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which keeps ids aligned with indexes into targets.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Holder and click listener are attached only when a cell is first inflated; recycled
            // views already carry both and are just rebound.
            if (view == null) {
                if (foldScreen) {
                    view = inflater.inflate(R.layout.feature_share_list_item_fold, parent, false);
                } else {
                    view = inflater.inflate(R.layout.feature_share_list_item, parent, false);
                }
                view.setTag(new ViewHolder(view));
                view.setOnClickListener(itemClickListener);
            }
            bindView(view, items.get(position));
            return view;
        }

        private final void bindView(View view, ShareTarget item) {
            ViewHolder holder = (ViewHolder)view.getTag();
            holder.iconView.setImageResource(item.mIcon);
            holder.titleView.setText(item.mName);
            // The description is read back from the bound TextView, so it is the resolved name
            // text rather than a resource id.
            view.setContentDescription(holder.titleView.getText());
            AccessibilityUtils.setViewClassName(view, Button.class.getName());
        }

        private class ViewHolder {
            public ImageView iconView;
            public TextView titleView;

            public ViewHolder(View view) {
                titleView = view.findViewById(R.id.text);
                iconView = view.findViewById(R.id.icon);
            }
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The dialog is dismissed with state loss allowed before the lookup, so a tap after
            // the host saved state still closes it.
            dismissAllowingStateLoss();
            // getPositionForView gives the adapter position, which equals the index into targets
            // because the grid's data is the sublist starting at 0.
            int position = gridView.getPositionForView(v);
            ShareTarget target = targets.get(position);
            if (listener != null) {
                listener.onItemSelected(target);
            }
        }
    }

    /**
     * Must be called with a non-empty list before the dialog's views are created; the list is kept
     * as given, not copied.
     */
    public void setTargets(List<ShareTarget> targets) {
        this.targets = targets;
    }


    public void setTitle(String title) {
        this.title = title;
    }

    public void setListener(ShareListener2 listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onClose();
        }
        if (configCallback != null) {
            getContext().getApplicationContext().unregisterComponentCallbacks(configCallback);
            configCallback = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Forwards every dismissal, whether by item tap, close button or cancel, to the optional
     * listener set through setOnDismissListener.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public interface ShareListener2 {
        void onClose();

        void onItemSelected(ShareTarget shareTarget);
    }

    public interface ConfigListener {
        void onChanged();
    }

    public void setConfigListener(ConfigListener configListener) {
        this.configListener = configListener;
    }

    /**
     * Passes the new configuration to the sheet dialog so it can relayout, then notifies
     * configListener. Because that call has no null check, setConfigListener must be called before
     * any configuration change arrives.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Dialog dialog = getDialog();
        if (dialog instanceof VSheetDialog) {
            ((VSheetDialog)dialog).onConfigurationChanged(newConfig);
        }
        configListener.onChanged();
    }

    /**
     * window styled.
     *
     * @param window window
     */
    public void applyWindowStyle(Window window) {
        if (window == null) {
            return;
        }
        int radiusLevel = ThemeIconUtils.getSystemFilletLevel();
        int radius = 30;
        // Level 0 gives 10, 2 gives 43, 3 gives 59, and 1 or any other value gives 30 dp. Example:
        // level 2 yields 43 dp, which dp2px converts to pixels before it is applied.
        switch (radiusLevel) {
            case 0:
                radius = 10;
                break;
            case 2:
                radius = 43;
                break;
            case 3:
                radius = 59;
                break;
            default:
                radius = 30;
                break;
        }

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        backgroundDrawable.setColor(Color.WHITE);
        int radiusDp = DensityUtil.dp2px((float) radius);
        if (foldScreen) {
            backgroundDrawable.setCornerRadius(radiusDp);
        } else {
            // GradientDrawable reads radii as x/y pairs for top-left, top-right, bottom-right and
            // bottom-left, so the first four entries round the top corners and the zeros keep the
            // bottom square against the screen edge.
            float[] radii = new float[8];
            radii[0] = radiusDp;
            radii[1] = radiusDp;
            radii[2] = radiusDp;
            radii[3] = radiusDp;
            radii[4] = 0;
            radii[5] = 0;
            radii[6] = 0;
            radii[7] = 0;
            backgroundDrawable.setCornerRadii(radii);
        }
        window.setBackgroundDrawable(backgroundDrawable);
    }
}
