/*
 * Shows a dialog holding a three-column grid of at most nine ad items. Its layout is built for
 * portrait or landscape whenever setupLayout runs, first from the constructor and again from
 * onConfigurationChanged. When the grid reports exposure, the dialog records the start time. On
 * dismissal it reports how long the items were exposed and the dismiss type, then tells the portal
 * listener the ad closed. Clicking an item runs an optional unlock check first; the click path
 * then sets the dismiss type to 14, dismisses the dialog, performs the jump and reports, and hands
 * the position and package name to the listener.
 */
package com.vivo.ad.mobilead;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.GlobalConfig2;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.UnLockListener;
import com.vivo.mobilead.unified.base.callback.BitmapLoadCallback;
import com.vivo.mobilead.unified.box.BoxAdParams;
import com.vivo.mobilead.unified.box.BoxAdState;
import com.vivo.mobilead.unified.box.BoxItemInfo;
import com.vivo.mobilead.unified.box.boxportal.UnifiedVivoBoxPortalListener;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.BitmapUtils;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.DisplayUtils2;
import com.vivo.mobilead.util.JumpUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own dismiss listener, so reporting and the close callback run on every dismissal,
 * whether it comes from the close button or from a click.
 */
public class BoxPortalDialog extends Dialog implements DialogInterface.OnDismissListener {
    private BoxPortalAdapter adapter;
    private ImageView closeButton;
    private Context context;
    private FrameLayout contentFrame;
    private ExposureGridView gridView;
    private List<BoxAdState> items;
    private ActionUnLock unlockAction;
    private LinearLayout rootLayout;
    private UnifiedVivoBoxPortalListener portalListener;
    private ExposureGridView.ExposureListener exposureListener;

    private BoxAdParams adParams;
    /**
     * Stays 15 unless handleClick sets it to 14 right before dismissing, so the duration report
     * can tell a click-driven close apart from any other close.
     */
    private int dismissType = 15;
    /**
     * Sent as the first argument of the duration report; it is empty unless setSourceTag runs
     * before the dialog is dismissed.
     */
    private String sourceTag = "";
    /**
     * Set when the grid reports exposure. If that never happens it stays 0, and the reported
     * duration is 0.
     */
    private long exposeStartTime;

