/*
 * Shows a banner of up to five ad icons in a grid and handles its close button and icon clicks.
 * The host builds it with a listener, box parameters and an exposure listener, and should call
 * setDataList, setReqId and setActionUnLock before show(), since show reads what they store.
 * show() builds or reuses the grid, adapter and close button and binds the item list. When the
 * grid reports exposure the time is recorded, and close() removes the view, reports how long it
 * stayed up with the current scene and posts onAdClose. An icon click passes a 500 ms shared
 * debounce and an optional unlock step, closes the banner with scene 14, opens the ad, sends click
 * and grid-position reports, then calls onAdClick.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdConfig;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdGifImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.model.ImageLoadResult;
import com.vivo.mobilead.model.VivoAdError;
import com.vivo.mobilead.unified.ActionUnLock;
import com.vivo.mobilead.unified.UnLockListener;
import com.vivo.mobilead.unified.base.callback.BitmapLoadCallback;
import com.vivo.mobilead.unified.box.BoxAdParams;
import com.vivo.mobilead.unified.box.BoxAdState;
import com.vivo.mobilead.unified.box.BoxItemInfo;
import com.vivo.mobilead.unified.box.boxbanner.UnifiedVivoBoxBannerListener;
import com.vivo.mobilead.util.AdActionUtils;
import com.vivo.mobilead.util.AdReportUtil;
import com.vivo.mobilead.util.AdTypeChecker;
import com.vivo.mobilead.util.AdUtils2;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.BitmapUtils;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.JumpUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 负责盒子横幅的关闭、点击
 */

public class BoxBannerView extends RelativeLayout implements View.OnClickListener {
    /**
     * Whether the close button is shown; setDataList sets it from the first item's ad config, and
     * setupViews and show apply it on each show.
     */
    private boolean closeVisible;
    //盒子横幅回调接口
    private UnifiedVivoBoxBannerListener listener;
    /**
     * Supplies the position id, extra params JSON and scene for reports; when null, reports fall
     * back to empty strings and the adapter falls back to scene 4.
     */
    private BoxAdParams adParams;
    /**
     * Handed to the adapter on each show; only the first five entries are displayed, because
     * BoxAdapter.getCount caps at five.
     */
    private List<BoxAdState> itemList;
    /**
     * Created on the first show and reused afterwards, so repeated show calls rebind the grid
     * instead of stacking new children.
     */
    private ExposureGridView gridView;
    private BoxAdapter adapter;
    /**
     * Host exposure listener; setupViews wraps it so the exposure time is recorded before the host
     * is told.
     */
    private ExposureGridView.ExposureListener exposureListener;

    //上报用的场景值
    private int reportScene = 15;
    /**
     * Optional gate passed to the adapter in setupViews; when set, each icon click waits for its
     * unlock result. It only reaches the adapter on the next show.
     */
    private ActionUnLock actionUnLock;
    private ImageView closeButton;
    /**
     * Millis when the grid last reported exposure; reportExposure subtracts it from the current
     * time to get the display duration.
     */
    private long exposureTime;
    private String reqId;

    /**
     * Starts hidden (GONE) until show(); being clickable, the view consumes touches on its own
     * body rather than letting them fall through.
     */
    public BoxBannerView(Context context,
                         UnifiedVivoBoxBannerListener listener,
                         BoxAdParams adParams,
                         ExposureGridView.ExposureListener exposureListener) {
        super(context);
        setClickable(true);
        setVisibility(GONE);
        this.listener = listener;
        this.adParams = adParams;
        this.exposureListener = exposureListener;
    }

    /**
     * Sends the close report with the request id, position id, scene (15 unless an icon click set
     * 14), extra params and the time since exposure. For example, exposed at 1000 ms and closed at
     * 4500 ms gives 3500.
     */
    private void reportExposure() {
        String positionId = "";
        String extraParamsJSON = "";
        if (adParams != null) {
            positionId = adParams.getPositionId();
            extraParamsJSON = adParams.getExtraParamsJSON();
        }
        AdReportUtil.reportBoxBannerClose(reqId, positionId, reportScene, extraParamsJSON,
                System.currentTimeMillis() - exposureTime);
    }


