package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.AdButton;
import com.vivo.ad.view.AdClickRules;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * Renders the click area of an interactive insert ad for its click rules.
 */
public class InteractiveViewHelper {

    private InteractiveViewHelper() {
    }

    /**
     * Takes the view of the previous render (previousId, -1 for none) out of the host, and gives
     * the rules their click view: the interactive layer when the ad has one, else a button with the
     * ad's action text whose clicks go to the rules' listener. The caller adds the view to the
     * container; the container's width bounds the button's.
     *
     * @return the id of the rendered view, for the next render
     */
    public static int render(View host, int previousId, AdItem2 adItem, Context context,
                             ViewGroup container, AdClickRules rules) {
        if (previousId != -1 && host != null) {
            View previous = host.findViewById(previousId);
            ViewParent parent = previous == null ? null : previous.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(previous);
            }
        }
        View clickView = rules.getLayerView();
        if (clickView == null) {
            AdButton button = new AdButton(context);
            button.setText(AdInfoUtil.getAdDisplayText(context, adItem));
            button.setTextColor(Color.WHITE);
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#415FFF"));
            background.setCornerRadius(DisplayUtils.dpToPx(context, 22));
            button.setBackground(background);
            int width = DisplayUtils.dpToPx(context, 220);
            if (container != null && container.getWidth() > 0) {
                width = Math.min(width, container.getWidth());
            }
            button.setLayoutParams(new ViewGroup.LayoutParams(width, DisplayUtils.dpToPx(context, 44)));
            button.setOnADWidgetClickListener(rules.getClickListener());
            clickView = button;
        }
        int id = AdMarkLogoInserter.generateViewId();
        clickView.setId(id);
        rules.setClickView(clickView);
        return id;
    }
}
