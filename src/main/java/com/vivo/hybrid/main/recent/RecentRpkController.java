/*
 * Shows a horizontal row of recent apps, built from MessageInfo items, inside a RecyclerView
 * supplied by the host, and passes taps on them to a RecentAppSelectListener. The constructor
 * stores the host RecyclerView, the context and the app's package and version. initView then
 * attaches a fresh RecentAdapter with a horizontal LinearLayoutManager, but only when the context
 * is a RuntimeActivity. setRecentApps later pushes a list into that adapter, which works out edge
 * and gap margins from screen width, tablet and foldable state before redrawing. A font scale read
 * from the "sysop" provider, together with the static baseItemWidth, sets the title text size of
 * each new view holder.
 */
package com.vivo.hybrid.main.recent;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.R;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.log.Logger;
import com.vivo.hybrid.main.model.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brivirel.common.utils.DisplayUtil;
import org.brivirel.common.utils.WideScreenHelper;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.runtime.RuntimeActivity;

public class RecentRpkController {
    private final String TAG = "RecentRpkController";
    /**
     * Set by setRecentApps; item clicks are passed on to it and are dropped while it is null.
     */
    private RecentAppSelectListener selectListener = null;
    /**
     * Created by initTopList, or by refreshRecentApps if it is still null; the click listener
     * reads tapped items back from it.
     */
    private RecentAdapter adapter = null;

    /**
     * Handed to each new RecentAdapter, which copies it into its own list, so later changes here
     * reach the adapter only through updateItems.
     */
    private List<MessageInfo> recentApps = new ArrayList<>();
    private RecyclerView recentRecyclerView = null;//横向排布的listview
    /**
     * Base value in dp for the title text size; adjustFontScale divides it by the screen scale
     * ratio outside the standard layout.
     */
    private static final int DEFAULT_BASE_ITEM_WIDTH = 11;
    private static int baseItemWidth = DEFAULT_BASE_ITEM_WIDTH;
    private String packageName = "";
    private String versionName = "";

    private RecyclerView hostRecyclerView = null;
    private Context context = null;
    /**
     * Read once per controller from system properties; setFoldableDevice can override isFoldable
     * afterwards.
     */
    private boolean isTablet = SystemPropertiesUtils.isTablet();
    private boolean isFoldable = SystemPropertiesUtils.isFoldable();
    /**
     * When false, densities and widths are divided by the provider's screen scale ratio, and the
     * other item layout is inflated.
     */
    private boolean useStandardLayout = false;
    /**
     * Factor applied to the title text size; stays 1.0 unless adjustFontScale finds a valid level.
     */
    private float fontScale = 1.0f;
    private boolean fontScaleEnabled = false;

    /**
     * versionName is the version code turned into a string; with a null appInfo, package and
     * version both stay empty.
     */
    public RecentRpkController(RecyclerView recyclerView, Context context, org.brivirel.model.BaseAppInfo appInfo,
            boolean isStandardLayout) {
        if (appInfo != null) {
            this.packageName = appInfo.getPackage();
            this.versionName = "" + appInfo.getVersionCode();
        }
        this.useStandardLayout = isStandardLayout;
        this.hostRecyclerView = recyclerView;
        this.context = context;
    }

    public void setFoldableDevice(boolean foldable) {
        isFoldable = foldable;
    }

    /**
     * Replaces the context used by refreshRecentApps and by the adjustFontScale call inside
     * setFontAdjustEnabled.
     */
    public void bindContext(Context context) {
        this.context = context;
    }

    /**
     * Enabling recomputes fontScale at once with the bound context; disabling leaves fontScale as
     * it is, but view holders then ignore it.
     */
    public void setFontAdjustEnabled(boolean enabled) {
        fontScaleEnabled = enabled;
        adjustFontScale(context);
    }