    /**
     * Width needed for five 54 dp columns with four 14 dp gaps: 5×54 + 4×14 = 326 dp, each part
     * converted to px. As a side effect it also sets the grid spacing to that 14 dp gap if the
     * grid exists.
     */
    public int getLeastWidth() {
        int itemWidth = DisplayUtils.dpToPxByTypedValue(getContext(), 54);
        int hSpaceWidth = DisplayUtils.dpToPxByTypedValue(getContext(), 14);
        if (gridView != null) {
            gridView.setHorizontalSpacing(hSpaceWidth);
        }
        return itemWidth * 5 + hSpaceWidth * 4;
    }

    /**
     * Only the close button registers this listener (in setupViews), so any click that arrives
     * here closes the banner with the current scene.
     */
    @Override
    public void onClick(View v) {
        close();
    }

    public void setActionUnLock(ActionUnLock f) {
        actionUnLock = f;
    }

    /**
     * The close button type in the first item's ad config decides visibility: 1 shows it, and a
     * null item, ad or config hides it. A null or empty list leaves the previous closeVisible
     * untouched.
     */
    public void setDataList(List<BoxAdState> viewItems) {
        itemList = viewItems;
        if (viewItems != null && !viewItems.isEmpty()) {
            boolean visible = false;
            BoxAdState firstItem = viewItems.get(0);
            if (firstItem != null) {
                AdItem2 ad = firstItem.getAdModel();
                if (ad != null) {
                    AdConfig cfg = ad.getAdConfig();
                    if (cfg != null && cfg.getCloseButtonType() == 1) {
                        visible = true;
                    }
                }
            }
            closeVisible = visible;
        }
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    /**
     * The view is made visible and then its children are built; the adapter is created in
     * setupViews, so it is non-null by the time items are bound. A null itemList gives a count of
     * 0 and an empty grid.
     */
    public void show() {
        setVisibility(VISIBLE);
        setupViews(adParams);
        if (closeButton != null) {
            if (closeVisible) {
                closeButton.setVisibility(View.VISIBLE);
            } else {
                closeButton.setVisibility(View.GONE);
            }
        }
        adapter.setItems(itemList);
        adapter.notifyDataSetChanged();
    }


    /**
     * Lays out five 54 dp columns with margins of 87.33 dp top, 26.27 dp bottom and 19 dp on each
     * side. Both orientations use STRETCH_SPACING, so leftover width is spread between columns;
     * portrait also resets the spacing to 0 first. The background drawable is chosen by
     * orientation.
     */
    private void setupViews(BoxAdParams adParam) {
        Context context = getContext();
        boolean isPortrait = AdUtils2.isPortrait(getContext());
        if (gridView == null) {
            gridView = new ExposureGridView(getContext());
        }
        // Replaced on every call; it records the exposure time before forwarding, so close can
        // measure the duration.
        gridView.setExposureListener(new ExposureGridView.ExposureListener() {
            @Override
            public void onExposed(ExposureGridView view) {
                exposureTime = System.currentTimeMillis();
                if (exposureListener != null) {
                    exposureListener.onExposed(view);
                }
            }
        });
        gridView.setNumColumns(5);

        //创建adapter
        if (adapter == null) {
            adapter = new BoxAdapter(context, listener, this, adParam);
        }
        // Passed again on each call, so an unlock action set after the adapter was created takes
        // effect on the next show.
        adapter.setUnLockAction(actionUnLock);
        adapter.setMaxCount(5);
        gridView.setAdapter(adapter);
        int itemWidth = DisplayUtils.dpToPxByTypedValue(context, 54);
        gridView.setColumnWidth(itemWidth);
        LayoutParams gvlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        gvlp.topMargin = DisplayUtils.dpToPxByTypedValue(context, 87.33f);
        gvlp.bottomMargin = DisplayUtils.dpToPxByTypedValue(context, 26.27f);
        gvlp.leftMargin = DisplayUtils.dpToPxByTypedValue(context, 19);
        gvlp.rightMargin = DisplayUtils.dpToPxByTypedValue(context, 19);
        if (isPortrait) {
            gridView.setHorizontalSpacing(0);
            gridView.setStretchMode(GridView.STRETCH_SPACING);
        } else {
            gridView.setStretchMode(GridView.STRETCH_SPACING);
        }
        // The indexOfChild check lets repeated show calls update the layout params instead of
        // adding the grid a second time; the close button uses the same check further down.
        if (indexOfChild(gridView) < 0) {
            addView(gridView, gvlp);
        } else {
            updateViewLayout(gridView, gvlp);
        }

        if (closeButton == null) {
            closeButton = new ImageView(context);
        }

        // The close icon is a 29.33 dp square pinned to the top-right corner.
        Drawable cBtnDrawable =
                AssetsTool.getDrawable(context, "vivo_module_biz_ui_box_portal_close.png");
        closeButton.setImageDrawable(cBtnDrawable);
        int closeBtnWidth = DisplayUtils.dpToPxByTypedValue(context, 29.33f);
        int closeBtnHeight = DisplayUtils.dpToPxByTypedValue(context, 29.33f);
        LayoutParams btnLp = new LayoutParams(closeBtnWidth, closeBtnHeight);
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        if (indexOfChild(closeButton) < 0) {
            addView(closeButton, btnLp);
        } else {
            updateViewLayout(closeButton, btnLp);
        }
        closeButton.setOnClickListener(this);

        if (closeVisible) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }

        if (isPortrait) {
            setBackground(AssetsTool.getDrawable(context, "vivo_module_biz_ui_box_banner_p_bg.png"));
        } else {
            setBackground(AssetsTool.getDrawable(context, "vivo_module_biz_ui_box_banner_h_bg.png"));
        }
    }

