/*
 * Carries the look and behaviour settings of one preference list item, such as subtitle, icon
 * size, arrow, divider and card grouping, plus the setters and theme-colour helpers used around
 * its list views. initAttributes fills the fields in a fixed order. It reads an optional
 * platform-internal attribute set found by reflection in the static block, then this library's
 * VPreference attributes, then app manifest meta-data for the click flags. Card fields change only
 * when card grouping is active, and the static cardStyleEnabled switch gates the card setters.
 * Margin and widget-alpha changes reach VListBase methods by reflection.
 */
package androidx.preference;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.torviria.core.shape.DebugLog;
import com.torviria.core.shape.DensityUtils;
import com.torviria.core.shape.ReflectUtils;
import com.torviria.core.shape.RomVersionUtils;
import com.torviria.core.shape.SystemPropertiesUtils;
import com.torviria.core.shape.ThemeIconUtils;
import com.torviria.widget.listitem.VListContent;
import com.torviria.widget.listitem.VListHeading;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VPreference {

    /**
     * Converted from dp to pixels once, when the class loads. The large value is the fallback for
     * vCardSpacing; the small value is assigned as-is in card mode.
     */
    private static final int spacingSmallDefault = DensityUtils.dp2Px(8);
    private static final int spacingLargeDefault = DensityUtils.dp2Px(16);

    /**
     * Threshold for isOs5Plus, compared against RomVersionUtils.getRomVersion in initAttributes.
     */
    public static final float OS5 = 15.0f;

    public static final int ICON_SIZE_24 = 24;
    public static final int ICON_SIZE_28 = 28;
    public static final int ICON_SIZE_30 = 30;
    public static final int ICON_SIZE_36 =36;
    public static final int ICON_SIZE_48 =48;
    public static final int ICON_SIZE_64 =64;

    /**
     * Edge padding that setCardType puts on the top and/or bottom of a card.
     */
    protected static final int paddingSmall = DensityUtils.dp2Px(4);

    /**
     * The card-style switch the vendor preference library kept on its PreferenceGroupAdapter
     * (PreferenceGroupAdapter.a); the served library has none, so it lives here.
     */
    public static boolean cardStyleEnabled = true;

    /**
     * Filled by the static block from a platform-internal styleable class. When that class can't
     * be read they stay null and 0, and loadFallbackAttributes does nothing.
     */
    private static int[] styleableIds;
    private static int summaryExId;
    private static int showDividerId;

    protected boolean showIcon;
    protected boolean showArrow;
    protected boolean customWidget;
    protected boolean itemClick;
    protected boolean editTextCache;
    protected boolean needSelectedBackground;
    protected Object waitListener;
    protected boolean disableReuse;
    protected boolean disFocusDivider;
    protected boolean alertDialog;
    protected boolean gearSeekbar;
    protected String locale;
    protected boolean isVosLocale;
    protected int cardSpacingLarge; //卡片间距
    protected int cardSpacingSmall; //层级间距
    protected int paddingTop;
    protected int paddingBottom;
    /**
     * -1 means no previous card type; in this class it is only returned by getLastCardType.
     */
    protected int lastCardType = -1;
    /**
     * Stays -1 unless card grouping is active and vCardMargin is set, or setCardMargin runs while
     * cardStyleEnabled is true.
     */
    protected int cardMargin = -1;
    protected int cardRadius;
    private boolean cardGroup;
    protected boolean isOs5Plus;
    protected Drawable itemBackground;
    protected CharSequence subtitle;
    protected CharSequence summary;
    protected boolean showWidget;
    protected boolean showBadge;
    protected View customWidgetView;
    protected boolean showDivider = true;
    protected boolean showLoading;
    protected ViewListener viewListener;
    protected boolean loadFragment;
    
    /**
     * -1 marks listItemHeight and iconSize as not set. initAttributes reads iconSize from
     * vAppIconSize with the same -1 default.
     */
    protected int listItemHeight = -1;
    protected int iconSize = -1;
    protected int itemClickBackground = 0;
    protected int cardBackground = 0;
    protected int itemType;
    protected int dividerLineColor = 0;
    protected boolean showSelector;
    protected boolean accessClickable = true;
    /**
     * Private, so it changes only in initAttributes or setCardType; setCardType also applies the
     * matching paddings and divider flag.
     */
    private int cardType = -1;
    /**
     * The chained assignment sets both fields to 12dp. updateRadius scales cardRadius only while
     * baseCardRadius still equals exactly that value.
     */
    protected int baseCardRadius = cardRadius = DensityUtils.dp2Px(12);//如果设置自定义圆角，不会动态跟随系统圆角变化
    protected boolean cardDividerShow = true; // 是否显示组内分割线，分割层级
    protected boolean dividerLineShow = true;

    protected VListContent listContent;
    protected VListHeading listHeading;

    /**
     * -1 means unset. In card mode initAttributes defaults marginStart to 14dp, and
     * setMarginStartAndEnd writes both fields while no list view exists.
     */
    protected int marginStart = -1;
    protected int marginEnd = -1;

    /**
     * True only when the system property reads exactly "1". A missing property yields the default
     * "0", which gives false.
     */
    protected boolean lraSupported = "1".equals(SystemPropertiesUtils.getString("persist.vivo.support.lra", "0"));

    /**
     * Callback that receives an item's root view; this class only stores it through
     * setViewListener.
     */
    public interface ViewListener {
        public void viewInit(View itemView);
    }


    static {
        // Runs once per class load. On success it caches the attribute array and the indices of
        // the summary and divider attributes. Any failure is only logged, and any field read
        // before the failure keeps its value.
        if (styleableIds == null || (styleableIds != null && styleableIds.length == 0)) {
            try {
                Class mStylebleClass = Class.forName("com.vivo.internal.R$styleable");
                Field field = mStylebleClass.getDeclaredField("Preference");
                field.setAccessible(true);
                styleableIds = (int[]) field.get(null);

                Field summaryExField = mStylebleClass.getDeclaredField("Preference_summaryEx");
                summaryExField.setAccessible(true);
                summaryExId = (int) summaryExField.get(null);

                Field showDividerField = mStylebleClass.getDeclaredField("Preference_showDivider");
                showDividerField.setAccessible(true);
                showDividerId = (int) showDividerField.get(null);
            } catch (Exception e) {
                DebugLog.debug("vandroidxpreference_5.0.0.7_VPreference","setUpVivoAttrs Exception:"+e);
            }
        }
    }

    /**
     * Set during instance initialization, before any constructor body runs, so it is ready when
     * initAttributes reads it for the arrow and card defaults.
     */
    protected boolean isSpecialOs = ReflectUtils.isSpecialOs();

    /**
     * Fallback attributes load first because the subtitle falls back to their summary. showDivider
     * taken from them is overridden below only when vshowDivider is present.
     */
    protected void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        loadFallbackAttributes(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VPreference, defStyleAttr, defStyleRes);
        // Example: with no vsubtitle and a fallback summary of "On", subtitle becomes "On". When
        // both are empty, subtitle keeps its previous value.
        if (a.hasValue(R.styleable.VPreference_vsubtitle)) {
            subtitle = a.getText(R.styleable.VPreference_vsubtitle);
        } else if (!TextUtils.isEmpty(summary)) {
            subtitle = summary;
        }
        showWidget = a.getBoolean(R.styleable.VPreference_vshowWidget, true);
        showBadge = a.getBoolean(R.styleable.VPreference_vshowBadge, false);

        if (a.hasValue(R.styleable.VPreference_vshowDivider)) {
            showDivider = a.getBoolean(R.styleable.VPreference_vshowDivider, true);
        }
        iconSize = a.getInt(R.styleable.VPreference_vAppIconSize, -1);
        showLoading = a.getBoolean(R.styleable.VPreference_vshowLoading, false);
        loadFragment = a.getBoolean(R.styleable.VPreference_vloadFragment, false);
        showIcon = a.getBoolean(R.styleable.VPreference_vshowIcon, true);
        // The arrow is shown by default except when ReflectUtils.isSpecialOs() is true.
        showArrow = a.getBoolean(R.styleable.VPreference_vshowArrow, !isSpecialOs);
        itemClick = a.getBoolean(R.styleable.VPreference_vIsItemClick, false);
        // An attribute value of true wins. Only false lets getItemClick consult the app's manifest
        // meta-data, and accessClickable below works the same way.
        itemClick |= getItemClick(context);
        accessClickable = a.getBoolean(R.styleable.VPreference_vAccessClickable, true);
        accessClickable |= getAccessClickable(context);
        DebugLog.debug("vandroidxpreference_5.0.0.7_VPreference", "mIsItemClick=" + itemClick + ",mAccessClickable=" + accessClickable);
        editTextCache = a.getBoolean(R.styleable.VPreference_vIsEditTextCache, true);
        needSelectedBackground = a.getBoolean(R.styleable.VPreference_vIsNeedSelectedBackground, true);
        disableReuse = a.getBoolean(R.styleable.VPreference_vDisableReuse, false);
        disFocusDivider = a.getBoolean(R.styleable.VPreference_vDisFocusDivider, false);
        alertDialog = a.getBoolean(R.styleable.VPreference_vIsAlertDialog, false);
        gearSeekbar = a.getBoolean(R.styleable.VPreference_vIsGearSeekbar, false);
        // True for ROM versions of at least OS5 (15.0); for example, 14.5 gives false, which also
        // turns off card grouping.
        isOs5Plus = RomVersionUtils.getRomVersion(context) >= OS5;
        // Card grouping needs the attribute (defaulting to cardStyleEnabled), a ROM
        // version of at least OS5 and a non-special OS. If any of these fails, all card fields
        // keep their defaults.
        cardGroup = a.getBoolean(R.styleable.VPreference_vIsCardGroup, cardStyleEnabled) && isOs5Plus && !isSpecialOs;
        // Read in both modes, but the default differs: 14dp with card grouping and -1 without.
        marginStart = a.getDimensionPixelOffset(R.styleable.VPreference_vCardPadding, cardGroup ? DensityUtils.dp2Px(14) : -1);
        if (cardGroup) {
            cardMargin = a.getDimensionPixelOffset(R.styleable.VPreference_vCardMargin, -1);
            cardType = a.getInt(R.styleable.VPreference_vCardType, -1);
            cardSpacingLarge = a.getDimensionPixelOffset(R.styleable.VPreference_vCardSpacing, spacingLargeDefault);
            cardSpacingSmall = spacingSmallDefault;
            // vCardRadius falls back to the current 12dp radius, and both radius fields take the
            // result. Any value other than 12dp therefore stops updateRadius from rescaling.
            baseCardRadius = cardRadius = a.getDimensionPixelOffset(R.styleable.VPreference_vCardRadius, cardRadius);
            // Applies the type's paddings and divider flag. Without vCardType, -1 takes the
            // default branch: zero paddings and no divider.
            setCardType(cardType);
        }
        a.recycle();
        // Keeps only the language code from the configuration locale, such as "en".
        locale = context.getResources().getConfiguration().locale.getLanguage();
        float osVersion = RomVersionUtils.getRomVersion(context);
        String romVersion = RomVersionUtils.getRomName();
        // True only when the ROM version is above 5.0 and the ROM name matches the literal here,
        // ignoring case. prefrenceFollowSystemColor uses it to pick the default subtitle colour
        // resource.
        isVosLocale = (osVersion > 5.0f) && ("vos".equalsIgnoreCase(romVersion))?true:false;
    }


    public void setIconSize(int iconSize) {
        this.iconSize=iconSize;
    }

    public boolean isGearSeekbar() {
        return gearSeekbar;
    }

    public boolean isAlertDialog() {
        return alertDialog;
    }

    public void setViewListener(ViewListener listener) {
        this.viewListener = listener;
    }

    public VListContent getListContent() {
        return listContent;
    }

    public VListHeading getListHeading() {
        return listHeading;
    }

    /**
     * Ignored unless cardStyleEnabled is true; the same holds for setCardMargin and
     * setCardType.
     */
    public void setCardGroup(boolean cardGroup) {
        if (cardStyleEnabled) {
            this.cardGroup = cardGroup;
        }
    }

    public void setCardMargin(int margin) {
        if (cardStyleEnabled) {
            this.cardMargin = margin;
        }
    }

    public void setMarginStartAndEnd(int margin) {
        DebugLog.debug("vandroidxpreference_5.0.0.7_VPreference", "setMarginStartAndEnd margin=" + margin);
        // Before either list view exists, the margin is only stored, even when it is -1.
        // Afterwards it is passed straight to each existing view, and -1 is ignored.
        if (listContent == null && listHeading == null) {
            marginStart = margin;
            marginEnd = margin;
        } else {
            try {
                // Looked up with getDeclaredMethod and setAccessible, so the call works whatever
                // the method's access level. A lookup or call failure is logged only when DebugLog
                // is enabled.
                Class clz = Class.forName("com.torviria.widget.listitem.VListBase");
                Method method = clz.getDeclaredMethod("setMarginStartAndEnd", int.class);
                method.setAccessible(true);
                if (listContent != null && margin != -1) {
                    method.invoke(listContent, margin);
                }
                if (listHeading != null && margin != -1) {
                    method.invoke(listHeading, margin);
                }
            } catch (Exception e) {
                if(DebugLog.enabled) {
                    DebugLog.error("vandroidxpreference_5.0.0.7_VPreference", "setMarginStartAndEnd :", e);
                }
            }
        }

    }

    public void enableCustomWidgetAlpha(View preferenceWidget, boolean enable) {
        // Any other view, including null, is ignored.
        if (!(preferenceWidget instanceof VListContent)) {
            return;
        }
        try {
            Class clz = Class.forName("com.torviria.widget.listitem.VListBase");
            Method method = clz.getDeclaredMethod("enableCustomWidgetAlpha", boolean.class);
            method.setAccessible(true);
            // Reflective call as in setMarginStartAndEnd; failures are swallowed apart from
            // optional logging.
            method.invoke((VListContent) preferenceWidget, enable);
        } catch (Exception e) {
            if(DebugLog.enabled) {
                DebugLog.error("vandroidxpreference_5.0.0.7_VPreference", "enableCustomWidgetAlpha :", e);
            }
        }
    }


    protected void loadFallbackAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        try {
            // Skipped when the static block found no attribute array. Any exception here is
            // swallowed, and fields not yet read keep their values.
            if (styleableIds != null && styleableIds.length > 0) {
                TypedArray a = context.obtainStyledAttributes(attrs, styleableIds, defStyleAttr, defStyleRes);
                summary = a.getText(summaryExId);
                // Defaults to true, so the divider is shown unless the attribute turns it off.
                showDivider = a.getBoolean(showDividerId, true);
                a.recycle();
            }
        } catch (Exception e) {
        }
    }

    public  void  setItemClick(boolean isItemClick){
        this.itemClick = isItemClick;
    }

    /**
     * Returns at once when the flag is already true. Otherwise it reads the app's manifest
     * meta-data and stores the parsed value in accessClickable as a side effect.
     */
    private boolean getAccessClickable(Context context) {
        if (accessClickable) {
            return accessClickable;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                Object value = bundle.get("torviria.checkboxPreference.accessClickable");
                if (value != null) {
                    String viewButtonString = value.toString();
                    if (!TextUtils.isEmpty(viewButtonString)) {
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so a
                        // value such as "1" sets the flag to false.
                        accessClickable = Boolean.parseBoolean(viewButtonString);
                        DebugLog.log("getAccessClickable mAccessClickable : " + accessClickable);
                    }
                }
            }
        } catch (Exception e) {
            if(DebugLog.enabled) {
                DebugLog.error("vandroidxpreference_5.0.0.7_VPreference", "getAccessClickable error = ", e);
            }
        }
        return accessClickable;
    }


    /**
     * Same lookup as getAccessClickable, but under the itemClick meta-data key.
     */
    private boolean getItemClick(Context context) {
        if(itemClick) {
            return itemClick;
        }
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null) {
                Object value = bundle.get("torviria.checkboxPreference.itemClick");
                if (value != null) {
                    String viewButtonString = value.toString();
                    if (!TextUtils.isEmpty(viewButtonString)) {
                        itemClick = Boolean.parseBoolean(viewButtonString);
                        DebugLog.log("getIsItemClick mIsItemClick : "+itemClick);
                    }
                }
            }
        } catch (Exception e) {
            if(DebugLog.enabled) {
                DebugLog.error("vandroidxpreference_5.0.0.7_VPreference", "getIsItemClick error = ", e);
            }
        }
        return itemClick;
    }

    public void setItemClickBackground(int itemBackground){
        this.itemClickBackground = itemBackground;
    }

    public void setCardBackground(int backgroundId){
        this.cardBackground = backgroundId;
    }

    public void setCustomWidget(boolean customWidget) {
        this.customWidget = customWidget;
    }
    public boolean getCustomWidget(){
        return customWidget;
    }

    public View getCustomWidgetView() {
        return customWidgetView;
    }


    public void setNeedSelectedBackground(boolean needSelectedBackground) {
        this.needSelectedBackground = needSelectedBackground;
    }

    public Object getWaitListener() {
        return waitListener;
    }

    public boolean isDisableReuse() {
        return disableReuse;
    }

    public void setDisableReuse(boolean disableReuse) {
        this.disableReuse = disableReuse;
    }

    public void setCardSpacing(int spacing) {
        this.cardSpacingLarge = spacing;
    }

    public void refreshText() {

    }


    /**
     * Does nothing for a null view. ThemeIconUtils picks which callback runs: the category
     * resource colour, or a neutral dynamic colour at tone 300 by day and tone 500 at night.
     */
    public void categoryFollowSystemColor(final Context context, final TextView titleView) {
        if (titleView == null) {
            return;
        }
        ThemeIconUtils.applySystemColors(context, ThemeIconUtils.isColorEnabled(), new ThemeIconUtils.ThemeColorCallback() {
            @Override
            public void setViewDefaultColor() {
                titleView.setTextColor(context.getResources().getColor(PreferenceResUtils.getCategoryTitleColorResID()));
            }

            public void setMyDynamicColor() {
                int titleColorDynamic = ThemeIconUtils.getColorFallback(context,ThemeIconUtils.sNeutral1Prefix,ThemeIconUtils.sTone300);
                titleView.setTextColor(titleColorDynamic);
            }

            public void setMyDynamicColorNightMode() {
                int titleColorDynamicNight = ThemeIconUtils.getColorFallback(context,ThemeIconUtils.sNeutral1Prefix,ThemeIconUtils.sTone500);
                titleView.setTextColor(titleColorDynamicNight);
            }
        });
    }


    public boolean isCardGroup() {
        return cardGroup;
    }


    public int getCardType() {
        return cardType;
    }

    public int getLastCardType() {
        return lastCardType;
    }

    /**
     * Acts only while cardStyleEnabled is true. The padding methods assign rather than add, so
     * calling this again replaces earlier paddings instead of stacking them.
     */
    public void setCardType(int cardType) {
        if (cardStyleEnabled) {
            this.cardType = cardType;
            // Only types 2 and 4 show the in-group divider. paddingSmall goes on top for types 1
            // and 2 and on the bottom for types 1 and 3. For example, type 3 gives top 0, bottom
            // 4dp and no divider.
            switch (cardType) {
                case 1: //独立卡片
                    increasePaddingTop(paddingSmall);
                    increasePaddingBottom(paddingSmall);
                    setCardCardDividerShow(false);
                    break;
                case 2: //组内第一张
                    increasePaddingTop(paddingSmall);
                    increasePaddingBottom(0);
                    setCardCardDividerShow(true);
                    break;
                case 3: //组内底部卡片
                    increasePaddingTop(0);
                    increasePaddingBottom(paddingSmall);
                    setCardCardDividerShow(false);
                    break;
                case 4: //组内非第一非末尾卡片
                    increasePaddingTop(0);
                    increasePaddingBottom(0);
                    setCardCardDividerShow(true);
                    break;
                default:
                    increasePaddingTop(0);
                    increasePaddingBottom(0);
                    setCardCardDividerShow(false);
                    break;
            }
        }
    }

    public void setCardCardDividerShow(boolean cardCardDividerShow) {
        this.cardDividerShow = cardCardDividerShow;
    }

    public boolean isCardDividerShow() {
        return cardDividerShow;
    }

    public void prefrenceFollowSystemColor(final Context context, final TextView titleView, final TextView subTitleView,final boolean enabled) {
        // Unless ReflectUtils.isSpecialOs() is true, returns without changing any colour or alpha.
        if (!ReflectUtils.isSpecialOs()) {
            return;
        }
        // Dynamic colours use neutral tones: the title gets 900 by day and 100 at night, the
        // subtitle 300 and 500. The default path uses resource colours, and the subtitle resource
        // depends on isVosLocale.
        ThemeIconUtils.applySystemColors(context, ThemeIconUtils.isColorEnabled(), new ThemeIconUtils.ThemeColorCallback() {
            @Override
            public void setViewDefaultColor() {
                if (titleView != null) {
                    titleView.setTextColor(context.getResources().getColor(PreferenceResUtils.getTitleColorResID()));
                }
                if (subTitleView != null) {
                    subTitleView.setTextColor(context.getResources().getColor(PreferenceResUtils.getSubTitleColorResID(isVosLocale)));
                }
            }

            public void setMyDynamicColor() {
                if (titleView != null) {
                    int titleColorDynamic = ThemeIconUtils.getColorFallback(context,ThemeIconUtils.sNeutral1Prefix,ThemeIconUtils.sTone900);
                    titleView.setTextColor(titleColorDynamic);
                }
                if (subTitleView != null) {
                    int subTitleColorDynamic = ThemeIconUtils.getColorFallback(context,ThemeIconUtils.sNeutral1Prefix,ThemeIconUtils.sTone300);
                    subTitleView.setTextColor(subTitleColorDynamic);
                }
            }

            public void setMyDynamicColorNightMode() {
                if (titleView != null) {
                    int titleColorDynamicNight = ThemeIconUtils.getColorFallback(context,ThemeIconUtils.sNeutral1Prefix,ThemeIconUtils.sTone100);
                    titleView.setTextColor(titleColorDynamicNight);
                }
                if (subTitleView != null) {
                    int subTitleColorDynamicNight = ThemeIconUtils.getColorFallback(context,ThemeIconUtils.sNeutral1Prefix,ThemeIconUtils.sTone500);
                    subTitleView.setTextColor(subTitleColorDynamicNight);
                }

            }
        });
        // Disabled items are dimmed to 0.4 alpha at night and 0.3 by day; enabled ones are set
        // back to full alpha.
        boolean isNight = ThemeIconUtils.isNightMode(context);
        if (isNight) {
            if (titleView != null) {
                titleView.setAlpha(enabled ?1.0f :0.4f);
            }
            if (subTitleView != null) {
                subTitleView.setAlpha(enabled ? 1.0f:0.4f);
            }
        } else {
            if (titleView != null) {
                titleView.setAlpha(enabled ?1.0f :0.3f);
            }
            if (subTitleView != null) {
                subTitleView.setAlpha(enabled ? 1.0f:0.3f);
            }
        }
    }

    /**
     * Replaces the stored value rather than adding to it, which lets setCardType reset a padding
     * to 0.
     */
    public void increasePaddingTop(int padding) {
        this.paddingTop = padding;
    }

    public void increasePaddingBottom(int padding) {
        this.paddingBottom = padding;
    }

    /**
     * Overwrites the divider flag that setCardType chose, so whichever runs last wins.
     */
    public void showDividerLine(boolean cardDividerShow, boolean dividerLineShowOfFirst) {
        this.cardDividerShow = cardDividerShow;
        this.dividerLineShow = dividerLineShowOfFirst;
    }

    public void setDividerLineColor(int colorId) {
        dividerLineColor = colorId;
    }

    public void showCardListItemSelector() {
        if (listContent != null) {
            listContent.showCardListItemSelector();
        }
    }

    /**
     * Setting both fields keeps updateRadius from changing the radius unless it equals exactly
     * 12dp.
     */
    public void setCardRadius(int radius) {
        cardRadius = radius;
        baseCardRadius = radius;
    }

    /**
     * Works only while baseCardRadius is the 12dp default. mFontStep 0 maps to 4dp, 1 to 12dp, 2
     * to 17dp, 3 to 24dp, and anything else to 12dp; for example, step 2 gives 17dp.
     * baseCardRadius is left untouched, so later calls keep rescaling.
     */
    public void updateRadius(int mFontStep) {
        if(DebugLog.enabled) {
            DebugLog.debug("vandroidxpreference_5.0.0.7_VPreference", "updateRadius level=" + mFontStep + ",VPixelUtils.dp2Px(12)=" + DensityUtils.dp2Px(12));
        }
        if (baseCardRadius != DensityUtils.dp2Px(12)) {
            return;
        }
            switch (mFontStep) {
              case 0:
                    cardRadius = DensityUtils.dp2Px(4);
                    break;
              case 1:
                    cardRadius = DensityUtils.dp2Px(12);
                    break;
                case 2:
                    cardRadius = DensityUtils.dp2Px(17);
                    break;
                case 3:
                    cardRadius = DensityUtils.dp2Px(24);
                    break;
                default:
                    cardRadius = DensityUtils.dp2Px(12);
                    break;
            }
    }

    public void setMarginEndDiff(int i) {

    }

}
