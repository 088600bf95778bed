/*
 * Provides a quick-app button component that, on click, adds a home-screen shortcut for the
 * running app and reports the outcome. Style attributes pass through setAttribute, which clamps
 * width, height, font size and padding to fixed ranges, limits the title to a set of accepted
 * texts and rejects low-opacity or low-contrast colors. Most layout changes then call checkValue,
 * which shrinks font, borders and padding or widens the button when the text does not fit.
 * onHostViewAttached fills in a default background, title and text color once the view exists. A
 * click posts the install to a background executor, and fireGestureEvent then returns to the UI
 * thread to toast, re-fire the event and report statistics.
 */
package com.vivo.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import com.vivo.hybrid.log.Logger;
import com.vivo.widget.util.ColorContrastUtils;
import org.brivirel.common.utils.QuickAppShortcuts;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.component.Container;
import org.brivirel.component.constants.Attributes;
import org.brivirel.statistics.StatisticsProvider;
import org.brivirel.runtime.HapEngine;
import org.brivirel.runtime.ProviderManager;
import org.brivirel.widgets.input.Button;

public class VivoShortcutBtn extends Button {
    /**
     * Zero means no text color has been applied yet; onHostViewAttached then derives one from the
     * background.
     */
    private int textColor = 0; // 字体颜色
    /**
     * Text size in pixels last applied to the view; checkValue uses it as the height of the text
     * line.
     */
    private int fontSize;
    /**
     * Set by checkPadding; checkValue keeps the page's side padding only while this is true.
     */
    private boolean hasHorizontalPadding = false; // 是否设置了左右的padding值
    /**
     * Set by checkPadding; checkValue keeps the page's top padding only while this is true.
     */
    private boolean hasVerticalPadding = false; // 是否设置了上下的padding值
    /**
     * Becomes true once a width has been given, by setAttribute or by checkValue's own default, so
     * the 48dp default is applied at most once.
     */
    private boolean widthSet = false;
    /**
     * Same rule as widthSet, for the 70px default height.
     */
    private boolean heightSet = false;
    /**
     * Background as a color string; empty or transparent values are replaced with #ffd6d7d7 when
     * the host view is attached.
     */
    private String backgroundColor;
    /**
     * Text currently shown; setAttribute only stores accepted texts or the long default title.
     */
    private String title;

    public VivoShortcutBtn(HapEngine hapEngine, Context context, Container parent, int componentId, org.brivirel.component.c.ComponentCallback componentInfo, Map<String, Object> callBackArguments) {
        super(hapEngine, context, parent, componentId, componentInfo, callBackArguments);
    }

    @Override
    protected TextView createButtonView() {
        TextView view = super.createButtonView();
        // A show event is reported each time the button view is created.
        trackEvent("eventbuttonShow", new HashMap<>());
        return view;
    }

    @Override
    protected void applyDefaultStyle(TextView textView) {
        // fontSize is filled here so checkValue has a text height before any fontSize attribute
        // arrives.
        fontSize = Attributes.getFontSize(mHapEngine, getPage(), "12dp", this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                Attributes.getFontSize(mHapEngine, getPage(), "12dp", this));
        textView.setTextColor(org.brivirel.common.utils.ColorHelper.toColor("#de000000"));
        // The minimum size of 48dp by 70px and the 180px height cap match the limits setAttribute
        // enforces for width and height.
        int minWidthInt = Attributes.getInt(mHapEngine, "48dp", this);
        textView.setMinWidth(minWidthInt);
        textView.setMinimumWidth(minWidthInt);
        int minHeightInt = Attributes.getInt(mHapEngine, "70px", this);
        int maxHeightInt = Attributes.getInt(mHapEngine, "180px", this);
        textView.setMinHeight(minHeightInt);
        textView.setMinimumHeight(minHeightInt);
        textView.setMaxHeight(maxHeightInt);
    }

    @Override
    protected View createViewImpl() {
        return createButtonView();
    }