    /**
     * A failure while removing from the parent is caught, so the close report and the onAdClose
     * callback still run. The callback is posted through TaskExecutor rather than called inline.
     * The adapter's click handler also calls this method.
     */
    void close() {
        try {
            ViewParent vp = getParent();
            if (vp instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(BoxBannerView.this);
            }
        } catch (Exception e) {

        }
        reportExposure();
        if (listener != null) {
            TaskExecutor.post(new SafeRunnable() {
                @Override
                public void safelyRun() {
                    listener.onAdClose();
                }
            });
        }
    }

    /**
     * The value returned by the state's getCount() is used as the adapter position to refresh.
     * Nothing happens for a null state, before the first show, or when no cell is cached under
     * that position.
     */
    public void refreshItem(BoxAdState adItemView) {
        if (adItemView == null) {
            return;
        }

        if (adapter == null) {
            return;
        }

        adapter.refreshItemView(adItemView.getCount());
    }




    /**
     * View holder stored as the tag of each cell's root layout, so a recycled cell reuses its icon
     * and title without rebuilding them.
     */
    private static class ItemViews {
        public AdGifImageView icon;
        public TextView title;
    }

    /**
     * Builds the grid cells, loads their icons and dispatches clicks; it remembers the last view
     * returned for each position in viewCache for refreshItemView.
     */
    private static class BoxAdapter extends BaseAdapter {
        private Context context;
        private UnifiedVivoBoxBannerListener closeListener;
        private BoxBannerView owner;
        private List<BoxAdState> items;
        private int maxCount = 5;
        private ActionUnLock unLockAction;
        private HashMap<String, View> viewCache = new HashMap<String, View>();
        /**
         * Static, so the 500 ms debounce is shared by every BoxAdapter instance. It is updated
         * only when a click is actually handled, so a failed unlock does not start the window.
         */
        private static long lastClickTime = 0;
        private BoxAdParams adParams;


        public void setMaxCount(int mc) {
            this.maxCount = mc;
        }

        public BoxAdapter(Context context, UnifiedVivoBoxBannerListener listener, BoxBannerView owner, BoxAdParams adParams) {
            this.context = context;
            this.closeListener = listener;
            this.owner = owner;
            this.adParams = adParams;
        }

        public void setUnLockAction(ActionUnLock f) {
            unLockAction = f;
        }

        public void setItems(List<BoxAdState> items) {
            this.items = items;
        }

        /**
         * Capped at five regardless of maxCount: 8 items give 5 cells and a null list gives 0.
         */
        @Override
        public int getCount() {
            if (items == null) {
                return 0;
            }
            if (items.size() > 5) {
                return 5;
            } else {
                return items.size();
            }
        }

