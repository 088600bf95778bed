/*
 * Shows a feedback dialog for an ad: a white rounded panel with a header, a list of feedback
 * categories and a cancel row. Builder collects the context, ad item, position id, listeners and
 * callback, checks whether showing is allowed, then builds a new dialog and sets its window
 * gravity and minimum width. Tapping a category that has children swaps the header for a back bar
 * titled with that category and lists the children. Tapping a leaf dismisses, passes its id to the
 * callback, reports it and marks the ad's feedback as submitted. Every show() first resets to the
 * default header and the top-level list.
 */
package com.vivo.ad.mobilead;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.feedback.FeedbackLayout;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.CategoryItem;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.listener.DismissListenerWrapper;
import com.vivo.mobilead.listener.ShowListenerWrapper;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.DisplayUtils;

import java.util.ArrayList;

public class FeedbackDialog extends Dialog {

    /**
     * Holds settings only; each call to showDialog or showCentered builds and shows a separate
     * dialog.
     */
    public static class Builder {

        private Context context;

        private AdItem2 adData;

        private String posId;

        private DialogInterface.OnDismissListener dismissListener;

        private DialogInterface.OnShowListener showListener;

        private ReasonCallback callback;

        /**
         * When true, the dialog window's FLAG_DIM_BEHIND is cleared so the screen behind is not
         * darkened.
         */
        private boolean noDim = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setAdData(AdItem2 adData) {
            this.adData = adData;
            return this;
        }

        public Builder setPosId(String posId) {
            this.posId = posId;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        public Builder setShowListener(DialogInterface.OnShowListener showListener) {
            this.showListener = showListener;
            return this;
        }

        public Builder setCallback(ReasonCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setNoDim(boolean noDim) {
            this.noDim = noDim;
            return this;
        }

        /**
         * Passes MATCH_PARENT so no minimum width is set, plus eight radii of 10dp, which
         * GradientDrawable reads as x and y pairs for the four corners, so every corner is rounded
         * by 10dp.
         */
        public void showCentered(){
            showDialog(ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER, new float[]{DisplayUtils.dpToPxByTypedValue(context, 10),DisplayUtils.dpToPxByTypedValue(context, 10),
                    DisplayUtils.dpToPxByTypedValue(context, 10),DisplayUtils.dpToPxByTypedValue(context, 10),
                    DisplayUtils.dpToPxByTypedValue(context, 10),DisplayUtils.dpToPxByTypedValue(context, 10),
                    DisplayUtils.dpToPxByTypedValue(context, 10),DisplayUtils.dpToPxByTypedValue(context, 10)});
        }

        public void showDialog(int pWidth, int gravity, float[] cornerRadii) {
            // Under strategy version 1 a dialog needs an Activity context, so any other context,
            // or none, shows nothing.
            if (context == null || (GlobalConfig2.getInstance().getStrategyVersion() == 1 && !(context instanceof Activity))) {
                return;
            }
            // A finishing activity can no longer host a new window, so the call returns early.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            // With no feedback categories the list would be empty, so no dialog is created.
            if (adData == null || adData.getFeedbackItems() == null || adData.getFeedbackItems().size() == 0) {
                return;
            }
            FeedbackDialog dialog;
            // setCornerRadii needs exactly eight values; any other array, or null, falls back to
            // the constructor that uses 10dp on every corner.
            if (cornerRadii == null || cornerRadii.length != 8) {
                dialog = new FeedbackDialog(context, noDim);
            } else {
                dialog = new FeedbackDialog(context, noDim, cornerRadii);
            }
            dialog.setAdData(adData, posId);
            dialog.setOnDismissListener(new DismissListenerWrapper<>(dismissListener));
            dialog.setOnShowListener(new ShowListenerWrapper<>(showListener));
            dialog.setCallback(callback);
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (layoutParams != null) {
                    layoutParams.gravity = gravity;
                }
                View v = window.getDecorView();
                // MATCH_PARENT works here as a marker meaning keep the decor view's default
                // minimum width; any other value, e.g. 600, becomes a minimum width of 600 pixels.
                if (v != null && pWidth != ViewGroup.LayoutParams.MATCH_PARENT) {
                    v.setMinimumWidth(pWidth);
                }
            }
            dialog.show();
        }

    }

    private Context context;

    private AdItem2 adData;

    private String posId;

    /**
     * Vertical panel holding the current header at index 0, then the list, then the cancel row.
     */
    private FeedbackLayout container;

