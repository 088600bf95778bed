/*
 * Turns a Text component into the ad's download button, filtering every style attribute before it
 * reaches the base class. The constructor resets the style and fetches the ad data provider, app
 * info, launch source and the opacity switch. After the view exists, initDefaultStyles writes
 * defaults straight to the superclass. Later page attributes pass through setAttribute, which
 * clamps px sizes, rejects translucent or low-contrast colors, honours remote border and line
 * switches, and records the accepted strings that the getters return. The shown text is picked by
 * refreshButtonText from buttonText and contentText, and a status change on the layout reports a
 * click for the ad found through the root ad container.
 */
package com.vivo.hybrid.ad.feed.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.vivo.hybrid.ad.adapter.util.AdRemoteControlUtils;
import com.vivo.hybrid.ad.feed.loader.FeedAdDataProvider;
import com.vivo.hybrid.ad.feed.report.AdReporter;
import com.vivo.hybrid.ad.feed.widget.view.AdInstallAreaLayout;
import com.vivo.hybrid.log.Logger;

import java.util.Map;

import org.brivirel.common.utils.FloatCompare;
import org.brivirel.component.Component;
import org.brivirel.component.Container;
import org.brivirel.component.constants.Attributes;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.widgets.text.Text;
import org.brivirel.widgets.view.text.TextLayoutView;

/**
 * 下载区
 */
public class AdInstallArea extends Text implements org.brivirel.component.a_2.InstallArea {
    /**
     * These start equal to the defaults that resetToDefaultColors restores. The contrast checks in
     * setAttribute compare against them before any color attribute arrives.
     */
    private int backgroundColor = org.brivirel.common.utils.ColorHelper.toColor("#456FFF");
    private int textColor = org.brivirel.common.utils.ColorHelper.toColor("#FFFFFF");
    /**
     * Set from the "value" or "content" attribute; it is shown instead of buttonText only when it
     * contains buttonText and fits the laid-out width.
     */
    private String contentText = "";
    /**
     * Set through setButtonText. It is the fallback text when contentText does not fit, and the
     * only text used when forced content is on.
     */
    private String buttonText = "";

    private boolean adaptable = false;

    /**
     * Accepted, already clamped px strings, reported by getSizeValue and getFontSizeValue; they
     * stay null until the matching attribute goes through setAttribute.
     */
    private String widthValue;
    private String heightValue;
    private String fontSizeValue;
    /**
     * Holds either the page's border color or the remotely forced one, whichever was last applied.
     */
    private String borderColorValue;
    /**
     * String form of the last color distance computed in setAttribute; it stays null until an
     * opaque color attribute arrives.
     */
    private String contrastRatio; //对比度

    /**
     * Raw strings of the last opaque colors. Each is stored before its contrast check, so the
     * other color case can retry the pairing with it even after a reset to defaults.
     */
    private String backgroundColorValue;
    private String textColorValue;

    /**
     * Can be null after lookup and is cleared in destroy; the click listener checks it before
     * reporting.
     */
    public FeedAdDataProvider feedAdProvider;
    private org.brivirel.model.BaseAppInfo applicationInfo;
    private org.brivirel.e.LaunchSource runtimeSource;

    @Override
    protected View createViewImpl() {
        return createLayout();
    }

    @Override
    protected TextLayoutView createTextView() {
        return createLayout();
    }

    public AdInstallArea(HapEngine hapEngine, Context context, Container parent, int ref, org.brivirel.component.c.ComponentCallback componentInfo, Map<String, Object> dataBinding) {
        super(hapEngine, context, parent, ref, componentInfo, dataBinding);
        resetToDefaultStyle();

        // Looked up by the key "FeedAd" and cast to FeedAdDataProvider.
        feedAdProvider = (FeedAdDataProvider) ProviderManager.getDefault().getProvider("FeedAd");
        applicationInfo = hapEngine.getApplicationContext().appInfo();
        // Parsed from the "runtime.source" system property. Its package name is one input to the
        // force-border and force-content switches, and "" is used when it is null.
        runtimeSource = org.brivirel.e.LaunchSource.parseSource(System.getProperty("runtime.source"));

        // adaptable stays false when mHapEngine is null. It gates the opacity attribute and is what isAdaptable()
        // returns.
        if (mHapEngine != null) {
            adaptable = AdRemoteControlUtils.isInFeedAdOpacityControlWhitelist(context, mHapEngine.getPackage());
        }
    }