        @Override
        public BoxAdState getItem(int position) {
            if (items == null || position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        /**
         * Every position reports id 0.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemViews itemViews;
            int w = DisplayUtils.dpToPxByTypedValue(context, 43.2f);
            if (convertView == null) {
                itemViews = new ItemViews();
                LinearLayout rootLayout = new LinearLayout(context);
                rootLayout.setOrientation(LinearLayout.VERTICAL);
                rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                itemViews.icon = new AdGifImageView(context, DisplayUtils.dpToPxByTypedValue(context, 10));
                LinearLayout.LayoutParams iconLayoutParams= new LinearLayout.LayoutParams(w, w);
                rootLayout.addView(itemViews.icon, iconLayoutParams);

                itemViews.title = new TextView(context);
                itemViews.title.setGravity(Gravity.CENTER_HORIZONTAL);
                itemViews.title.setMaxLines(1);
                itemViews.title.setTextColor(Color.parseColor("#676660"));
                itemViews.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                itemViews.title.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                titleLayoutParams.topMargin = DisplayUtils.dpToPxByTypedValue(context, 7.67f);
                rootLayout.addView(itemViews.title, titleLayoutParams);
                rootLayout.setTag(itemViews);
                convertView = rootLayout;
            } else {
                itemViews = (ItemViews) convertView.getTag();
            }

            // Reset on every bind, because convertView may be a recycled cell.
            convertView.setBackgroundColor(Color.TRANSPARENT);
            convertView.setClickable(true);

            BoxAdState state = getItem(position);
            final AdItem2 ad;
            if (state != null) {
                ad = state.getAdModel();
                final String url = AdActionUtils.getDeepLinkUrl(state.getAdModel());
                String filePath = AdUtils2.getMaterialFilePath(url);
                final AdGifImageView icon = itemViews.icon;
                // The icon's tag is the material file path for this cell's deep link URL. The
                // async callbacks compare against it, so results for an ad the recycled cell no
                // longer shows are dropped.
                itemViews.icon.setTag("" + filePath);

                // Images load only for states that are marked shown; other states get the
                // placeholder further down.
                if (state.isShown()) {
                    if (AdUtils2.isGifUrl(url)) {
                        // GIF URLs load through AdImageManager; other URLs are decoded as a bitmap
                        // downsampled for the icon.
                        AdImageManager.getInstance().loadImage(url, new ImageCallback() {
                            @Override
                            public void onImageLoaded(ImageLoadResult loadResult) {
                                Object _tag = icon.getTag();
                                if (_tag != null && url != null
                                        && _tag.equals(AdUtils2.getMaterialFilePath(url))) {
                                    icon.setImageMaterial(loadResult);
                                }
                            }

                            @Override
                            public void onImageLoadFailed(VivoAdError error) {
                                Object _tag = icon.getTag();
                                if (_tag != null && url != null
                                        && _tag.equals(AdUtils2.getMaterialFilePath(url))) {
                                    // The tag is cleared so that any later callback for the same
                                    // URL no longer matches this cell.
                                    icon.setTag("");
                                    icon.setImageDrawable(AssetsTool.getDrawable(context,
                                            "vivo_module_biz_ui_box_pkg_icon.png"));
                                }
                            }
                        });
                    } else {
                        float bWidth = w;
                        // The sample size is computed for the icon's pixel width on both axes.
                        int inSampleSize = BitmapUtils.getSampleSize(url, bWidth, bWidth);
                        BitmapLoadCallback callback = new BitmapLoadCallback() {
                            @Override
                            public void onImageLoaded(String key, Bitmap bitmap) {
                                Object _tag = icon.getTag();
                                if (_tag == null || key == null
                                        || !_tag.equals(AdUtils2.getMaterialFilePath(key))) {
                                    return;
                                }
                                if (bitmap != null) {
                                    icon.setImageBitmap(bitmap);
                                } else {
                                    icon.setTag("");
                                    icon.setImageDrawable(AssetsTool.getDrawable(context,
                                            "vivo_module_biz_ui_box_pkg_icon.png"));
                                }
                            }
                        };
                        BitmapUtils.loadBitmapAsync(url, inSampleSize,  callback);
                    }
                }
                // The title shows the text returned by getActionUrl for the ad model.
                String actionText = AdActionUtils.getActionUrl(state.getAdModel());
                itemViews.title.setText(actionText);
                itemViews.icon.setOnClickListener(itemViews.icon);

                // 分发点击
                itemViews.icon.setOnADWidgetClickListener(new WidgetClickListener() {
                    @Override
                    public void onWidgetClick(final View view, final int clickArea, final int reportType, final int adIndex,
                                              final int subAdIndex, final boolean isOnlineUrl, final AdEventModel.ClickType clickType) {
                        final long now = System.currentTimeMillis();
                        // Clicks within 500 ms of the last handled click, on any cell or adapter,
                        // are ignored. Because of abs, a clock set backwards still counts as
                        // elapsed time: last 10000 and now 9000 gives 1000, which is accepted.
                        if (Math.abs(now - lastClickTime) > 500) {
                            ActionUnLock unLockAction1 = unLockAction;
                            if (unLockAction1 != null) {
                                // With an unlock gate, the click goes ahead only if unlock reports
                                // true, and it keeps the original `now`. A false result sends an
                                // unlock-failed report and leaves lastClickTime unchanged.
                                unLockAction1.doAciton(new UnLockListener() {
                                    @Override
                                    public void unLock(boolean b) {
                                        if (b) {
                                            handleClick(view, clickArea, reportType, adIndex,
                                                    subAdIndex, isOnlineUrl, now, clickType);
                                        } else {
                                            String srcTmp = "";
                                            if (adParams != null) {
                                                srcTmp = adParams.getExtraParamsJSON();
                                            }
                                            boolean isAdType9 = AdTypeChecker.isAdType9(ad);
                                            AdReportUtil.reportUnLockFailed(context,
                                                    ad,
                                                    srcTmp,
                                                    isAdType9);
                                        }

                                    }
                                });
                            } else {
                                handleClick(view, clickArea, reportType, adIndex, subAdIndex, isOnlineUrl, now, clickType);
                            }
                        }
                    }

                    // lastClickTime is updated first, even when the rest is skipped for a missing
                    // listener or ad. The banner is then closed with scene 14, so its close report
                    // carries the click scene, and only after that is the ad opened and reported.
                    public void handleClick(View view, int clickArea, int reportType, int adIndex,
                                            int subAdIndex,
                                            boolean isOnlineUrl,
                                            long now, AdEventModel.ClickType clickType) {
                        lastClickTime = now;
                        if (closeListener != null && ad != null) {
                            if (owner != null) {
                                owner.reportScene = 14;
                                owner.close();
                            }
                            boolean isAdType9 = AdTypeChecker.isAdType9(ad);
                            String srcTmp = "";
                            // Scene 4 is used when there are no params.
                            int adSceneTmp = 4;
                            if(adParams != null){
                                srcTmp = adParams.getExtraParamsJSON();
                                adSceneTmp = adParams.getScene();
                            }
                            // Click source 2 is set for box clicks; MaterialAdView's icon sets 1.
                            ad.setClickSource(2);
                            // The link key returned from the jump is passed into the click report.
                            int linkKey = JumpUtils.handleClick(context,
                                    ad, srcTmp,
                                    adSceneTmp, isAdType9);
                            AdReportUtil.reportClick(isAdType9, ad, srcTmp,
                                    1, linkKey, adSceneTmp,
                                    clickArea, reportType, adIndex, subAdIndex, null);


                            //点击上报
                            int row = -999;
                            int col = -999;
                            // Row and column are 1-based: position 3 with maxCount 5 gives row 1,
                            // column 4. Both stay -999 if maxCount is not positive.
                            if (maxCount > 0) {
                                row = position / maxCount + 1;
                                col = position % maxCount + 1;
                            }
                            AdReportUtil.reportBoxItemEvent(row, col,
                                    ad, AdEventModel.ActionType.CLICK,
                                    clickArea,
                                    reportType,
                                    adIndex, subAdIndex,
                                    -999, -999,
                                    -999, -999, clickType, "");


                            // The host receives the 0-based cell position and the ad's package
                            // name.
                            BoxItemInfo pkgInfo = new BoxItemInfo();
                            pkgInfo.setPos(position);
                            pkgInfo.setPkgName(AdActionUtils.getPackageName(ad));
                            closeListener.onAdClick(pkgInfo);
                        }
                    }
                });

                if (!state.isShown()) {
                    icon.setTag("");
                    itemViews.icon.setImageDrawable(AssetsTool.getDrawable(context,
                            "vivo_module_biz_ui_box_pkg_icon.png"));
                }
            }
            // Stored under the position as a string, overwriting any earlier cell for that
            // position; refreshItemView reads it back.
            viewCache.put(position + "", convertView);
            return convertView;
        }

        /**
         * Rebinds the cached cell in place with a null parent and schedules a redraw; positions
         * with no cached cell are ignored.
         */
        public void refreshItemView(int position) {
            View v = viewCache.get(position + "");
            if (v != null) {
                getView(position, v, null).postInvalidate();
            }
        }
    }
}