    /**
     * Created lazily on the first sub-list; it and defaultHeader are swapped so that only one of
     * them sits at index 0.
     */
    private View backHeader;

    private View defaultHeader;

    /**
     * Assigned inside createTitleBar, so it stays null until backHeader has been built.
     */
    private TextView titleView;

    private FeedbackAdapter adapter;

    private ListView listView;

    private ReasonCallback callback;
    private boolean noDim;

    /**
     * Restores the top level, removing the back bar, adding the 54dp default header at index 0 if
     * it is absent and reloading the top-level categories. Both show() and the back button call
     * it.
     */
    private void showDefaultView() {
        if (container.indexOfChild(backHeader) > -1) {
            container.removeView(backHeader);
        }
        if (defaultHeader == null) {
            defaultHeader = createDefaultHeader();
        }
        if (container.indexOfChild(defaultHeader) <= -1) {
            container.addView(defaultHeader, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPxByTypedValue(context, 54)));
        }
        adapter.setItems(adData.getFeedbackItems());
    }

    @Override
    public void dismiss() {
        // Any exception thrown while dismissing is caught and dropped, so the cancel row and
        // onItemSelected never receive it.
        try{
            super.dismiss();
        }catch (Exception e){

        }

    }

    @Override
    public void show() {
        // Resetting before super.show() means a dialog shown again never opens on a sub-list; an
        // exception in either step ends the call without showing.
        try{
            showDefaultView();
            super.show();
        }catch (Exception e){

        }

    }

    public FeedbackDialog(Context context, boolean noDim) {
        this(context, noDim , new float[]{DisplayUtils.dpToPxByTypedValue(context, 10),DisplayUtils.dpToPxByTypedValue(context, 10),
                DisplayUtils.dpToPxByTypedValue(context, 10),DisplayUtils.dpToPxByTypedValue(context, 10),
                DisplayUtils.dpToPxByTypedValue(context, 10),DisplayUtils.dpToPxByTypedValue(context, 10),
                DisplayUtils.dpToPxByTypedValue(context, 10),DisplayUtils.dpToPxByTypedValue(context, 10)});
    }

    /**
     * The whole view tree is built here, before setAdData; the ad data is only read when show()
     * runs showDefaultView.
     */
    public FeedbackDialog(Context context, boolean noDim, float[] cornerRadii) {
        super(context);
        this.context = context;
        this.noDim = noDim;
        initWindow(cornerRadii);
    }

    /**
     * Call before show(): showDefaultView reads the feedback items from adItem2, and posId is sent
     * with the report when a leaf is chosen.
     */
    public void setAdData(AdItem2 adItem2, String posId) {
        adData = adItem2;
        this.posId = posId;
    }

    public void setCallback(ReasonCallback callback) {
        this.callback = callback;
    }