    /**
     * Both createViewImpl() and createTextView() call this, and each call builds a fresh layout with its own listener.
     */
    protected AdInstallAreaLayout createLayout() {
        AdInstallAreaLayout adInstallLayout = new AdInstallAreaLayout(mContext);
        adInstallLayout.setComponent(this);
        adInstallLayout.setGravity(getTextGravity());
        adInstallLayout.setViewStatusChangeListener(new ViewStatusChangeListener() {
            @Override
            public void onStatusChanged(int oldStatus, int type) {
                // A click is reported only when the provider, the root ad container and a
                // non-empty ad id are all present; otherwise the status change is dropped
                // silently.
                org.brivirel.component.a_2.RootAdContainer rootAdContainer = getRootAdContainer();
                if (feedAdProvider == null || rootAdContainer == null) {
                    return;
                }
                String adId = rootAdContainer.getAdId();
                if (TextUtils.isEmpty(adId)) {
                    return;
                }
                // The text currently displayed goes into the report, together with the ad data
                // looked up by id.
                AdReporter.reportAdClick(mContext, AdInstallArea.this, applicationInfo,
                        runtimeSource, feedAdProvider.getAdData(adId), getText(),
                        "button", "2");
            }

            @Override
            public void onStatusReset() {

            }
        });
        return adInstallLayout;
    }

    @Override
    public void afterCreateViewImpl() {
        // Runs once the view has been created, so the defaults apply to a live view.
        initDefaultStyles();
    }

    /**
     * 初始化一些默认的样式属性
     */
    private void initDefaultStyles() {
        HapEngine hapEngine = getHapEngine();
        // With no engine the whitelist and switch lookups get "" as the package name.
        String packageName = hapEngine != null ? hapEngine.getPackage() : "";
        String runtimeSourceEngine = runtimeSource != null ? runtimeSource.getPackageName() : "";
        // Defaults go straight to super.setAttribute. They skip this class's clamps and contrast checks, and
        // widthValue, backgroundColorValue and the other tracked fields stay unset.
        if (!AdRemoteControlUtils.isInFeedAdSkipDefaultAttributesWhitelist(mContext, packageName)) {
            //下载区默认宽度
            super.setAttribute("width", "200px");
            //下载区默认高度
            super.setAttribute("height", "66px");
            //下载区默认字体大小
            super.setAttribute("fontSize", "33px");
            //下载区默认字体颜色
            super.setAttribute("color", "#FFFFFF");
            //下载区默认背景颜色
            super.setAttribute("backgroundColor", "#456FFF");
        }
        // setAttribute("lines") checks the same whitelist, so outside it a page cannot lift this
        // one-line limit.
        if (!AdRemoteControlUtils.isInFeedAdSkipOneLineCheckWhitelist(mContext, packageName)) {
            //下载区默认只能显示一行
            super.setAttribute("lines", 1);
        }
        // The same remote switch is checked again for each border attribute in setAttribute. This keeps
        // later page styles from overriding the forced border.
        if (AdRemoteControlUtils.isFeedAdButtonForceBorder(mContext, packageName, runtimeSourceEngine)) {
            //下载区域强制指定边框
            super.setAttribute("borderWidth", 3f);
            // "#000000" is the fallback when no forced color is configured remotely.
            String borderColor = AdRemoteControlUtils.getFeedAdButtonForceBorderColor(mContext, "#000000");
            super.setAttribute("borderColor", borderColor);
            // Recorded here so getBorderColorValue reports the forced color even if no border
            // attribute ever arrives.
            borderColorValue = borderColor;
            super.setAttribute("borderStyle", "SOLID");
        }
    }