    @Override
    public void onHostViewAttached(ViewGroup hostView) {
        super.onHostViewAttached(hostView);
        // Empty or transparent backgrounds are swapped for the default so the button has a visible
        // fill.
        if (TextUtils.isEmpty(backgroundColor) || "transparent".equalsIgnoreCase(backgroundColor)) {
            backgroundColor = "#ffd6d7d7";
            setBackgroundColor("#ffd6d7d7");
        }
        if (TextUtils.isEmpty(title)) {
            title = mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_title);
            setText(title);
        }
        // Text color is derived only if setAttribute has not already stored an accepted color.
        if (textColor == 0) {
            updateTextColor();
        }
        // The fit check runs last, so it measures the final title, font and background choices.
        checkValue();
    }

    /**
     * 检查初始宽高以及paddng
     */
    public void checkValue() {
        // Before the host view exists nothing can be measured; the size flags stay unset, so the
        // defaults are applied on a later call.
        if (hostView == null) {
            Log.w("vivo-shortcutbtn", "checkValue mHost is null.");
            return;
        }
        // 宽高相关
        if (!widthSet) {
            // Defaults are applied only the first time; after that, sizes come from setAttribute.
            widthSet = true;
            setWidth("48dp");
        }

        if (!heightSet) {
            heightSet = true;
            setHeight("70px");
        }
        // The font size in pixels is used as the height of the text.
        int textHeightPx = fontSize;
        float textWidthPx = 0.0f;
        int width = getWidth(); // 获取设置的宽度
        int height = getHeight(); // 获取设置高度

        // A width or height of Integer.MAX_VALUE is treated as no usable size, and the fit check
        // is skipped.
        if (TextUtils.isEmpty(title) || width == Integer.MAX_VALUE || height == Integer.MAX_VALUE || hostView == null) {
            Log.w("vivo-shortcutbtn", "checkValue mTitle : " + title + " width or height is invalid.");
            return;
        }
        try {
            // The text is measured with the view's own paint; if the paint or text is missing, or
            // measuring throws, the width is estimated as characters times font size, e.g. 4
            // characters at 36px give 144px.
            CharSequence textSequence = ((TextView) hostView).getText();
            if (textSequence != null && ((TextView) hostView).getPaint() != null) {
                textWidthPx = ((TextView) hostView).getPaint().measureText(textSequence.toString());
            } else {
                Log.w("vivo-shortcutbtn", "checkValue text is null.");
                textWidthPx = title.length() * textHeightPx;
            }
        } catch (Exception e) {
            Log.e("vivo-shortcutbtn", "checkValue error : " + e.getMessage());
            textWidthPx = title.length() * textHeightPx;
        }
        // paddingLeft | paddingTop
        float paddingLeft = getPadding("paddingLeft");
        float paddingTop = getPadding("paddingTop");
        // The fallback paddings are 12dp at the sides and 7dp at top and bottom, converted to
        // pixels.
        int paddingNumLeft = Attributes.getFontSize(mHapEngine, getPage(), "12dp", this);
        int paddingNumTop = Attributes.getFontSize(mHapEngine, getPage(), "7dp", this);
        float borderLeftWidth = getBorderWidth("borderLeftWidth");
        float borderRightWidth = getBorderWidth("borderRightWidth");
        float borderTopWidth = getBorderWidth("borderTopWidth");
        float borderBottomWidth = getBorderWidth("borderBottomWidth");
        // Side padding counts only when the page set it and getPadding did not return
        // Integer.MAX_VALUE; in that case an unset top padding falls back to 7dp, while in the
        // other branch only the side padding is replaced and the top padding read from the view is
        // kept.
        if (hasHorizontalPadding && paddingLeft != Integer.MAX_VALUE) {
            if (!hasVerticalPadding || paddingTop == Integer.MAX_VALUE) {
                paddingTop = paddingNumTop;
            }
        } else {
            paddingLeft = paddingNumLeft;
        }
        // Each axis fits when the size is at least content plus padding on both sides plus both
        // borders; e.g. width 144px, text 100px, side padding 12px and no borders give 144 - 100 -
        // 24 = 20, which fits. If either axis fails, the font is reset to 12dp and all four
        // borders are cleared before the failing axis is fixed.
        boolean widthAdapterChange = width - textWidthPx - paddingLeft * 2 - borderLeftWidth - borderRightWidth >= 0;
        boolean heightAdapterChange = height - textHeightPx - paddingTop * 2 - borderTopWidth - borderBottomWidth >= 0;
        // 宽变或者高变或者两者都变
        if (!widthAdapterChange || (!heightAdapterChange && hostView != null)) {
            // font
            setFontSize(Attributes.getFontSize(mHapEngine, getPage(), "12dp", this));
            // border
            setBorderWidth("borderLeftWidth", 0);
            setBorderWidth("borderRightWidth", 0);
            setBorderWidth("borderTopWidth", 0);
            setBorderWidth("borderBottomWidth", 0);
            // 宽变
            if (!widthAdapterChange) {
                // An overflowing width resets the side padding to 12dp and rebuilds the width from
                // the measured text plus both paddings, converted to dp by
                // ColorContrastUtils.px2dp.
                setPadding("paddingLeft", paddingNumLeft);
                setPadding("paddingRight", paddingNumLeft);
                setWidth(ColorContrastUtils.px2dp(mContext, (int) textWidthPx + paddingNumLeft * 2) + "dp");
            }
            // 高变
            if (!heightAdapterChange) {
                // An overflowing height drops the top and bottom padding and resets the height to
                // 70px.
                setPadding("paddingTop", 0);
                setPadding("paddingBottom", 0);
                setHeight("70px");
            }
        }
    }

    /**
     * An unset border width comes back as NaN; reading it as 0 keeps the fit sums in checkValue
     * numeric.
     */
    @Override
    public float getBorderWidth(String key) {
        float result = super.getBorderWidth(key);
        if (Float.isNaN(result)) {
            result = 0;
        }
        return result;
    }

    /**
     * Only click is consumed: it starts shortcut creation and returns true, and every other event
     * returns false.
     */
    @Override
    public boolean preConsumeEvent(String event, Map<String, Object> params, boolean dispatch) {
        boolean sussess = false;
        switch (event) {
            case "click": {
                sussess = true;
                createShortcut(event, params);
            }
            break;
            default: {
            }
            break;
        }
        return sussess;
    }

    /**
     * Reports through the statistics provider only when one is registered, adding app version,
     * package and type 1 to values in place; without an engine or app info the version and package
     * are empty strings.
     */
    private void trackEvent(String event, HashMap<String, String> values) {
        if (mContext == null || values == null) {
            return;
        }
        final StatisticsProvider reporter =
                (StatisticsProvider) ProviderManager.getDefault().getProvider("statistics");
        if (reporter != null) {
            org.brivirel.model.BaseAppInfo appInfo = mHapEngine != null ? mHapEngine.getApplicationContext().appInfo() : null;
            String packageName = appInfo != null ? appInfo.getPackage() : "";
            values.put("rpk_version", appInfo != null ? appInfo.getVersionCode() + "" : "");
            values.put("rpk_package", packageName);
            values.put("type", "1");
            reporter.reportEventParams(packageName, "", event, values);
        }
    }

    /**
     * The lookup and install run on a background executor, and every outcome that fires an event
     * comes back through fireGestureEvent with type 0, 1 or 2.
     */
    private void createShortcut(final String action, final Map<String, Object> data) {
        org.brivirel.common.b.PlatformExecutors.background().post(new Runnable() {
            @Override
            public void run() {
                // Without an engine there is no app to install, so nothing is reported.
                if (mHapEngine == null) {
                    return;
                }
                org.brivirel.bridge.InstalledAppContext applicationContext = mHapEngine.getApplicationContext();
                Uri rpkIcon = applicationContext.iconUri();
                org.brivirel.model.BaseAppInfo appInfo = applicationContext.appInfo();
                String rpkName = "";
                String rpkPackage = "";
                if (appInfo != null) {
                    rpkPackage = appInfo.getPackage();
                    rpkName = appInfo.getName();
                }
                // Apps whose package ends with .__preview__ never get a shortcut; they report
                // status 200 with a failure message and type 2.
                if (!TextUtils.isEmpty(rpkPackage) && rpkPackage.endsWith(".__preview__")) {
                    if (data != null) {
                        data.put("eventStatusCode", 200);
                        data.put("eventMessage", "createShortCut fail for preview app.");
                    }
                    Log.e("vivo-shortcutbtn", "createShortCut  install fail  for preview app.");
                    fireGestureEvent(2, action, data, rpkName);
                } else if (mContext != null && !TextUtils.isEmpty(rpkName) && !TextUtils.isEmpty(rpkPackage) && rpkIcon != null) {
                    // When a shortcut already exists, installShortcut is still called without a
                    // launch source, and the result is status 200 with type 1, which shows the
                    // already-added toast.
                    if (QuickAppShortcuts.hasShortcutInstalled(mContext, rpkPackage)) {
                        QuickAppShortcuts.installShortcut(mContext, rpkPackage, rpkName, rpkIcon);
                        if (data != null) {
                            data.put("eventStatusCode", 200);
                            data.put("eventMessage", "already createShortCut.");
                        } else {
                            Log.e("vivo-shortcutbtn", "createShortCut hasShortcutInstalled  data is null.");
                        }
                        fireGestureEvent(1, action, data, rpkName);
                    } else {
                        // A new install carries a launch source with scene api; success reports
                        // status 0 and type 0, failure status 200 and type 2.
                        org.brivirel.e.LaunchSource appSource = new org.brivirel.e.LaunchSource();
                        appSource.putExtra("scene", "api");
                        boolean insResult = QuickAppShortcuts.installShortcut(mContext, rpkPackage, rpkName, rpkIcon, appSource);
                        if (insResult) {
                            if (data != null) {
                                data.put("eventStatusCode", 0);
                                data.put("eventMessage", "createShortCut success.");
                            } else {
                                Log.e("vivo-shortcutbtn", "createShortCut  install success  data is null.");
                            }
                            fireGestureEvent(0, action, data, rpkName);
                        } else {
                            if (data != null) {
                                data.put("eventStatusCode", 200);
                                data.put("eventMessage", "createShortCut fail.");
                            } else {
                                Log.e("vivo-shortcutbtn", "createShortCut  install fail  data is null.");
                            }
                            Log.e("vivo-shortcutbtn", "createShortCut  install fail.");
                            fireGestureEvent(2, action, data, rpkName);
                        }
                    }
                } else {
                    // Reached when context, name, package or icon is missing; the log names which
                    // ones, and no event fires.
                    Log.e("vivo-shortcutbtn", "createShortCut : "
                            + (mContext == null ? " mContext is null.  " : "")
                            + (TextUtils.isEmpty(rpkName) ? " rpkName is empty. " : "")
                            + (TextUtils.isEmpty(rpkPackage) ? " rpkPackage is empty. " : "")
                            + (rpkIcon == null ? " rpkIcon is null.  " : ""));
                }
            }
        });
    }

    // type: 0 created, 1 already present, 2 failed
    private void fireGestureEvent(final int type, final String action, final Map<String, Object> data, final String rpkName) {
        // When the host activity is finishing, nothing runs: no toast, no re-fired event and no
        // click statistics.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            Log.e("vivo-shortcutbtn", "fireGestureEvent Activity is finishing.");
            return;
        }
        ThreadUtils2.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only type 1 shows a toast, with the app name formatted into the already-added
                // text.
                if (type == 1) {
                    if (mContext != null) {
                        String tips = String.format(mContext.getResources().getString(org.brivirel.runtime.R.string.menubar_added_shortcut_tips), rpkName);
                        Toast.makeText(mContext, tips, Toast.LENGTH_SHORT).show();
                    }
                }
                // The click is re-fired through the host view's ClickGesture with data now holding
                // eventStatusCode and eventMessage, so page handlers receive the result.
                if (hostView instanceof org.brivirel.component.view.b.GestureHost) {
                    org.brivirel.component.view.b.GestureHost gestureHost = (org.brivirel.component.view.b.GestureHost) hostView;
                    org.brivirel.component.view.b.ViewGesture gesture = gestureHost != null ? gestureHost.getGesture() : null;
                    if (gesture instanceof org.brivirel.component.view.b.ClickGesture) {
                        // 使其他注册了的event事件，执行其event回调
                        ((org.brivirel.component.view.b.ClickGesture) gesture).fireEvent(action, data, true);
                    }
                }
                // A click is reported for every outcome that reaches the UI thread.
                HashMap<String, String> values = new HashMap<>();
                trackEvent("eventbuttonClick", values);
            }
        });
    }

    @Override
    protected boolean setAttribute(String key, Object value) {
        String color = null;
        switch (key) {
            case "width": { // 宽度
                // Widths under 48dp, empty values or percentages fall back to 48dp; e.g. 30dp
                // becomes 48dp while 60dp is kept.
                widthSet = true;
                int minWidthInt = Attributes.getInt(mHapEngine, "48dp", this);
                String minWidth = "48dp";
                String width = Attributes.getString(value, minWidth);
                if (Attributes.getInt(mHapEngine, width, this) >= minWidthInt && !TextUtils.isEmpty(width) && !width.endsWith("%")) {
                    setWidth(width);
                } else {
                    setWidth(minWidth);
                }
                checkValue();
                return true;
            }
            case "height": { // 高度
                heightSet = true;
                // Height is held between 70px and 180px: 50px gives 70px, 200px gives 180px, and a
                // percentage gives 70px.
                int minHeightInt = Attributes.getInt(mHapEngine, "70px", this);
                String minHeight = "70px";
                String height = Attributes.getString(value, minHeight);
                int heightPx = Attributes.getInt(mHapEngine, height, this);
                int maxHeightInt = Attributes.getInt(mHapEngine, "180px", this);
                if (heightPx < minHeightInt || TextUtils.isEmpty(height) || height.endsWith("%")) {
                    setHeight(minHeight);
                } else if (heightPx > maxHeightInt) {
                    setHeight("180px");
                } else {
                    setHeight(height);
                }
                checkValue();
                return true;
            }
            case "value":
            case "content": {
                // A text is kept if it contains either of two resource phrases or equals one of
                // eight resource strings, ignoring case; anything else becomes the long default
                // title.
                String value2 = Attributes.getString(value, mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_long));
                if ((TextUtils.isEmpty(value2)
                        || (!value2.contains(mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_mini))
                        && !value2.contains(mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_desktop))))
                        && !mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_title).equalsIgnoreCase(value2)
                        && !mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_long).equalsIgnoreCase(value2)
                        && !mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_image).equalsIgnoreCase(value2)
                        && !mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_packet).equalsIgnoreCase(value2)
                        && !mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_benefits).equalsIgnoreCase(value2)
                        && !mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_gift).equalsIgnoreCase(value2)
                        && !mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_get).equalsIgnoreCase(value2)
                        && !mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_short).equalsIgnoreCase(value2)
                ) {
                    title = mContext.getResources().getString(R.string.vivoshortcut_add_shortcut_long);
                    setText(title);
                } else {
                    title = value2;
                    setText(value2);
                }
                checkValue();
                return true;
            }
            case "backgroundColor": { // 背景
                // Backgrounds under half opacity are replaced with #ffd6d7d7; e.g. alpha 0x66 is
                // 102 / 255 = 0.4, so it is replaced.
                color = "#ffd6d7d7";
                String backgroundColorString = Attributes.getString(value, color);
                int backgroundColorHex = org.brivirel.common.utils.ColorHelper.toColor(backgroundColorString);
                if ((Color.alpha(backgroundColorHex) / 255f) < 0.5) {
                    backgroundColorString = color;
                } else {
                    try {
                        double tempColor = org.brivirel.common.utils.ColorHelper.colorDistance(backgroundColorHex,
                                ((TextView) hostView).getCurrentTextColor());
                        // When ColorHelper.colorDistance against the current text color is below 20, the background is
                        // kept and the text color is derived again. If this throws, the requested
                        // color is applied as-is.
                        if (tempColor < 20) {
                            setBackgroundColor(backgroundColorHex);
                            this.backgroundColor = backgroundColorString;
                            updateTextColor();
                            return true;
                        }
                    } catch (Exception e) {
                        Logger.e("vivo-shortcutbtn", "set backgroundColor error" + e.getMessage());
                    }
                }
                // A background that passes is stored and applied without changing the text color.
                this.backgroundColor = backgroundColorString;
                setBackgroundColor(backgroundColorString);
                return true;
            }
            case "color": { // 文本颜色
                color = "#de000000";
                String textColor = Attributes.getString(value, color);
                int textColorHex = org.brivirel.common.utils.ColorHelper.toColor(textColor);
                float alpha = (Color.alpha(textColorHex) / 255f);
                // The background used for the check is the stored string, or #ffd6d7d7 when none
                // has been set yet.
                String backgroundColor = this.backgroundColor;
                int backgroundColorHex = TextUtils.isEmpty(backgroundColor) ? org.brivirel.common.utils.ColorHelper.toColor("#ffd6d7d7") :
                        org.brivirel.common.utils.ColorHelper.toColor(backgroundColor);
                try {
                    // A text color under half opacity, or with ColorHelper.colorDistance below 20 against the
                    // background, is discarded in favor of the derived color. If the check throws,
                    // the color is accepted.
                    if (alpha < 0.5 || org.brivirel.common.utils.ColorHelper.colorDistance(textColorHex, backgroundColorHex) < 20) {
                        updateTextColor();
                        return true;
                    }
                } catch (Exception e) {
                    Logger.e("vivo-shortcutbtn", "set Color error" + e.getMessage());
                }
                // Storing a non-zero color keeps onHostViewAttached from deriving a new one.
                this.textColor = textColorHex;
                ((TextView) hostView).setTextColor(textColorHex);
                return true;
            }
            case "fontSize": { // 文字大小
                // Font size is held between 12dp and 24dp in pixels, with 12dp used when the value
                // cannot be read.
                int defaultFontSizeInt = Attributes.getFontSize(mHapEngine, getPage(), "12dp", this);
                int maxFontSizeInt = Attributes.getFontSize(mHapEngine, getPage(), "24dp", this);
                int fontSizeInt = Attributes.getFontSize(mHapEngine, getPage(), value, defaultFontSizeInt, this);
                if (fontSizeInt < defaultFontSizeInt) {
                    fontSizeInt = defaultFontSizeInt;
                } else if (fontSizeInt > maxFontSizeInt) {
                    fontSizeInt = maxFontSizeInt;
                }
                setFontSize(fontSizeInt);
                checkValue();
                return true;
            }
            // paddng | paddingLeft | paddingRight | paddingTop | paddingBottom
            case "padding":
            case "paddingLeft":
            case "paddingRight":
            case "paddingTop":
            case "paddingBottom":
                // Padding is clamped and mirrored first, then the fit is checked again with the
                // new values.
                checkPadding(key, value);
                checkValue();
                return true;
            // 边框
            case "borderWidth":
            case "borderLeftWidth":
            case "borderTopWidth":
            case "borderRightWidth":
            case "borderBottomWidth":
                // Borders are applied by the base class, and checkValue then re-checks the fit
                // with the new widths.
                super.setAttribute(key, value);
                checkValue();
                return true;
            case "opacity": { // 透明度
                // Opacity defaults to 1 when unreadable, and each change is reported with the
                // value as a string.
                float fvalue = Attributes.getFloat(mHapEngine, value, 1f);
                setOpacity(fvalue);
                HashMap<String, String> values = new HashMap<>();
                values.put("opacity", fvalue + "");
                trackEvent("eventbuttonOpacity", values);
                return true;
            }
            default: {
                return super.setAttribute(key, value);
            }
        }
    }

    /**
     * Side padding is raised to at least 12dp and top and bottom to at least 7dp, and each value
     * is copied to the opposite side; a null value or engine changes nothing.
     */
    private void checkPadding(String key, Object value) {
        if (mHapEngine == null || value == null) {
            Log.w("vivo-shortcutbtn", "checkPadding mHapEngine or attribute is null.");
            return;
        }
        // Only the shorthand padding key uses this float, read with 0 as its default.
        float defaultPadding = Attributes.getFloat(mHapEngine, value, 0, this);
        int defaultPaddingNumLeftInt = Attributes.getInt(mHapEngine, "12dp", this);
        String defaultPaddingNumLeft = "12dp";
        String paddingNumLeftString = Attributes.getString(value, defaultPaddingNumLeft);
        int paddingNumLeftInt = Attributes.getInt(mHapEngine, paddingNumLeftString, this);
        int defaultPaddingNumTopInt = Attributes.getInt(mHapEngine, "7dp", this);
        String defaultPaddingNumTop = "7dp";
        String paddingNumTopString = Attributes.getString(value, defaultPaddingNumTop);
        int paddingNumTopInt = Attributes.getInt(mHapEngine, paddingNumTopString, this);
        float verticalDefault = 0;
        float horizontalDefault = 0;
        // Example: a paddingTop of 4dp is raised to 7dp, and both top and bottom get it.
        if ("paddingTop".equalsIgnoreCase(key)
                || "paddingBottom".equalsIgnoreCase(key)) {
            hasVerticalPadding = true;
            verticalDefault = paddingNumTopInt >= defaultPaddingNumTopInt ? paddingNumTopInt : defaultPaddingNumTopInt;
            setPadding("paddingTop", verticalDefault);
            setPadding("paddingBottom", verticalDefault);
        } else if ("paddingLeft".equalsIgnoreCase(key)
                || "paddingRight".equalsIgnoreCase(key)) {
            hasHorizontalPadding = true;
            horizontalDefault = paddingNumLeftInt >= defaultPaddingNumLeftInt ? paddingNumLeftInt : defaultPaddingNumLeftInt;
            setPadding("paddingLeft", horizontalDefault);
            setPadding("paddingRight", horizontalDefault);
        } else if ("padding".equalsIgnoreCase(key)) {
            // For the shorthand, the vertical value is the larger of the value and 7dp, and the
            // horizontal value works out to the larger of the value and 12dp; with 7dp as 21px and
            // 12dp as 36px, 10px gives 21 and 36, 30px gives 30 and 36, and 50px gives 50 and 50.
            hasHorizontalPadding = true;
            hasVerticalPadding = true;
            verticalDefault = defaultPadding < defaultPaddingNumTopInt ? defaultPaddingNumTopInt : defaultPadding;
            horizontalDefault = defaultPadding < defaultPaddingNumTopInt ? defaultPaddingNumLeftInt :
                    (defaultPadding >= defaultPaddingNumTopInt ? (defaultPadding < defaultPaddingNumLeftInt ?
                                    defaultPaddingNumLeftInt : defaultPadding) : defaultPadding);
            setPadding("paddingTop", verticalDefault);
            setPadding("paddingBottom", verticalDefault);
            setPadding("paddingLeft", horizontalDefault);
            setPadding("paddingRight", horizontalDefault);
        }
    }

    @Override
    public void setFontSize(int fontSizePx) {
        // Non-positive sizes, or a call before the view exists, are ignored, and fontSize keeps
        // its last value.
        if (fontSizePx > 0 && hostView != null) {
            fontSize = fontSizePx;
            ((TextView) hostView).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizePx);
        }
    }

    /**
     * 更新标题文字颜色
     */
    public void updateTextColor() {
        // Nothing changes while hostView or attrs is null.
        if (hostView == null || attrs == null) {
            return;
        }
        // The lookup order is the stored background, then the current state's style, then
        // #ffd6d7d7.
        String backgroundColor = this.backgroundColor;
        if (TextUtils.isEmpty(backgroundColor)) {
            backgroundColor = getCurStateStyleString("backgroundColor", "#ffd6d7d7");
        }
        int colorHex = org.brivirel.common.utils.ColorHelper.toColor(backgroundColor);
        int color = org.brivirel.common.utils.ColorHelper.toColor(getTextColor());
        try {
            double contrast = ColorContrastUtils.calculateLuminance(colorHex);
            // This is the contrast of white against the background: white is chosen when luminance
            // is under 0.3. Luminance 0 gives 21, so white; 1 gives 1, so black. On failure, the
            // value from getTextColor() is kept.
            double refColor = ((1.05) / (contrast + 0.05));
            // Example: luminance 0.2 gives 1.05 / 0.25 = 4.2, which is above 3, so white.
            color = refColor > 3 ? Color.WHITE : Color.BLACK;
        } catch (Exception e) {
            Log.e("vivo-shortcutbtn", "setColor error : " + e.getMessage());
        }
        // The chosen color is stored, so onHostViewAttached will not derive it again.
        this.textColor = color;
        ((TextView) hostView).setTextColor(color);
    }
}
