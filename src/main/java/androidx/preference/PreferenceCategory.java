/*
 * Groups preferences under a heading row and, when its card-group flag is on, gives each visible
 * child a card position so the group reads as one block. Binding runs in a fixed order: the base
 * bind, accessibility-heading tagging, loadVivoListItem to lay out the heading, divider and
 * optional widget, then initCardStyle to snapshot the visible children and assign their card
 * types, and finally the subclass hook. Card state lives in VPreference objects: the category's
 * own, one inside each VivoPreference child, and one per other child kept in a map. Setters mark
 * changes through notifyChanged so the next bind picks them up.
 */
package androidx.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.TypedArrayUtils;

import com.torviria.core.shape.ResultCallback;
import com.torviria.core.shape.NightModeUtils;
import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.DensityUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.ColorResUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.widget.listitem.VListHeading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于 {@link PreferenceScreen} 中将一组相关的 {@link Preference} 相结合的容器 。
 *
 * <p>此对象的外观由主题 {@code} 样式属性与 own style 之间的合并结果定义
 * <i>preferenceCategoryStyle</i>.
 *
 * @see PreferenceCategory
 */
public class PreferenceCategory extends PreferenceGroup {
    /**
     * 38dp on tablets and 40dp otherwise; the minimum heading height for a titled heading inside a
     * card group.
     */
    private final int minHeight;//viewGroup最小高度

    // State the vendor preference library kept on its Preference superclass; the served
    // androidx.preference has none of it, so the category holds it itself.
    private final VPreference vPreference = new VPreference();
    /**
     * Card state for children that are not VivoPreference. Entries are created on first use by
     * getVisiblePreference(int) and kept for the life of the category, so clearCardType can reset
     * every one of them.
     */
    private final Map<Preference, VPreference> childCardStates = new HashMap<>();
    /**
     * Snapshot of the visible children, rebuilt by getVisiblePreference(). Index-based lookups
     * read this list, so it must be rebuilt before they run.
     */
    private final List<Preference> visiblePreferences = new ArrayList<>();
    private Context themeContext;
    /**
     * Set during bind when the row holds a VListHeading; a later bind without one leaves the
     * previous value in place.
     */
    protected VListHeading headingView;
    private boolean widgetVisible;
    private boolean showDivider = true;
    /**
     * When true, the heading stays visible even with no title or summary.
     */
    private boolean loadingVisible;
    private boolean accessibilityEnabled;
    private boolean cardGroupSuppressed;
    private View widget;
    private int widgetLayoutRes;
    /**
     * -1 means no margin override.
     */
    private int overrideMargin = -1;
    /**
     * Start and end margin copied to each visible child in a card group; like the card margin
     * below, -1 is passed on unchanged.
     */
    private int listContentSaeMargin = -1;
    private int cardMargin = -1;
    private int cardBackground;
    private int dividerLineColor;
    /**
     * Height of an untitled heading in a card group, where it is shown with no top margin.
     */
    private final int headingMinHeight = DensityUtils.dp2Px(16);
    private final int headingTopMargin = DensityUtils.dp2Px(8);
    /**
     * Called with the item view at the end of every loadVivoListItem pass.
     */
    private VPreference.ViewListener viewInitListener;