    /**
     * Returning true marks the attribute as handled; only unlisted attributes reach the base Text
     * through the default case.
     */
    @Override
    protected boolean setAttribute(String attribute, Object value) {

        switch (attribute) {
            // 宽(px)
            case "width":
                // Width has a floor but no ceiling: "50px" becomes "90px", "400px" is kept, and
                // "50%" or an unparseable string becomes "200px".
                String width = clampPxValue(Attributes.getString(value, ""), "90px", null, "200px");
                setWidth(width);
                widthValue = width;
                // Text is re-fitted only when getText() is non-empty. The fit depends on width and font
                // size.
                if (!TextUtils.isEmpty(getText())) {
                    refreshButtonText();
                }
                return true;
            // 高(px)
            case "height":
                // For example "20px" gives "30px", "200px" gives "180px", and a value without a px
                // unit gives "66px".
                String height = clampPxValue(Attributes.getString(value, ""), "30px", "180px", "66px");
                setHeight(height);
                heightValue = height;
                if (!TextUtils.isEmpty(getText())) {
                    refreshButtonText();
                }
                return true;
            // 字体大小(px)
            case "fontSize":
                String fontSize = Attributes.getString(value, "");
                // Kept within 15px to 113px; an invalid value gives "33px".
                fontSize = clampPxValue(fontSize, "15px", "113px", "33px");
                fontSizeValue = fontSize;
                // The component's default size is resolved first and used as the fallback when the
                // clamped string is converted.
                int defaultFontSize = Attributes.getFontSize(mHapEngine, getPage(), getDefaultFontSize(), this);
                setFontSize(Attributes.getFontSize(mHapEngine, getPage(), fontSize, defaultFontSize, this));
                if (!TextUtils.isEmpty(getText())) {
                    refreshButtonText();
                }
                return true;
            // 背景颜色
            case "backgroundColor":
                // A missing value and an unparseable color both end up as "#456FFF".
                String backgroundColor = Attributes.getString(value, "#456FFF");
                int colorInt = org.brivirel.common.utils.ColorHelper.toColor(backgroundColor, Color.parseColor("#456FFF"));

                // For example, alpha 0x80 gives 128 / 255 ≈ 0.50. Unless FloatCompare.isEqual accepts
                // that against 1f, both colors are reset.
                float alpha = Color.alpha(colorInt) / 255F;
                if (!FloatCompare.isEqual(alpha, 1f)) { // 背景颜色透明，使用默认颜色
                    resetToDefaultColors();
                    return true;
                }

                // Stored before the contrast check, so it is kept even when this call ends in
                // resetToDefaultColors.
                backgroundColorValue = backgroundColor;

                //背景色与文字色的对比度低于阈值时，使用默认色值
                int opacity = AdRemoteControlUtils.getFeedAdButtonColorSimilarityThreshold(mContext, 20);
                double ration = org.brivirel.common.utils.ColorHelper.colorDistance(colorInt, textColor);
                contrastRatio = String.valueOf(ration);
                // Example with threshold 20: a distance of 12 fails here, and the pair is still
                // applied if the stored textColorValue is 25 away from the new background. A
                // distance of exactly 20 passes here but would fail the strict check in the retry.
                if (ration < opacity) {// 对比度不足
                    if (!TextUtils.isEmpty(textColorValue)) { // 检测与文字颜色的对比度是否大于阈值
                        int color = org.brivirel.common.utils.ColorHelper.toColor(textColorValue, Color.parseColor("#FFFFFF"));
                        // This retry matters when textColor was earlier reset to white while
                        // textColorValue still holds the page's color.
                        if (org.brivirel.common.utils.ColorHelper.colorDistance(colorInt, color) > opacity) {
                            this.backgroundColor = colorInt;
                            setBackgroundColor(colorInt);
                            this.textColor = color;
                            setColor(textColorValue);
                        } else {
                            // 文字颜色也不符合要求
                            resetToDefaultColors();
                        }
                    } else {
                        // 文字颜色为空
                        resetToDefaultColors();
                    }
                } else {
                    this.backgroundColor = colorInt;
                    setBackgroundColor(colorInt);
                }
                return true;
            // Background images and shorthands are swallowed so the button keeps a solid
            // background color.
            case "backgroundImage":
            case "backgroundSize":
            case "backgroundRepeat":
            case "backgroundPosition":
            case "background":
                return true;
            // 颜色值
            case "color":
                // Mirrors the backgroundColor case with the roles swapped: alpha check, record the
                // raw string, then the contrast check against the current background.
                String color = Attributes.getString(value, getDefaultColor());
                int colorIntValue = org.brivirel.common.utils.ColorHelper.toColor(color, Color.parseColor("#FFFFFF"));

                float alphaValue = Color.alpha(colorIntValue) / 255F;
                if (!FloatCompare.isEqual(alphaValue, 1f)) { // 文字颜色透明，使用默认颜色
                    resetToDefaultColors();
                    return true;
                }

                textColorValue = color;

                //文字色与背景色的对比度低于阈值时，使用默认色值
                int oppacityValue = AdRemoteControlUtils.getFeedAdButtonColorSimilarityThreshold(mContext, 20);
                double rationValue = org.brivirel.common.utils.ColorHelper.colorDistance(colorIntValue, this.backgroundColor);
                contrastRatio = String.valueOf(rationValue);
                if (rationValue < oppacityValue) {// 对比度不足
                    // Retries with the last opaque background the page asked for, which may differ
                    // from the current default after a reset.
                    if (!TextUtils.isEmpty(backgroundColorValue)) { // 检测与背景颜色的对比度是否大于阈值
                        int backgroundColorInt = org.brivirel.common.utils.ColorHelper.toColor(backgroundColorValue, Color.parseColor("#456FFF"));
                        if (org.brivirel.common.utils.ColorHelper.colorDistance(colorIntValue, backgroundColorInt) > oppacityValue) {
                            this.backgroundColor = backgroundColorInt;
                            setBackgroundColor(backgroundColorValue);
                            this.textColor = colorIntValue;
                            setColor(color);
                        } else {
                            // 背景颜色也不符合要求
                            resetToDefaultColors();
                        }
                    } else {
                        // 背景颜色为空
                        resetToDefaultColors();
                    }
                } else {
                    this.textColor = colorIntValue;
                    setColor(color);
                }
                return true;
            // 边框宽度
            case "borderWidth":
            // With forced border on, any width attribute, including a single side, sets all sides
            // through "borderWidth" to 3 and ignores the page value.
            case "borderLeftWidth":
            case "borderTopWidth":
            case "borderRightWidth":
            case "borderBottomWidth":
                float borderWidth = Attributes.getFloat(mHapEngine, value, 0);
                HapEngine hapEngine = getHapEngine();
                String packageName = hapEngine != null ? hapEngine.getPackage() : "";
                String runtimeSourceEngine = runtimeSource != null ? runtimeSource.getPackageName() : "";
                if (AdRemoteControlUtils.isFeedAdButtonForceBorder(mContext, packageName, runtimeSourceEngine)) {
                    //下载区域强制指定边框
                    setBorderWidth("borderWidth", 3f);
                    return true;
                }
                setBorderWidth(attribute, borderWidth);
                return true;
            case "borderColor":
            case "borderLeftColor":
            case "borderTopColor":
            case "borderRightColor":
            case "borderBottomColor":
                // A missing value falls back to "transparent".
                String borderColor = Attributes.getString(value, "transparent");
                HapEngine hapEnginePt = getHapEngine();
                String packageNamePt = hapEnginePt != null ? hapEnginePt.getPackage() : "";
                String runtimeSourceEnginePt = runtimeSource != null ? runtimeSource.getPackageName() : "";
                if (AdRemoteControlUtils.isFeedAdButtonForceBorder(mContext, packageNamePt, runtimeSourceEnginePt)) {
                    //下载区域强制指定边框
                    String defaultBorderColor = AdRemoteControlUtils.getFeedAdButtonForceBorderColor(mContext, "#000000");
                    // The forced color replaces the page value for any side attribute and is
                    // applied to all sides.
                    setBorderColor("borderColor", defaultBorderColor);
                    borderColorValue = defaultBorderColor;
                    return true;
                }
                setBorderColor(attribute, borderColor);
                borderColorValue = borderColor;
                return true;
            case "borderStyle":
                // A missing style falls back to "SOLID", which is also the only style allowed when
                // borders are forced.
                String borderStyle = Attributes.getString(value, "SOLID");
                HapEngine hapEngineBs = getHapEngine();
                String packageNameBs = hapEngineBs != null ? hapEngineBs.getPackage() : "";
                String runtimeSourceEngineBs = runtimeSource != null ? runtimeSource.getPackageName() : "";
                if (AdRemoteControlUtils.isFeedAdButtonForceBorder(mContext, packageNameBs, runtimeSourceEngineBs)) {
                    //下载区域强制指定边框
                    setBorderStyle("SOLID");
                    return true;
                }
                setBorderStyle(borderStyle);
                return true;

            case "opacity":
                // Outside the opacity whitelist the attribute is consumed but never applied, so
                // the button stays fully opaque.
                if (adaptable) {
                    super.setAttribute(attribute, value);
                }
                return true;
            case "lines":
                HapEngine engine = getHapEngine();
                String engineLinesPackage = engine != null ? engine.getPackage() : "";
                // Inside the whitelist the page value is passed on; outside it the attribute is
                // dropped and the default of one line stays.
                if (AdRemoteControlUtils.isInFeedAdSkipOneLineCheckWhitelist(mContext, engineLinesPackage)) {
                    //开关后展示多行内容
                    super.setAttribute(attribute, value);
                }
                //下载区默认只能显示一行
                return true;
            case "value":
            case "content":
                // "value" and "content" both feed contentText and trigger a new text choice.
                setContent(Attributes.getString(value, ""));

                return true;
            // The "type" attribute is consumed without effect, so it never reaches the base Text.
            case "type":

                return true;
            // others
            default:
                return super.setAttribute(attribute, value);
        }
    }