    /**
     * Every argument is stored before setupLayout runs, because setupLayout hands items,
     * portalListener, adParams and unlockAction to the adapter it creates.
     */
    public BoxPortalDialog(Context context, List<BoxAdState> boxItems,
                           UnifiedVivoBoxPortalListener bListener, BoxAdParams adParams,
                           ExposureGridView.ExposureListener eListener, ActionUnLock action) {
        super(context);
        this.context = context;
        this.items = boxItems;
        this.portalListener = bListener;
        this.exposureListener = eListener;
        this.adParams = adParams;

        // A tap outside the panel does not cancel the dialog.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // With strategy version 2 the dialog becomes an overlay window. It uses
        // TYPE_APPLICATION_OVERLAY from API 26 and TYPE_SYSTEM_ALERT below that, and both types
        // need the platform's overlay permission. Otherwise the dialog is tied to the Activity
        // when the context is one.
        if (GlobalConfig2.getInstance().getStrategyVersion() == 2) {
            if (window != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
                // The window takes no input focus, so key input keeps going to the window
                // underneath.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        } else {
            if (context instanceof Activity) {
                setOwnerActivity((Activity) context);
            }
        }

        if (window != null) {
            // A transparent window background means only the panel's own drawable is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        // This must come before setContentView, because the platform rejects window feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new LinearLayout(context);
        setContentView(rootLayout);
        // Assigned before setupLayout, which passes it on to the adapter.
        this.unlockAction = action;
        setupLayout(context);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        reportExposure();
        if (portalListener != null) {
            portalListener.onAdClose();
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
        }
    }

    /**
     * Sets up the dialog's layout.
     * @param context the context the views are built with
     */
    private void setupLayout(Context context) {
        // Views are created only on the first call. Later calls restyle them and replace their
        // layout params, so the method can be called again when the orientation changes.
        if (context == null) {
            return;
        }
        // In portrait the panel and close button are stacked and centered. In landscape the close
        // button sits to the right of the panel.
        final boolean isPortrait = AdUtils2.isPortrait(context);
        if (isPortrait) {
            rootLayout.setOrientation(LinearLayout.VERTICAL);
            rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        } else {
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
        if (contentFrame == null) {
            contentFrame = new FrameLayout(context);
        }
        if (isPortrait) {
            contentFrame.setBackground(AssetsTool.getDrawable(context, "vivo_module_biz_ui_box_portal_p_bg.png"));
        } else {
            contentFrame.setBackground(AssetsTool.getDrawable(context, "vivo_module_biz_ui_box_portal_h_bg.png"));
        }
        if (gridView == null) {
            gridView = new ExposureGridView(context);
        }

        // The listener is replaced on each layout pass. It records the exposure start for
        // reportExposure before forwarding to the caller's listener.
        gridView.setExposureListener(new ExposureGridView.ExposureListener() {
            @Override
            public void onExposed(ExposureGridView view) {
                exposeStartTime = System.currentTimeMillis();
                if (exposureListener != null) {
                    exposureListener.onExposed(view);
                }
            }
        });
        // Three columns with at most nine items gives at most three rows.
        gridView.setNumColumns(3);
        if (isPortrait) {
            gridView.setVerticalSpacing(DisplayUtils.dpToPx(context, 23.2f));
        } else {
            gridView.setVerticalSpacing(DisplayUtils.dpToPx(context, 12));
        }
        gridView.setHorizontalSpacing(0);
        // Columns keep the fixed widths set below, and any spare width goes into the gaps between
        // them.
        gridView.setStretchMode(GridView.STRETCH_SPACING);
        if (isPortrait) {
            gridView.setColumnWidth(DisplayUtils.dpToPxByTypedValue(context, 66f));
        } else {
            gridView.setColumnWidth(DisplayUtils.dpToPxByTypedValue(context, 64f));
        }
        // Used only for the portrait panel width, which is the screen width minus 43.67dp on each
        // side. If dpToPx gives 131 px for that margin, a 1080 px screen yields 1080 - 262 = 818
        // px.
        int screenWidth = DisplayUtils2.getScreenWidth(context);
        FrameLayout.LayoutParams gridPrarams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isPortrait) {
            gridPrarams.topMargin = DisplayUtils.dpToPxByTypedValue(context, 106.67f);
        } else {
            gridPrarams.topMargin = DisplayUtils.dpToPxByTypedValue(context, 74.6f);
        }
        if (adapter == null) {
            adapter = new BoxPortalAdapter(context, items, portalListener, adParams, this);
        }
        adapter.setUnlockAction(unlockAction);
        // The page size matches the column count, which lets handleClick turn a position into a
        // row and column.
        adapter.setPageSize(3);
        gridView.setAdapter(adapter);
        // Forces existing cells to rebind, so they pick up the icon and text sizes for the current
        // orientation.
        adapter.notifyDataSetChanged();

        // The parent is checked first because adding a view that already has a parent throws
        // IllegalStateException. A repeat call only swaps the layout params.
        if (contentFrame.indexOfChild(gridView) > -1) {
            contentFrame.updateViewLayout(gridView, gridPrarams);
        } else {
            contentFrame.addView(gridView, gridPrarams);
        }

        LinearLayout.LayoutParams contentPrarams;
        if (isPortrait) {
            contentPrarams = new LinearLayout.LayoutParams(
                    screenWidth - DisplayUtils.dpToPx(context, 43.67f) * 2,
                    DisplayUtils.dpToPx(context, 416.67f));

            contentFrame.setPadding(DisplayUtils.dpToPx(context, 23.33f), 0,
                            DisplayUtils.dpToPx(context, 23.33f), 0);
        } else {
            contentPrarams = new LinearLayout.LayoutParams(
                    DisplayUtils.dpToPx(context, 271.87f),
                    DisplayUtils.dpToPx(context, 317.07f));

            contentFrame.setPadding(DisplayUtils.dpToPx(context, 23f), 0,
                            DisplayUtils.dpToPx(context, 23f), 0);
        }
        if (rootLayout.indexOfChild(contentFrame) > -1) {
            rootLayout.updateViewLayout(contentFrame, contentPrarams);
        } else {
            rootLayout.addView(contentFrame, contentPrarams);
        }

        LinearLayout.LayoutParams closePrarams = new LinearLayout.LayoutParams(
                DisplayUtils.dpToPxByTypedValue(context, 33.33f),
                DisplayUtils.dpToPxByTypedValue(context, 33.33f));
        // The top margin applies only in portrait, where the button sits below the panel rather
        // than beside it.
        if (isPortrait) {
            closePrarams.topMargin = DisplayUtils.dpToPxByTypedValue(context, 42f);
        }
        if (closeButton == null) {
            closeButton = new ImageView(context);
        }
        closeButton.setImageDrawable(AssetsTool.getDrawable(context, "vivo_module_biz_ui_box_portal_close.png"));
        if (rootLayout.indexOfChild(closeButton) > -1) {
            rootLayout.updateViewLayout(closeButton, closePrarams);
        } else {
            rootLayout.addView(closeButton, closePrarams);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeButton.setVisibility(View.VISIBLE);

        // Installed again on every layout pass, pointing back at this dialog's onDismiss.
        setOnDismissListener(WeakDismissListener.wrap(this));
    }

    /**
     * Dialog gets no configuration callback of its own, so the owner has to forward orientation
     * changes here for the layout to be rebuilt.
     */
    public void onConfigurationChanged(Configuration newConfig) {
       setupLayout(context);
    }

    /**
     * Position id and request JSON fall back to empty strings without params. The duration is 0 if
     * the grid never reported exposure. For example, exposure at 10,000 ms and dismissal at 13,500
     * ms report 3,500.
     */
    private void reportExposure() {
        String posId = "";
        String adReqeust = "";
        if (adParams != null){
            posId = adParams.getPositionId();
            adReqeust = adParams.getExtraParamsJSON();
        }
        AdReportUtil.reportBoxDuration(sourceTag, posId, dismissType, adReqeust,
                exposeStartTime > 0 ? System.currentTimeMillis() - exposeStartTime : 0);
    }

    public void setSourceTag(String tag) {
        this.sourceTag = tag;
    }

    /**
     * Null states are ignored. The state's count is passed as the cell position to rebind.
     */
    public void refreshItem(BoxAdState state){
        if (state == null) {
            return;
        }
        adapter.refreshView(state.getCount());
    }

    /**
     * Adapter for the apps shown in the box portal's grid.
     */
    static class BoxPortalAdapter extends BaseAdapter {
        private ActionUnLock unlockAction;
        private Context context;
        private List<BoxAdState> items;
        private UnifiedVivoBoxPortalListener portalListener;
        private BoxAdParams adParams;
        private BoxPortalDialog owner;
        /**
         * Used only to derive the 1-based row and column in click reports. A value of 0 or below
         * makes both -999.
         */
        private int pageSize = 3;
        /**
         * Maps a position string to the last view returned for that position, so refreshView can
         * rebind a cell without the grid asking for it.
         */
        private HashMap<String,View> viewCache = new HashMap<>();

        /**
         * Static, so one debounce window is shared by every adapter instance and therefore by
         * every dialog.
         */
        private static long lastClickTime;
        public BoxPortalAdapter(Context context, List<BoxAdState> items,
                                UnifiedVivoBoxPortalListener bListener, BoxAdParams bParams,
                                BoxPortalDialog dialog) {
            this.context = context;
            this.items = items;
            this.portalListener = bListener;
            this.adParams = bParams;
            this.owner = dialog;
        }

        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            // Caps the grid at nine cells even when more items are supplied.
            return items.size() > 9 ? 9 : items.size();
        }

        @Override
        public BoxAdState getItem(int position) {
            if (items == null || position > items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The icon edge is 51.47dp in portrait and 47dp in landscape. It sizes the icon view
            // and is also the target size for bitmap sampling.
            final boolean isPortrait = AdUtils2.isPortrait(context);
            int iconWidth = 0;
            if (isPortrait) {
                iconWidth = DisplayUtils.dpToPxByTypedValue(context, 51.47f);
            } else {
                iconWidth = DisplayUtils.dpToPxByTypedValue(context, 47.0f);
            }
            // A new cell is a vertical layout with a rounded icon above a single-line,
            // end-ellipsized title. The holder is kept as the layout's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.icon = new AdGifImageView(context,
                        DisplayUtils.dpToPxByTypedValue(context, 10.0f));
                LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(iconWidth, iconWidth);
                linearLayout.addView(holder.icon, logoParams);
                holder.title = new TextView(context);
                holder.title.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.title.setMaxLines(1);
                holder.title.setTextColor(Color.parseColor("#333333"));
                if (isPortrait) {
                    holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);
                } else {
                    holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0F);
                }
                holder.title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (isPortrait) {
                    titleParams.topMargin = DisplayUtils.dpToPxByTypedValue(context, 7.67f);
                } else {
                    titleParams.topMargin = DisplayUtils.dpToPxByTypedValue(context, 7.0f);
                }
                linearLayout.addView(holder.title, titleParams);
                linearLayout.setTag(holder);
                convertView = linearLayout;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            convertView.setBackgroundColor(Color.TRANSPARENT);
            convertView.setClickable(true);

            final BoxAdState item = getItem(position);
            if (item != null) {
                final AdItem2 adItem = item.getAdModel();
                final String imageUrl = AdActionUtils.getDeepLinkUrl(item.getAdModel());
                // The icon is tagged with the URL's key. Each async callback compares the tag with
                // the key of the URL it loaded, so a cell recycled for another item ignores a late
                // result.
                final String md5ImageUrl = AdUtils2.getUrlKey(imageUrl);
                holder.icon.setTag(""+md5ImageUrl);
                // Images load only for items already marked shown. Unshown items get the
                // placeholder set at the end of binding.
                if (item.isShown()) {
                    // GIF URLs go through the image manager to become animated material. Other
                    // images are decoded with a sample size fitted to the icon edge.
                    if (AdUtils2.isGifUrl(imageUrl)) {
                        AdImageManager.getInstance().load(imageUrl, new ImageCallback() {
                            @Override
                            public void onImageLoaded(ImageLoadResult result) {
                                Object tag = holder.icon.getTag();
                                if (tag != null && imageUrl != null && tag.equals(AdUtils2.getUrlKey(imageUrl))) {
                                    holder.icon.setImageMaterial(result);
                                }
                            }

                            @Override
                            public void onImageLoadFailed(VivoAdError error) {
                                Object tag = holder.icon.getTag();
                                if (tag != null && imageUrl != null && tag.equals(AdUtils2.getUrlKey(imageUrl))) {
                                    // On failure the tag is cleared, so no later callback for this
                                    // URL can overwrite the placeholder.
                                    holder.icon.setTag("");
                                    holder.icon.setImageDrawable(AssetsTool.getDrawable(context, "vivo_module_biz_ui_box_pkg_icon.png"));
                                }
                            }
                        });
                    } else {
                        float targetWidth = iconWidth;
                        float targetHeight = iconWidth;
                        BitmapUtils.loadBitmapAsync(imageUrl, BitmapUtils.getSampleSize(imageUrl, targetWidth, targetHeight), new BitmapLoadCallback() {
                            @Override
                            public void onImageLoaded(String imageUrl, Bitmap bitmap) {
                                Object tag = holder.icon.getTag();
                                // The imageUrl used in this check is the callback's own parameter,
                                // not the outer variable.
                                if (tag != null && imageUrl != null && tag.equals(AdUtils2.getUrlKey(imageUrl))) {
                                    if (bitmap != null) {
                                        holder.icon.setImageBitmap(bitmap);
                                    } else {
                                        holder.icon.setTag("");
                                        holder.icon.setImageDrawable(AssetsTool.getDrawable(context, "vivo_module_biz_ui_box_pkg_icon.png"));
                                    }
                                }
                            }
                        });
                    }
                }
                holder.title.setText(AdActionUtils.getActionUrl(item.getAdModel()));

                // The icon serves as its own click listener and forwards clicks, with touch
                // coordinates, to the widget listener set next.
                holder.icon.setOnClickListener(holder.icon);
                holder.icon.setOnADWidgetClickListener(new WidgetClickListener() {
                    @Override
                    public void onWidgetClick(final View view, final int x1, final int y1, final int x2, final int y2,
                                              final boolean reportUrlEnable, final AdEventModel.ClickType clickType) {
                        final long clickTime = System.currentTimeMillis();
                        // Clicks within 500 ms of the last handled click are dropped. If the last
                        // handled click was at 1,000 ms, a click at 1,400 is ignored and one at
                        // 1,600 goes through. The time is stored only in handleClick, so a failed
                        // unlock does not start a new window.
                        if (Math.abs(clickTime - BoxPortalAdapter.lastClickTime) <= 500) {
                            return;
                        }
                        if (unlockAction != null) {
                            // When an unlock action is present, the click proceeds only after a
                            // successful unlock. A failed unlock reports the failure and stops
                            // there.
                            unlockAction.doAciton(new UnLockListener() {
                                @Override
                                public void unLock(boolean unLockResult) {
                                    //验证失败上报
                                    if (!unLockResult) {
                                        String adRequest = adParams == null ? "" : adParams.getExtraParamsJSON();
                                        AdReportUtil.reportUnlockFail(context, adItem, adRequest,
                                                AdTypeChecker.isAdType9(adItem));
                                        return;
                                    }
                                    handleClick(view, x1,y1, x2, y2, reportUrlEnable, clickTime, clickType);
                                }
                            });
                        } else {
                            handleClick(view, x1, y1, x2, y2, reportUrlEnable, clickTime, clickType);
                        }

                    }

                    // Runs once a click is accepted. It records the click time, closes the dialog,
                    // performs the jump and reports, and notifies the listener.
                    public void handleClick(View view, int x1, int y1,
                                            int x2, int y2,
                                            boolean reportUrlEnable,
                                            long clickTime, AdEventModel.ClickType clickType){
                        BoxPortalAdapter.lastClickTime = clickTime;
                        // Without a listener or ad model, only the debounce time is updated and
                        // nothing else happens.
                        if (portalListener == null || adItem == null) {
                            return;
                        }
                        if (owner != null) {
                            // The type is set before dismiss so that the duration report sent from
                            // onDismiss carries it.
                            owner.dismissType = 14;
                            owner.dismiss();
                        }
                        boolean close = AdTypeChecker.isAdType9(adItem);
                        String adRequest = "";
                        // The position type is 4 unless params supply a scene.
                        int posType = 4;
                        if (adParams != null) {
                            adRequest = adParams.getExtraParamsJSON();
                            posType = adParams.getScene();
                        }
                        adItem.setClickSource(2);
                        int clickResult = JumpUtils.handleClick(context, adItem,
                                adRequest, posType, close);
                        AdReportUtil.reportClick(close, adItem, adRequest,
                                1, clickResult, posType,
                                x1, y1, x2, y2, null);

                        // Row and column are 1-based. For position 4 with page size 3, the row is
                        // 4/3+1 = 2 and the column is 4%3+1 = 2.
                        int row = -999;
                        int col = -999;
                        if (pageSize > 0) {
                            row = position / pageSize + 1;
                            col = position % pageSize + 1;
                        }
                        AdReportUtil.reportAction(row, col, adItem, AdEventModel.ActionType.CLICK,
                                x1, y1, x2, y2, -999, -999, -999, -999, clickType, "");
                        BoxItemInfo info = new BoxItemInfo();
                        info.setPos(position);
                        info.setPkgName(AdActionUtils.getPackageName(adItem));
                        portalListener.onAdClick(info);
                    }
                });

                // Unshown items keep an empty tag and the placeholder icon, so no pending load can
                // replace it.
                if (!item.isShown()) {
                    holder.icon.setTag("");
                    holder.icon.setImageDrawable(AssetsTool.getDrawable(context, "vivo_module_biz_ui_box_pkg_icon.png"));
                }
            }
            viewCache.put(""+position, convertView);
            return convertView;
        }

        /**
         * Only positions that have already been built can be refreshed. The cached view is rebound
         * in place with no parent.
         */
        public void refreshView(int position) {
            View view = viewCache.get(""+position);
            if (view != null) {
                View newView = getView(position, view, null);
                newView.postInvalidate();
            }
        }

        public void setPageSize(int num) {
            this.pageSize = num;
        }

        public void setUnlockAction(ActionUnLock unlockAction) {
            this.unlockAction = unlockAction;
        }
    }

    /**
     * The view holder for speeding up the grid population.
     */
    static class ViewHolder {
        public AdGifImageView icon;
        public TextView title;
    }
}