    /**
     * Reads the font level table and the current level from the "sysop" provider. The current
     * level is 1-based: level 3 with levels {0.9, 1.0, 1.1, 1.2} gives fontScale 1.1. A missing or
     * non-array table, or a level outside 1..length, leaves fontScale unchanged.
     */
    public void adjustFontScale(Context context) {
        if (fontScaleEnabled && context != null) {
            org.brivirel.k.HostSysOpProvider provider = (org.brivirel.k.HostSysOpProvider) ProviderManager.getDefault().getProvider("sysop");
            Map fontConfigMap = provider.getFontLevelConfig(context);
            if (!useStandardLayout) {
                float scaleRatio = provider.getScreenScaleRatio(context);
                // baseItemWidth is static and shared by every controller; each call recomputes it
                // from the fixed default. The int cast truncates, e.g. 11 / 1.2 gives 9.
                baseItemWidth = (int) (DEFAULT_BASE_ITEM_WIDTH / scaleRatio);
            }
            float[] fontLevels = null;
            // Level used when the map has no usable current level.
            int fontLevel = 3;
            try {
                if (fontConfigMap != null && fontConfigMap.containsKey("font_size_levels")) {
                    Object realLevelO = fontConfigMap.get("font_size_levels");
                    // The cast to float[] throws ClassCastException for any other array type, and
                    // the catch below only logs it.
                    if (realLevelO != null && realLevelO.getClass().isArray()) {
                        fontLevels = (float[]) realLevelO;
                    }
                }
                if (fontConfigMap == null || !fontConfigMap.containsKey("font_size_current_level")) {
                    Logger.d(TAG, "getFontLevelAdjustSize tmpFontLevel use default.");
                } else {
                    Object currentLevelO = fontConfigMap.get("font_size_current_level");
                    // Only an Integer value is taken; any other type keeps the default level 3.
                    if (currentLevelO instanceof Integer) {
                        fontLevel = (Integer) currentLevelO;
                    }
                }
            } catch (Exception e) {
                Logger.d(TAG, "getFontLevelAdjustSize error : " + e.getMessage());
            }

            if (fontLevels == null || fontLevels.length == 0) {
                Logger.d(TAG, "getFontLevelAdjustSize realFontLevels is not valid.");
            } else {
                if (fontLevel > 0 && fontLevel <= fontLevels.length) {
                    fontScale = fontLevels[fontLevel - 1];
                }
            }

        }
    }

    /**
     * Needs a RuntimeActivity; with any other context no adapter or layout manager is set here.
     */
    public void initView(Context mContext) {
        if (!(mContext instanceof RuntimeActivity)) {
            Log.e(TAG, "initView error: mContext is not an instance of RuntimeActivity.");
            return;
        }
        bindRecyclerView();
        initTopList(mContext);
    }

    private void bindRecyclerView() {
        recentRecyclerView = hostRecyclerView;
    }


    /**
     * Empties recentApps, so the new adapter holds no items until setRecentApps runs.
     */
    private void initTopList(Context mContext) {
        if (recentRecyclerView == null || mContext == null) {
            Log.w(TAG, "initTopList mRecentListRecyclerView or context is null.");
            return;
        }
        recentApps.clear();
        adapter = new RecentAdapter(mContext, recentApps, "");
        recentRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        recentRecyclerView.setAdapter(adapter);

        // 应用图标的点击监听
        adapter.setClickListener(new ItemClickListener() {
            // When the position is past the adapter's list, title and content stay empty and item
            // stays null, but the listener is still called with the position.
            public void onItemClick(int position, View view) {
                if (null != selectListener) {
                    List<MessageInfo> items;
                    String content = "";
                    String title = "";
                    MessageInfo item = null;
                    if(adapter != null) {
                        items = adapter.getItems();
                        if(items != null && items.size() > position) {
                            item = items.get(position);
                            content = item.getContent();
                            title = item.getTitle();
                        }
                    }
                    selectListener.onRecentAppSelected(position, title, content, item);
                }
            }
        });
    }

    public void setRecentApps(List<MessageInfo> infos, RecentAppSelectListener listener, HashMap<String, Object> param) {
        selectListener = listener;
        refreshRecentApps(infos, (infos != null) ? infos.size() : 0);
    }

    /**
     * Empty or null input hides the RecyclerView and leaves the adapter's items as they were.
     * Otherwise the row is shown and both recentApps and the adapter's copy are replaced, and
     * updateItems also recomputes margins from size.
     */
    private void refreshRecentApps(List<MessageInfo> infos, int size) {
        if (context == null) {
            Log.e(TAG, "initRecentDatas error mContext is null.");
            return;
        }
        if (infos == null || infos.size() == 0) {
            Log.e(TAG, "initRecentDatas error: datas null or size 0.");
            if (recentRecyclerView != null) {
                recentRecyclerView.setVisibility(View.GONE);
            }
            return;
        }

        if (recentRecyclerView != null) {
            recentRecyclerView.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            recentApps.clear();
            recentApps.addAll(infos);
            adapter.updateItems(infos, size);
        } else {
            recentApps.clear();
            recentApps.addAll(infos);
            adapter = new RecentAdapter(context, recentApps, "");
        }
    }