    /**
     * 重置为默认颜色
     */
    private void resetToDefaultColors() {
        // Updates both the view and the int fields so later contrast checks compare against white
        // on "#456FFF". textColorValue and backgroundColorValue are left unchanged.
        setColor("#FFFFFF");
        setBackgroundColor("#456FFF");
        textColor = org.brivirel.common.utils.ColorHelper.toColor("#FFFFFF");
        backgroundColor = org.brivirel.common.utils.ColorHelper.toColor("#456FFF");
    }

    /**
     * 对px数值进行范围限制
     *
     * @param valueStr       原始字符
     * @param defaultStr     最小值，小于最小值时返回该值
     * @param maxStr         最大值，大于最大值时返回该值
     * @param defaultMinStr  数值无效时返回的默认值
     * @return 处理后的结果
     */
    private String clampPxValue(String valueStr, String defaultStr, String maxStr, String defaultMinStr) {
        // Bounds are given as px strings whose last two characters are cut off before parsing.
        // Example: "12px" with min "15px" returns "15px"; "120px" with max "113px" returns
        // "113px"; "40px" between them is returned as given.
        float value;
        float defaultValue;
        float maxValue;
        // Percent, unitless or empty values fail here and return the fallback without any parsing.
        if (!valueStr.endsWith("px")) {
            Logger.debug("AdInstallArea", "valueStr invalid, not support percent unit.");
            return defaultMinStr;
        }
        try {
            String valueStrNo = valueStr.substring(0, valueStr.length() - 2);
            String defaultStrNo = defaultStr == null ? defaultStr : defaultStr.substring(0, defaultStr.length() - 2);
            String maxStrNo = maxStr == null ? maxStr : maxStr.substring(0, maxStr.length() - 2);
            value = Float.parseFloat(valueStrNo);
            defaultValue = defaultStrNo == null ? Float.MIN_VALUE : Float.parseFloat(defaultStrNo);
            // A null maxStr means no upper limit.
            maxValue = maxStrNo == null ? Float.MAX_VALUE : Float.parseFloat(maxStrNo);
        } catch (Exception e) {
            Logger.debug("AdInstallArea", "valueStr invalid, parse error.");
            return defaultMinStr;
        }
        if (value < defaultValue) {
            return defaultStr;
        }
        if (value > maxValue) {
            return maxStr;
        }
        return valueStr;
    }

