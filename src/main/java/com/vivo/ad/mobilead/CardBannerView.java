package com.vivo.ad.mobilead;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.ad.fiveelement.AdClickLayout;
import com.vivo.ad.fiveelement.PrivacyDialog;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * The card banner of a video ad's end page: the banner with an ad mark line (logo text, ad text,
 * tag). Collapsed it shows the name row alone; expanded, the description and tips too.
 */
public class CardBannerView extends BannerView {
    private final TextView adMarkView;
    private boolean tipsHiddenByCollapse;

    public CardBannerView(Context context) {
        super(context);
        adMarkView = new TextView(context);
        adMarkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        adMarkView.setTextColor(android.graphics.Color.parseColor("#999999"));
        adMarkView.setVisibility(GONE);
        textColumn.addView(adMarkView);
    }

    /**
     * The non-empty parts join with spaces; none hides the mark.
     */
    public void setAdMark(String adLogo, String adText, String tagText) {
        StringBuilder mark = new StringBuilder();
        for (String part : new String[]{adLogo, adText, tagText}) {
            if (!TextUtils.isEmpty(part)) {
                if (mark.length() > 0) {
                    mark.append(' ');
                }
                mark.append(part);
            }
        }
        adMarkView.setText(mark);
        adMarkView.setVisibility(mark.length() > 0 ? VISIBLE : GONE);
    }

    /**
     * Binds the five elements with the interaction type as their source; a landscape ad keeps
     * the banner collapsed.
     */
    public void bindAd(AdItem2 adItem, PrivacyDialog.DialogListener dialogListener, String interactionType, boolean landscape) {
        setFiveElementDialogListener(dialogListener);
        setTipsView(adItem, interactionType);
        if (landscape) {
            setExpanded(false);
        }
    }

    public void setExpanded(boolean expanded) {
        descView.setVisibility(expanded ? VISIBLE : GONE);
        if (!expanded) {
            tipsHiddenByCollapse = tipsHiddenByCollapse || tipsView.getVisibility() == VISIBLE;
            tipsView.setVisibility(GONE);
        } else if (tipsHiddenByCollapse) {
            tipsHiddenByCollapse = false;
            tipsView.setVisibility(VISIBLE);
        }
    }

    /**
     * A fixed size in dp, and the title's text size.
     */
    public void setLayoutSize(float widthDp, float heightDp, int titleSizeDp) {
        ViewGroup.LayoutParams params = getLayoutParams();
        int width = DisplayUtils.dpToPx(getContext(), widthDp);
        int height = DisplayUtils.dpToPx(getContext(), heightDp);
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        } else {
            params.width = width;
            params.height = height;
            requestLayout();
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, titleSizeDp);
    }

    public void setBtnClick(OnClickListener listener) {
        buttonView.setOnClickListener(listener);
    }

    public void setBgClick(OnClickListener listener) {
        setOnClickListener(listener);
    }

    public void setFiveElementClickListener(WidgetClickListener listener) {
        ((AdClickLayout) textColumn).setOnADWidgetClickListener(listener);
    }
}