    /**
     * Accessibility state is read only once, here, so turning a service on later does not change
     * how binds treat the heading. initAttrs runs last, after the fields above are set.
     */
    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        minHeight = DensityUtils.dp2Px(ResultCallback.isPad() ? 38 : 40);
        themeContext = context;
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessibilityEnabled = accessibilityManager != null && accessibilityManager.isEnabled();
        initAttrs(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Resolves the library's preferenceCategoryStyle attribute and falls back to the platform
     * attribute when the theme lacks it.
     */
    public PreferenceCategory(Context context, AttributeSet attrs) {
        this(context, attrs,
                TypedArrayUtils.getAttr(context, R.attr.preferenceCategoryStyle,
                        android.R.attr.preferenceCategoryStyle));
    }

    public PreferenceCategory(Context context) {
        this(context, null);
    }

    /**
     * Lets vPreference read its own attributes first, then reads vshowWidget. That attribute
     * defaults to false, so the heading shows no widget unless the XML asks for one.
     */
    protected void initAttrs(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        vPreference.initAttributes(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VPreference, defStyleAttr, defStyleRes);
        widgetVisible = a.getBoolean(R.styleable.VPreference_vshowWidget, false);
        a.recycle();
    }

    /**
     * This setter and the three below call refreshView only when the value changes, which avoids a
     * needless rebind; refreshView just calls notifyChanged.
     */
    public void setDividerVisibility (boolean visible) {
        if (showDivider != visible) {
            showDivider = visible;
            refreshView();
        }
    }

    public void setLoadingVisibility(boolean loading) {
        if (loadingVisible != loading) {
            loadingVisible = loading;
            refreshView();
        }
    }

    public void setWidgetVisibility(boolean visible) {
        if (widgetVisible != visible) {
            widgetVisible = visible;
            refreshView();
        }
    }

    /**
     * Compared by reference, so passing the same view again does nothing.
     */
    public void setWidget(View widget) {
        if (this.widget != widget) {
            this.widget = widget;
            refreshView();
        }
    }

    @Override
    public boolean isEnabled() {
        // Categories are never enabled
        return false;
    }

    /**
     * Uses the base enabled flag rather than the always-false override above; with the override,
     * every dependent of a category would stay disabled.
     */
    @Override
    public boolean shouldDisableDependents() {
        return !super.isEnabled();
    }

    /**
     * The heading layout is prepared before card types are assigned. The category's own card type
     * is reset to -1 after its children get theirs, so the category never carries a card position
     * itself.
     */
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Tag category title as a11y headings
            holder.itemView.setAccessibilityHeading(true);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            // Use a color matching a11y headings
            TypedValue tv = new TypedValue();
            // With resolveRefs true, tv.data holds the resolved accent colour.
            if (getContext().getTheme().resolveAttribute(
                    androidx.appcompat.R.attr.colorAccent, tv, true)) {
                // On API below 21, a missing accent colour, title or customised colour only
                // skips the tint; the heading setup and card styling still follow.
                final TextView titleView = (TextView) holder.findViewById(android.R.id.title);
                if (titleView != null) {
                    final int fallbackColor = ContextCompat.getColor(getContext(),
                            R.color.preference_fallback_accent_color);
                    final int currentColor = titleView.getCurrentTextColor();
                    // A title color changed from the base class to something other than the
                    // fall back color keeps its color
                    if (currentColor == fallbackColor) {
                        titleView.setTextColor(tv.data);
                    }
                }
            }
        }
        loadVivoListItem(holder);
        initCardStyle(holder);
        setCardType(-1);
        onBindVivoHolder(holder.itemView);
    }

    /**
     * Called at the end of each bind, for a subclass to style the row.
     */
    protected void onBindVivoHolder(View view) {
    }

    /**
     * 初始化列表圆角风格
     */
    public void initCardStyle(PreferenceViewHolder holder) {
        // holder is never read, which lets refreshCardStyle pass null. Positions follow visible
        // order: one child gets 1, two get 2 and 3, and four get 2, 4, 4, 3, with 4 for every
        // middle child.
        getVisiblePreference();
        if (DebugLog.isDebug) {
            DebugLog.d("vandroidxpreference_5.0.0.7_PreferenceCategory",getTitle()+" initCardStyle isCardGroup:"+isCardGroup()+",count="+getPreferenceCount()+",visibleCount="+getVisiblePreferenceCount()+",mListContentSAEMargin="+listContentSaeMargin);
        }
        // With no visible children there is nothing to style, and no margins are copied.
        if(getVisiblePreferenceCount() == 0){
            return;
        }
        if(isCardGroup() && !cardGroupSuppressed) {
            if (getVisiblePreferenceCount() == 1) {
                getVisiblePreference(0).setCardType(1);
            } else if (getVisiblePreferenceCount() == 2) {
                getVisiblePreference(0).setCardType(2);
                getVisiblePreference(1).setCardType(3);
            } else {
                getVisiblePreference(0).setCardType(2);
                for (int i = 1; i < getVisiblePreferenceCount() - 1; i++) {
                    getVisiblePreference(i).setCardType(4);
                }
                getVisiblePreference(getVisiblePreferenceCount() - 1).setCardType(3);

                // Per-child logging covers only the case of three or more children.
                if (DebugLog.isDebug) {
                    for (int i = 0; i < getVisiblePreferenceCount(); i++) {
                        DebugLog.d("vandroidxpreference_5.0.0.7_PreferenceCategory", visiblePreferences.get(i).getTitle() + " getCardType:" + getVisiblePreference(i).getCardType() + ",order=" + getOrder());
                    }
                }
            }
            // Every visible child gets the same margins, background and divider colour, whatever
            // card position it took.
            for (int i =  0; i < getVisiblePreferenceCount(); i++) {
                getVisiblePreference(i).setMarginStartAndEnd(listContentSaeMargin);
                getVisiblePreference(i).setCardMargin(cardMargin);
                getVisiblePreference(i).setCardBackground(cardBackground);
                getVisiblePreference(i).setDividerLineColor(dividerLineColor);
            }
        }
    }
    /**
     * 刷新列表圆角风格
     */
    public void refreshCardStyle() {
        // Resets first so that a child hidden since the last pass drops its old position. Only
        // visible children are then notified to rebind; hidden ones keep -1 without a rebind.
        clearCardType();
        initCardStyle(null);
        for (int i =  0; i < getVisiblePreferenceCount(); i++) {
            visiblePreferences.get(i).notifyChanged();
        }
    }

    public void setViewListener(VPreference.ViewListener listener) {
        viewInitListener = listener;
    }

    public boolean isCardGroup() {
        return vPreference.isCardGroup();
    }

    public void setCardType(int cardType) {
        vPreference.setCardType(cardType);
    }

    /**
     * The override is stored so that each bind can reapply it to the heading bound at that time;
     * before the first bind, headingView is still null.
     */
    public void setMarginStartAndEnd(int margin) {
        overrideMargin = margin;
        // Applied to the bound heading, as the vendor superclass did with its list heading.
        vPreference.listHeading = headingView;
        vPreference.setMarginStartAndEnd(margin);
    }

    public void categoryFollowSystemColor(Context context, TextView titleView) {
        vPreference.categoryFollowSystemColor(context, titleView);
    }

    /**
     * Every change goes through notifyChanged so the next bind rebuilds the row.
     */
    private void refreshView() {
        notifyChanged();
    }

    /**
     * Collects the children that are visible now, in order.
     */
    private void getVisiblePreference() {
        // Cleared first so the list never holds stale or duplicated children between passes.
        visiblePreferences.clear();
        for (int i = 0; i < getPreferenceCount(); i++) {
            Preference preference = getPreference(i);
            if (preference.isVisible()) {
                visiblePreferences.add(preference);
            }
        }
    }

    private int getVisiblePreferenceCount() {
        return visiblePreferences.size();
    }

    /**
     * The card state of the i-th visible child, as collected by getVisiblePreference().
     */
    VPreference getVisiblePreference(int index) {
        // A VivoPreference carries its own state, so changes reach that child directly. Any other
        // child gets a map entry, keyed by the preference object and created on first use.
        Preference preference = visiblePreferences.get(index);
        if (preference instanceof VivoPreference) {
            return ((VivoPreference) preference).vPreference;
        }
        VPreference cardState = childCardStates.get(preference);
        if (cardState == null) {
            cardState = new VPreference();
            childCardStates.put(preference, cardState);
        }
        return cardState;
    }

    /**
     * Refreshes the snapshot, then resets every map entry, which may include children now hidden,
     * and every VivoPreference child, visible or not.
     */
    private void clearCardType() {
        getVisiblePreference();
        for (VPreference cardState : childCardStates.values()) {
            cardState.setCardType(-1);
        }
        for (int i = 0; i < getPreferenceCount(); i++) {
            if (getPreference(i) instanceof VivoPreference) {
                ((VivoPreference) getPreference(i)).vPreference.setCardType(-1);
            }
        }
    }
    private void loadVivoListItem(PreferenceViewHolder holder) {
        if (DebugLog.isDebug) {
            DebugLog.d("vandroidxpreference_5.0.0.7_PreferenceCategory",getTitle()+" loadVivoListItem holder="+holder.itemView+",mShowDivider="+showDivider);
        }
        // Each view is looked up by id and skipped when the row layout lacks it.
        View divider = holder.itemView.findViewById(R.id.preference_divider);
        View vHeading = holder.itemView.findViewById(R.id.preference_heading);
        LinearLayout headLayout = (LinearLayout) holder.itemView.findViewById(R.id.preference_category_content);

        if (headLayout != null) {
            // A heading with no title, summary, icon or widget layout collapses: no minimum
            // height, no top padding, and the row drops out of focus and accessibility. Otherwise
            // it gets a 44dp minimum height and 12dp top padding.
            if (TextUtils.isEmpty(getTitle()) && TextUtils.isEmpty(getSummary())
                && getIcon() == null && getWidgetLayoutResource() == 0) {
                headLayout.setMinimumHeight(0);
                headLayout.setPadding(headLayout.getPaddingLeft(), 0, headLayout.getPaddingRight(), headLayout.getPaddingBottom());
                holder.itemView.setFocusable(false);
                holder.itemView.setFocusableInTouchMode(false);
                holder.itemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                headLayout.setMinimumHeight(DensityUtils.dp2Px(44));
                headLayout.setPadding(headLayout.getPaddingLeft(), DensityUtils.dp2Px(12), headLayout.getPaddingRight(), headLayout.getPaddingBottom());
            }
        }
        if(divider != null){
            divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            if (showDivider) {
                // On tablets the divider gets 20dp above and below and 30dp on each side.
                if (ResultCallback.isPad()) {
                    LinearLayout.LayoutParams dividerLayoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
                    dividerLayoutParams.topMargin = DensityUtils.dp2Px(20);
                    dividerLayoutParams.bottomMargin = DensityUtils.dp2Px(20);
                    dividerLayoutParams.leftMargin = DensityUtils.dp2Px(30);
                    dividerLayoutParams.rightMargin = DensityUtils.dp2Px(30);
                    divider.setLayoutParams(dividerLayoutParams);
                }
                // Runs after the tablet step, so on such devices the side margins end up zero even
                // on a tablet, while the 20dp vertical margins stay.
                if (ReflectUtils.isLegacyDevice() && RomVersionUtils.getRomVersion(themeContext) < 6) {
                    LinearLayout.LayoutParams dividerLayoutParams = (LinearLayout.LayoutParams) divider.getLayoutParams();
                    dividerLayoutParams.leftMargin = DensityUtils.dp2Px(0);
                    dividerLayoutParams.rightMargin = DensityUtils.dp2Px(0);
                    divider.setLayoutParams(dividerLayoutParams);
                }
            }
        }
        if(vHeading instanceof  VListHeading) {
            headingView = (VListHeading) vHeading;
            // With accessibility on, focus goes to the heading and the divider is hidden from
            // accessibility services.
            if (accessibilityEnabled) {
                if(divider != null) {
                    divider.setFocusable(false);
                    divider.setFocusableInTouchMode(false);
                    divider.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                headingView.setFocusable(true);
                headingView.setFocusableInTouchMode(true);
                headingView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Tag category title as a11y headings
                    headingView.setAccessibilityHeading(true);
                }
            }
            // Runs after the accessibility step, so an empty heading with loading and widget off
            // is hidden and unfocusable even when a service is on.
            if (TextUtils.isEmpty(getTitle()) && !loadingVisible && TextUtils.isEmpty(getSummary()) && !widgetVisible) {
                headingView.setFocusable(false);
                headingView.setFocusableInTouchMode(false);
                headingView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                headingView.setVisibility(View.GONE);
            } else {
                headingView.setVisibility(View.VISIBLE);
                if (divider != null) {
                    divider.setFocusable(false);
                    divider.setFocusableInTouchMode(false);
                    divider.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Tag category title as a11y headings
                    headingView.setAccessibilityHeading(true);
                }
            }
            headingView.setTitle(getTitle());
            headingView.setLoadingVisible(loadingVisible);
            headingView.setSummary(getSummary());
            // Widget choice, traced: with the widget visible and a view passed to setWidget while
            // widgetLayoutRes is 0, the heading gets type 4 with that view. With no view but a
            // widget layout resource, the layout is inflated once and the resource cached; later
            // binds then match the first test and reuse the inflated view. No resource gives type
            // 2, and widget off gives type 1.
            if(widgetVisible) {
                if (widget != null && (widgetLayoutRes == 0 || widgetLayoutRes == getWidgetLayoutResource())) {
                    headingView.setWidgetType(4, widget);
                } else if (getWidgetLayoutResource() != 0) {
                    if (widgetLayoutRes != getWidgetLayoutResource()) {
                        widgetLayoutRes = getWidgetLayoutResource();
                        widget = LayoutInflater.from(getContext()).inflate(widgetLayoutRes, null);
                        headingView.setWidgetType(4, widget);
                    }
                } else {
                    headingView.setWidgetType(2);
                }
            } else {
                headingView.setWidgetType(1);
            }
            // Reapplied on each bind because headingView may be a newly bound view.
            if (overrideMargin != -1) {
                setMarginStartAndEnd(overrideMargin);
            }
            // Under a global theme, the title colour comes from a theme lookup instead of the
            // default heading colour.
            if (NightModeUtils.isApplyGlobalTheme(themeContext) && headingView.getTitleView() != null) {
                int color = NightModeUtils.getGlobalIdentifier(themeContext, PreferenceResUtils.getCategoryTitleThemeColorResID(), true,
                        "vigour_preference_summary_ex_text_color", "color", "vivo");
                headingView.getTitleView().setTextColor(ColorResUtils.getColor(themeContext, color));
            }
        } else {
            // Without a VListHeading, the plain title view gets its colour handling from
            // vPreference.
            categoryFollowSystemColor(getContext(), (TextView) holder.findViewById(android.R.id.title));
        }
        // Card groups hide the divider regardless of what setDividerVisibility chose.
        if(isCardGroup()) {
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            // An untitled heading is forced visible at a fixed 16dp height with no top margin,
            // even if it was hidden above. A titled one wraps its content with a 38 or 40dp
            // minimum height and an 8dp top margin.
            if (TextUtils.isEmpty(getTitle()) && headingView != null) {
                headingView.setVisibility(View.VISIBLE);
                headingView.setMinimumHeight(headingMinHeight);
                LinearLayout.LayoutParams headingLayoutParams = (LinearLayout.LayoutParams) headingView.getLayoutParams();
                headingLayoutParams.height = headingMinHeight;
                headingLayoutParams.topMargin = 0;
                headingView.setLayoutParams(headingLayoutParams);
            } else if (!TextUtils.isEmpty(getTitle()) && headingView != null) {
                headingView.setMinimumHeight(minHeight);
                LinearLayout.LayoutParams headingLayoutParams = (LinearLayout.LayoutParams) headingView.getLayoutParams();
                headingLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                headingLayoutParams.topMargin = headingTopMargin;
                headingView.setLayoutParams(headingLayoutParams);
            } else if (headingView != null) {
                headingView.setMinimumHeight(minHeight);
                LinearLayout.LayoutParams headingLayoutParams = (LinearLayout.LayoutParams) headingView.getLayoutParams();
                headingLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                headingLayoutParams.topMargin = 0;
                headingView.setLayoutParams(headingLayoutParams);
            }
            if (headingView != null) {
                // Called after any stored margin override was reapplied above.
                headingView.setMarginStartAndEnd(DensityUtils.dp2Px(4));
            }
        }

        // Runs after the heading is laid out but before initCardStyle assigns card types.
        if (viewInitListener != null) {
            viewInitListener.viewInit(holder.itemView);
        }

    }
}