    /**
     * 设置content文本
     */
    private void setContent(String content) {
        contentText = content;
        refreshButtonText();
    }

    public void setButtonText(String text) {
        buttonText = text;
        refreshButtonText();
    }

    /**
     * Called whenever the button text, the content, or a size or font attribute changes.
     */
    private void refreshButtonText() {
        HapEngine hapEngine = getHapEngine();
        String packageName = hapEngine != null ? hapEngine.getPackage() : "";
        String runtimeSourceEngine = runtimeSource != null ? runtimeSource.getPackageName() : "";
        // With forced content on, buttonText is applied at once and fitting is skipped; an empty
        // buttonText leaves the current text as it is.
        if (AdRemoteControlUtils.isFeedAdButtonForceContent(mContext, packageName, runtimeSourceEngine)) {
            //下载区域强制指定内容
            Logger.debug("AdInstallArea", "bindFeedAdBtnText, force content");
            if (!TextUtils.isEmpty(buttonText)) {
                setText(buttonText);
            }
            return;
        }
        // Posting to the view lets the measurement use the laid-out width. Before a host view
        // exists, nothing is updated.
        if (hostView != null) {
            ((TextLayoutView) hostView).post(this::updateFittedText);
        }
    }

    private void updateFittedText() {
        String fittedText = chooseFittingText(buttonText, contentText);
        setText(fittedText);
    }

