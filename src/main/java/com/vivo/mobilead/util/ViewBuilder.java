/*
 * Builds and styles the small grey text lines and translucent corner labels shown on ad views.
 * Each label is a white TextView from createTextView inside a LinearLayout whose margins come from
 * createLabelParams and whose rounded background comes from setRoundedBackground; the variants
 * differ only in placement rules and which corners are rounded. The tips methods wrap
 * addTextViewWithMargin, setTextFromModel and setTextVisible under other names.
 */
package com.vivo.mobilead.util;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;

public class ViewBuilder {
    public static TextView createTextView(Context context, String text, float textSize){
        TextView textView = new TextView(context);
        // Size is in dp rather than sp, so the user's font scale does not change it.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setMaxLines(1);
        // One line, at most 9 ems wide, cut with an ellipsis at the end.
        textView.setMaxEms(9);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.parseColor("#999999"));
        // Null or empty text leaves the view without text.
        if(!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        return textView;
    }

    public static void setTextVisible(TextView textView, boolean visibility) {
        if (textView != null) {
            textView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Same label as addLabel, but pinned to the bottom-left corner of the layout.
     */
    public static void addBottomLeftLabel(Context context, RelativeLayout layout, String text, float padding, float textSize, float radius) {
        if(context == null || layout == null || TextUtils.isEmpty(text)) {
            return;
        }

        TextView tag = createTextView(context, text, textSize);
        tag.setTextColor(Color.parseColor("#FFFFFF"));

        LinearLayout tagLayout = new LinearLayout(context);
        tagLayout.addView(tag, createLabelParams(context, padding));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // top-right and bottom-left corners are rounded.
        setRoundedBackground(tagLayout, Color.parseColor("#33000000"), new float[]{0, 0, radius, radius, 0, 0, radius, radius});

        layout.addView(tagLayout, params);
    }

    /**
     * 设置TextView内容；如果为空，隐藏
     */
    public static void setTextOrHide(TextView tv, String content) {
        if (tv == null) return;
        // Empty or null content hides the view, and the text is still set, so an old value is
        // cleared.
        tv.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        tv.setText(content);
    }

    /**
     * 从广告对象中获取可展示的名字，设置到textView上
     */
    public static void setTextFromModel(TextView tv, AdItem2 adItem) {
        String adSourceName = AdInfoUtil.getAdSourceName(adItem);
        setTextOrHide(tv, adSourceName);
    }

    public static TextView addTextView(Context context, LinearLayout parent, String text, float textSize) {
        return addTextViewWithMargin(context, parent, text, textSize, true, 0);
    }

    public static TextView addTextViewWithMargin(Context context, LinearLayout parent, String text, float textSize, boolean leftMargin,float width) {
        TextView textView = createTextView(context, text, textSize);
        // Replaces the vertical centring set by createTextView.
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        // A width of 0 fills the parent; any other value is taken as dp, so 60 becomes 60 dp in
        // pixels.
        LinearLayout.LayoutParams params =
                (width == 0)
                        ?new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        :new LinearLayout.LayoutParams(DisplayUtils.dpToPxByTypedValue(context,width), ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // True gives a 3 dp top margin; false gives a 3.5 dp bottom margin instead.
        if(leftMargin){
            params.topMargin = DisplayUtils.dpToPx(context, 3);
        }else {
            params.bottomMargin = DisplayUtils.dpToPx(context, 3.5f);
        }

        parent.addView(textView,params);
        // The view starts hidden; callers show it with setTextVisible or setTextOrHide.
        textView.setVisibility(View.GONE);
        return textView;
    }

    public static void addLabelFromModel(Context context, RelativeLayout layout, AdItem2 adItem, float radius, float textSize, float padding) {
        String adSourceName = AdInfoUtil.getAdSourceName(adItem);
        // addLabel takes padding, textSize, radius, the reverse of this method's order, so the
        // arguments are swapped back here.
        addLabel(context, layout, adSourceName, padding, textSize, radius);
    }

    public static void addCornerLabel(Context context, RelativeLayout layout, String text, float padding, float textSize, float radius, boolean isTopLeft) {
        if(context == null || layout == null || TextUtils.isEmpty(text)) {
            return;
        }

        TextView tag = createTextView(context, text, textSize);
        tag.setTextColor(Color.parseColor("#FFFFFF"));

        LinearLayout tagLayout = new LinearLayout(context);
        tagLayout.addView(tag, createLabelParams(context, padding));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);

        // Top-left labels round only their bottom-right corner; bottom-right labels round only
        // their top-left corner.
        if (isTopLeft) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

            setRoundedBackground(tagLayout, Color.parseColor("#33000000"), new float[]{0, 0, 0, 0, radius, radius, 0, 0});

        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            setRoundedBackground(tagLayout, Color.parseColor("#33000000"), new float[]{radius, radius, 0, 0, 0, 0, 0, 0});
        }

        layout.addView(tagLayout, params);
    }

    public static void addLabel(Context context, RelativeLayout layout, String text, float padding, float textSize, float radius) {

        if(context == null || layout == null || TextUtils.isEmpty(text)) {
            return;
        }

        TextView tag = createTextView(context, text, textSize);
        tag.setTextColor(Color.parseColor("#FFFFFF"));
        
        LinearLayout tagLayout = new LinearLayout(context);
        tagLayout.addView(tag, createLabelParams(context, padding));

        // Rounds the top-left corner by radius and the bottom-right corner by 4 dp in pixels.
        setRoundedBackground(tagLayout, Color.parseColor("#33000000"), new float[]{radius, radius, 0, 0, DisplayUtils.dpToPxByTypedValue(context, 4), DisplayUtils.dpToPxByTypedValue(context, 4), 0, 0});

        // No placement rules, so the RelativeLayout puts the label at its top-left.
        layout.addView(tagLayout, new RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
    }

    public static void setRoundedBackground(View view, int backgroundColor, float[] cornerRadii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadii(cornerRadii);
        view.setBackground(drawable);
    }

    public static LinearLayout.LayoutParams createLabelParams(Context context, float dp) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // Horizontal margins come from the dp argument; vertical margins are fixed at 3 dp.
        params.leftMargin = params.rightMargin = DisplayUtils.dpToPxByTypedValue(context, dp);
        params.topMargin = params.bottomMargin = DisplayUtils.dpToPxByTypedValue(context, 3);
        return params;
    }


    /**
     * 设置开启或关闭文字阴影
     */
    public static void setShadowStyle(TextView tv, boolean enabled) {
        if (tv == null) return;

        if (enabled) {
            // Enabling gives white text with a translucent black shadow of radius 4, shifted 4
            // down.
            tv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            tv.setTextColor(Color.parseColor("#FFFFFF"));
            tv.setShadowLayer(
                    4,
                    0,
                    4,
                    Color.parseColor("#66000000")
            );
        } else {
            // Only the colour returns to createTextView's grey; the shadow layer and software
            // layer type stay as set.
            tv.setTextColor(Color.parseColor("#999999"));
        }
    }

    /**
     * The tips line of the five elements: a grey text added to the row; see addTextViewWithMargin.
     */
    public static TextView addTipsView(Context context, LinearLayout parent, String text, float textSize, boolean leftMargin, float width) {
        return addTextViewWithMargin(context, parent, text, textSize, leftMargin, width);
    }

    /**
     * Shows the ad's source name in the tips line, or hides it when there is none.
     */
    public static void bindTips(TextView tv, AdItem2 adItem) {
        setTextFromModel(tv, adItem);
    }

    public static void setTipsVisible(TextView textView, boolean visibility) {
        setTextVisible(textView, visibility);
    }
}