    /**
     * requestWindowFeature must run before setContentView, which is why the content view is set as
     * the last step of this method.
     */
    private void initWindow(float[] cornerRadii) {
        setFeatureDrawableAlpha(0, 0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (noDim) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        // Strategy version 2 makes the dialog an overlay window so it can appear without an
        // Activity; Android O and later need TYPE_APPLICATION_OVERLAY, older releases use
        // TYPE_SYSTEM_ALERT. Otherwise an Activity context becomes the owner activity.
        if (GlobalConfig2.getInstance().getStrategyVersion() == 2) {
            if (window != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                }else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
        } else if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        // One drawable is the background of both the container and the list, so both share the
        // white fill and the corner radii.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadii(cornerRadii);

        container = new FeedbackLayout(context, DisplayUtils.dpToPxByTypedValue(context, 390));

        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackground(gradientDrawable);

        adapter = new FeedbackAdapter(context);
        listView = new ListView(context);
        listView.setBackground(gradientDrawable);
        listView.setDividerHeight(0);
        listView.setAdapter(adapter);
        // A null item is ignored; a category with at least one child opens its sub-list, and a
        // category without children counts as the chosen reason.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                CategoryItem item = adapter.getItem(position);
                if (item == null) {
                    return;
                }
                if (item.getChildren() != null &&
                        item.getChildren().size() != 0) {
                    showFeedbackList(item.getName(), item.getChildren());
                } else {
                    onItemSelected(item);
                }
            }
        });
        container.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Cancel row: a 2dp divider at the top and centered text; clicking it only dismisses,
        // without a callback or report.
        RelativeLayout cancel = new RelativeLayout(context);
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setPadding(DisplayUtils.dpToPxByTypedValue(context, 20), 0, DisplayUtils.dpToPxByTypedValue(context, 20), 0);
        ImageView line = new ImageView(context);
        line.setBackgroundColor(Color.parseColor("#F2F2F2"));
        cancel.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxByTypedValue(context, 2)));
        TextView tv = new TextView(context);
        tv.setText("取消");
        tv.setTextColor(Color.parseColor("#579CF8"));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv.setPadding(0, DisplayUtils.dpToPxByTypedValue(context, 2), 0, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        cancel.addView(tv, lp);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams cancelParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 56));
        cancelParam.gravity = Gravity.CENTER;
        container.addView(cancel, cancelParam);

        // Both dimensions wrap content, so the size comes from the container and any minimum width
        // set by the Builder.
        this.setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Dismisses first, then gives the callback the item id, reports the id with adData and posId,
     * and finally sets the submitted flag on the ad's status.
     */
    private void onItemSelected(CategoryItem item) {
        dismiss();
        if (callback != null) {
            callback.onSelected(item.getId());
        }
        AdReportUtil.reportFeedback(adData, item.getId(), posId);
        adData.getAdStatus().setFeedbackSubmitted(true);
    }

    /**
     * Ignored when there are no children or the title is empty. Children with children of their
     * own open in the same way, but the back button always returns to the top level, not to the
     * parent.
     */
    private void showFeedbackList(String parentTitle, ArrayList<CategoryItem> items) {
        if (items == null || items.size() == 0 || TextUtils.isEmpty(parentTitle)) {
            return;
        }
        if (container.indexOfChild(defaultHeader) > -1) {
            container.removeView(defaultHeader);
        }
        if (backHeader == null) {
            backHeader = createTitleBar();
        }
        // titleView is non-null here because it is created together with backHeader just above.
        titleView.setText(parentTitle);
        if (container.indexOfChild(backHeader) <= -1) {
            container.addView(backHeader, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DisplayUtils.dpToPxByTypedValue(context, 54)));
        }
        // The sub-list uses setItemsPlain, while the top level goes through setItems.
        adapter.setItemsPlain(items);
    }

    /**
     * Builds the back bar: a back icon loaded from assets in a padded area on the left, and a bold
     * single-line title filling the bar. As a side effect it assigns the titleView field.
     */
    private View createTitleBar() {
        RelativeLayout titleBar = new RelativeLayout(context);
        titleBar.setPadding(0, 0, DisplayUtils.dpToPxByTypedValue(context, 20.33f), 0);
        int padding = DisplayUtils.dpToPx(context, 10);
        RelativeLayout backArea = new RelativeLayout(context);
        // Generated ids give these views distinct ids inside the RelativeLayout.
        backArea.setId(AdMarkLogoInserter.generateViewId());
        backArea.setPadding(DisplayUtils.dpToPxByTypedValue(context, 27), padding, padding, padding);
        ImageView backIcon = new ImageView(context);
        backIcon.setImageDrawable(AssetsTool.getDrawable(context, "vivo_module_exit_pops_feedback_back.png"));
        backArea.addView(backIcon, new RelativeLayout.LayoutParams(DisplayUtils.dpToPxByTypedValue(context, 24), DisplayUtils.dpToPxByTypedValue(context, 24)));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        titleBar.addView(backArea, lp);
        backArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDefaultView();
            }
        });
        titleView = new TextView(context);
        titleView.setId(AdMarkLogoInserter.generateViewId());
        titleView.setTextColor(Color.parseColor("#000000"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(DisplayUtils.dpToPxByTypedValue(context, 5), 0, DisplayUtils.dpToPxByTypedValue(context, 5), 0);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleBar.addView(titleView, titleLp);
        return titleBar;
    }

    /**
     * Builds the top-level header: the same bold, centered, single-line style as the back bar
     * title, but with fixed text and no back button.
     */
    private View createDefaultHeader() {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setPadding(0, 0, DisplayUtils.dpToPxByTypedValue(context, 20.33f), 0);
        TextView textView = new TextView(context);
        textView.setId(AdMarkLogoInserter.generateViewId());
        textView.setTextColor(Color.parseColor("#000000"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(DisplayUtils.dpToPxByTypedValue(context, 5), 0, DisplayUtils.dpToPxByTypedValue(context, 5), 0);
        RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setText("广告负反馈");
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        layout.addView(textView, titleLp);
        return layout;
    }


    /**
     * Receives the id of the chosen leaf category, not its display name.
     */
    public interface ReasonCallback {
        void onSelected(String reason);
    }
}