    private String chooseFittingText(String builtInText, String contentText) {
        // Starts from buttonText, or from contentText when buttonText is empty.
        String text = TextUtils.isEmpty(builtInText) ? contentText : builtInText;
        // An empty buttonText is contained in any string, so a non-empty contentText is then
        // always measured.
        if (hostView != null && !TextUtils.isEmpty(contentText) && contentText.contains(builtInText)) {
            Paint paint = new Paint();
            paint.setTextSize(getFontSize());
            float textWidth = paint.measureText(contentText);
            int viewWidth = ((TextLayoutView) hostView).getWidth();
            int padding = ((TextLayoutView) hostView).getPaddingLeft() + ((TextLayoutView) hostView).getPaddingRight();
            // Keeps at least 30px of combined padding and margin: padding 10 gives a margin of 20,
            // and padding of 30 or more gives 0.
            int margin = padding > 30 ? 0 : 30 - padding;
            // Example: view width 200, padding 10, margin 20; contentText measuring 170px is used
            // because 170 < 180, while 185px falls back to buttonText.
            if (textWidth < viewWidth - margin) {
                text = contentText;
            }
        }
        return text;
    }

    @Override
    public boolean isAdaptable() {
        return adaptable;
    }

    public String getSizeValue() {
        StringBuilder sb = new StringBuilder();
        // Fields that were never set by setAttribute print as "null", for example "null, 66px".
        sb.append(widthValue).append(", ").append(heightValue);
        return sb.toString();
    }

    /**
     * Reports the engine's design width as a string.
     */
    public String getDesignWidthValue() {
        StringBuilder sb = new StringBuilder();
        // This reads "-1" when mHapEngine is null.
        int designWidth = -1;
        if (mHapEngine != null) {
            designWidth = mHapEngine.getDesignWidth();
        }
        sb.append(designWidth);
        return sb.toString();
    }

    /**
     * Clamped font size string, or null if no fontSize attribute was set.
     */
    public String getFontSizeValue() {
        return fontSizeValue;
    }

    @Override
    public String getAreaType() {
        return "button";
    }

    public String getBorderColorValue() {
        return borderColorValue;
    }

    /**
     * String form of the last color distance checked, null before any opaque color attribute.
     */
    public String getContrastRatio() {
        return contrastRatio;
    }

    @Override
    public void onGesture(Component component, int gesture) {

    }

    @Override
    public boolean isAdMaterial() {
        return true;
    }

    @Override
    public void beforeApplyDataToComponent(int key) {
        super.beforeApplyDataToComponent(key);
    }

    @Override
    public void destroy() {
        // Once the provider is cleared, the click listener returns early and reports nothing.
        super.destroy();
        applicationInfo = null;
        runtimeSource = null;
        feedAdProvider = null;
    }

    @Override
    public String getAdContainerType() {
        // Reports the same "button" type as getAreaType.
        return getAreaType();
    }
}