    private boolean isFitScreen(Context activContext) {
        // Only the "fitScreen" mode counts, and only when WideScreenHelper.isNonFitMode() is false and
        // the aspect ratio is not extreme.
        boolean ret = "fitScreen".equals(WideScreenHelper.getMode()) &&
                !WideScreenHelper.isNonFitMode() && !SystemPropertiesUtils.isExtremeAspectRatio(activContext.getApplicationContext());
        return ret;
    }


    /**
     * Called with the tapped position, then the item's title and content, then the item itself;
     * these are empty strings and null when no item is found.
     */
    public interface RecentAppSelectListener {

        /**
         * 应用图标选中的回调
         */
        void onRecentAppSelected(int pos, String view, String content, MessageInfo appInfo);
    }

    /**
     * Called by the adapter from each item's click; initTopList supplies the one that forwards to
     * RecentAppSelectListener.
     */
    public interface ItemClickListener {
        void onItemClick(int position, View view);
    }


    /**
     * Keeps its own copy of the items. It places itemEdgeMargin before the first item and after
     * the last one, and itemLeftMargin before every item except the first.
     */
    public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.ItemViewHolder> {
        private Context context;
        private String source;
        private List<MessageInfo> items = new ArrayList<>();
        private ItemClickListener clickListener;
        private double itemWidth = -2;
        private int itemLeftMargin = 0; //item间的左边距
        private double itemEdgeMargin = 0; //第一个最前面和最后一个最后边的边距

        public RecentAdapter(Context context, List<MessageInfo> items, String source) {
            this.context = context;
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            this.source = source;
        }

        /**
         * Works out margins in pixels from the density, divided by the screen scale ratio outside
         * the standard layout. With up to four items the gap spreads four 52dp icons between 26dp
         * edges: at density 3 and width 1080 it is (1080 - 156 - 624) / 3 = 100 px. More than four
         * items use a fixed 24dp gap. Interval mode overrides both with 40dp edges and 28dp gaps.
         */
        private void initItemWidth(int size) {
            // The window width can only be read from an Activity, so otherwise the previous
            // margins stay in place.
            if (!(context instanceof Activity)) {
                Log.e("MenubarRecentAdapter", "initItemWidth error: mContext is not an instance of Activity.");
                return;
            }
            float mDensity = context.getResources().getDisplayMetrics().density;

            org.brivirel.k.HostSysOpProvider provider = (org.brivirel.k.HostSysOpProvider) ProviderManager.getDefault().getProvider("sysop");
            if (!useStandardLayout) {
                float scaleRatio = provider.getScreenScaleRatio(context);
                mDensity = mDensity / scaleRatio;
            }
            double edgeWidth = 26 * mDensity;
            double foldedEdge = 40 * mDensity;

            double itemLeftMarginFolded = 28 * mDensity;
            double InItemWidth = 52 * mDensity;

            double minItemLeftMargin = 24 * mDensity;

            WindowManager wm = ((Activity) context).getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            // Phone width from the default display; tablets and foldables replace it below.
            double totalWidth = dm.widthPixels;
            double edgeMargin = edgeWidth;

            if (isTablet) {
                totalWidth = DisplayUtil.getScreenWidth(context);
            }
            boolean interval = false;
            // On foldables, an extreme aspect ratio or fit-screen mode uses the secondary display
            // width. Any other mode uses a fixed dimension resource and sets interval.
            if (isFoldable) {
                boolean isExtreme = SystemPropertiesUtils.isExtremeAspectRatio(context.getApplicationContext());
                if (isExtreme) {
                    totalWidth = SystemPropertiesUtils.getSecondaryDisplayWidth(context.getApplicationContext());
                    interval = false;
                } else {
                    interval = !isFitScreen(context);
                    if (interval) {
                        totalWidth = context.getResources().getDimensionPixelSize(R.dimen.fold_full_screen_menubar_width);//展开全屏时固定值
                        if (!useStandardLayout) {
                            float scaleRatio = provider.getScreenScaleRatio(context);
                            totalWidth = totalWidth / scaleRatio;
                        }
                    } else {
                        totalWidth = SystemPropertiesUtils.getSecondaryDisplayWidth(context.getApplicationContext());
                    }
                }
            }

            if (size > 4) {
                edgeMargin = edgeWidth;
                itemLeftMargin = (int) minItemLeftMargin;
            } else {
                // The int cast truncates toward zero, so 100.6 px becomes a 100 px gap.
                itemLeftMargin = (int) ((totalWidth - edgeWidth * 2 - InItemWidth * 4) / 3);
            }
            // Checked last, so the folded values win whatever the item count.
            if (interval) {
                edgeMargin = foldedEdge;
                itemLeftMargin = (int) itemLeftMarginFolded;
            }
            itemEdgeMargin = edgeMargin;
        }

        /**
         * size comes from the caller and drives only the margin choice, not how many items are
         * shown.
         */
        public void updateItems(List<MessageInfo> infos, int size) {
            items.clear();
            if (infos != null) {
                items.addAll(infos);
            }
            initItemWidth(size);
            notifyDataSetChanged();
        }

        public void setClickListener(ItemClickListener listener) {
            clickListener = listener;
        }

        /**
         * Picks one of two item layouts according to useStandardLayout.
         */
        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = null;
            if (useStandardLayout) {
                view = LayoutInflater.from(context).inflate(R.layout.menubar_recentapp_itemview, parent, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.menubar_recentapp_itemview_standard, parent, false);
            }
            if ((int) itemWidth != -2) {
                // 布局的宽度和高度。
                view.setLayoutParams(new LinearLayout.LayoutParams((int) itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            // 绑定数据
            if (position < items.size()) {
                MessageInfo item = items.get(position);
                if (item != null) {
                    holder.titleView.setText(item.getTitle());
                    // The content description adds a common button label after the title for
                    // screen readers.
                    holder.itemView.setContentDescription(holder.titleView.getText() + " " +
                            holder.itemView.getContext().getString(R.string.talkback_common_button));
                    // The package name field is parsed as a URI and given to the image view; an
                    // empty value leaves a recycled holder's previous icon in place.
                    String iconBoard = item.getPackageName();
                    if (!TextUtils.isEmpty(iconBoard)) {
                        try {
                            Uri uri = Uri.parse(iconBoard);
                            holder.icon.setImageURI(uri);
                        } catch (Exception e) {
                            Log.e("MenubarRecentAdapter", "onBindViewHolder Uri.parse exception : " + e.getMessage());
                        }
                    }
                }
            }
            // 设置边距
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            // Margins are written into whichever LayoutParams type the view carries. A single item
            // takes only the first-item branch, so it gets no right edge margin.
            if (lp instanceof RecyclerView.LayoutParams) {
                // 第一个最左边边为 itemEdgeMargin
                if (position == 0) {
                    ((RecyclerView.LayoutParams) lp).leftMargin = (int)itemEdgeMargin;
                    ((RecyclerView.LayoutParams) lp).rightMargin = 0;

                } else if (position == items.size() - 1) {
                    ((RecyclerView.LayoutParams) lp).leftMargin = itemLeftMargin;
                    ((RecyclerView.LayoutParams) lp).rightMargin = (int)itemEdgeMargin;
                } else {
                    ((RecyclerView.LayoutParams) lp).leftMargin = itemLeftMargin;
                    ((RecyclerView.LayoutParams) lp).rightMargin = 0;
                }
            } else if (lp instanceof LinearLayout.LayoutParams) {
                // 第一个最左边边为 itemEdgeMargin
                if (position == 0) {
                    ((LinearLayout.LayoutParams) lp).leftMargin = (int)itemEdgeMargin;
                    ((LinearLayout.LayoutParams) lp).rightMargin = 0;

                } else if (position == items.size() - 1) {
                    ((LinearLayout.LayoutParams) lp).leftMargin = itemLeftMargin;
                    ((LinearLayout.LayoutParams) lp).rightMargin = (int)itemEdgeMargin;
                } else {
                    ((LinearLayout.LayoutParams) lp).leftMargin = itemLeftMargin;
                    ((LinearLayout.LayoutParams) lp).rightMargin = 0;
                }
            }
            holder.titleView.setTextColor(context.getResources().getColor(R.color.dialog_title_text_color));
            // A new click listener is set on every bind and reports the position captured at that
            // bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(position, holder.itemView);
                        if(context != null) {
                        }
                    }
                }
            });
        }

        public int getItemCount() {
            return items.size();
        }

        /**
         * Returns the adapter's live list, not a copy.
         */
        public List<MessageInfo> getItems() {
            return items;
        }

        /**
         * The font scale is applied once, when the holder is created: the text size in px is
         * dip2Pixel of baseItemWidth times fontScale. Holders created before a font change
         * therefore keep their old size, and with scaling off or fontScale at 1.0 the layout's own
         * size stays.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            private SimpleDraweeView icon;
            private TextView titleView;

            public ItemViewHolder(@NonNull View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.menubar_recentapp_item_borderimage);
                titleView = itemView.findViewById(R.id.recentapp_item_tv);
                if (fontScaleEnabled && fontScale != 1.0f) {
                    if (context != null) {
                        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) DisplayUtil.dip2Pixel(context, baseItemWidth)*fontScale);
                    }
                }
            }
        }
    }

}
