/*
 * Builds a one-line horizontal strip of four text fields and three underlined links, with 1dp
 * divider views between them, on a background whose bottom two corners are rounded. bindModel
 * stores the ad and its source, hides the strip when AdValidator rejects the ad, and otherwise
 * colours the children and fills the text fields from the ad material. Tapping a link reports the
 * tap through DSPReportUtils and opens a PrivacyDialog on the page index tied to that link. The
 * constructors end in initViews, so every child view exists before bindModel or a click can touch
 * it.
 */
package com.vivo.mobilead.unified.exitpopups;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.fiveelement.PrivacyDialog;
import com.vivo.ad.mobilead.DrawableUtils;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DSPReportUtils;
import com.vivo.mobilead.util.DisplayUtils;

public class ExitPopUpsBannerView extends LinearLayout {

    private TextView titleView;
    private TextView sizeView;
    private TextView versionView;
    private TextView countView;
    private TextView leftLinkView;
    private TextView centerLinkView;
    private TextView rightLinkView;
    private View firstDivider;
    private View secondDivider;
    private View thirdDivider;
    private View fourthDivider;
    private View fifthDivider;
    private View sixthDivider;

    /**
     * Saved by bindModel and read by openPopUp; until bindModel runs it is null, and link taps do
     * nothing.
     */
    private AdItem2 adModel;
    private String source;

    public ExitPopUpsBannerView(Context context) {
        this(context, null);
    }

    /**
     * Differs from applyStyle only by returning before any colour is set when the ad or its
     * material is null; bindModel uses it when validation is false.
     */
    private void applyStyleIfValid(AdItem2 adModel, String source) {
        if (adModel == null || adModel.getMaterial() == null) {
            return;
        }
        titleView.setTextColor(Color.parseColor(""));
        sizeView.setTextColor(Color.parseColor(""));
        versionView.setTextColor(Color.parseColor(""));
        countView.setTextColor(Color.parseColor(""));
        leftLinkView.setTextColor(Color.parseColor(""));
        centerLinkView.setTextColor(Color.parseColor(""));
        rightLinkView.setTextColor(Color.parseColor(""));
        firstDivider.setBackgroundColor(Color.parseColor(""));
        secondDivider.setBackgroundColor(Color.parseColor(""));
        thirdDivider.setBackgroundColor(Color.parseColor(""));
        fourthDivider.setBackgroundColor(Color.parseColor(""));
        fifthDivider.setBackgroundColor(Color.parseColor(""));
        sixthDivider.setBackgroundColor(Color.parseColor(""));
        bindTexts(adModel, source);
    }

    /**
     * Sets colours without its own null check; bindTexts still returns early on a null ad or
     * material.
     */
    private void applyStyle(AdItem2 adModel, String source) {
        titleView.setTextColor(Color.parseColor(""));
        sizeView.setTextColor(Color.parseColor(""));
        versionView.setTextColor(Color.parseColor(""));
        countView.setTextColor(Color.parseColor(""));
        leftLinkView.setTextColor(Color.parseColor(""));
        centerLinkView.setTextColor(Color.parseColor(""));
        rightLinkView.setTextColor(Color.parseColor(""));
        firstDivider.setBackgroundColor(Color.parseColor(""));
        secondDivider.setBackgroundColor(Color.parseColor(""));
        thirdDivider.setBackgroundColor(Color.parseColor(""));
        fourthDivider.setBackgroundColor(Color.parseColor(""));
        fifthDivider.setBackgroundColor(Color.parseColor(""));
        sixthDivider.setBackgroundColor(Color.parseColor(""));
        bindTexts(adModel, source);
    }

    public ExitPopUpsBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Called once from the three-argument constructor; the styling and text methods use these
     * fields, so it has to run before them.
     */
    private void initViews(Context context) {
        titleView = new TextView(context);
        sizeView = new TextView(context);
        versionView = new TextView(context);
        countView = new TextView(context);
        leftLinkView = new TextView(context);
        centerLinkView = new TextView(context);
        rightLinkView = new TextView(context);
        titleView.setIncludeFontPadding(false);
        sizeView.setIncludeFontPadding(false);
        versionView.setIncludeFontPadding(false);
        countView.setIncludeFontPadding(false);
        leftLinkView.setIncludeFontPadding(false);
        centerLinkView.setIncludeFontPadding(false);
        rightLinkView.setIncludeFontPadding(false);
        titleView.setMaxLines(1);
        sizeView.setMaxLines(1);
        versionView.setMaxLines(1);
        countView.setMaxLines(1);
        // Sizes are in dip, which is not scaled by the user's font-size setting, so all seven
        // fields stay the same size whatever that setting is.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        sizeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        versionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        leftLinkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        centerLinkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        rightLinkView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
        // OR-ing the flag keeps the paint flags already set and adds only the underline.
        leftLinkView.setPaintFlags(leftLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        centerLinkView.setPaintFlags(centerLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        rightLinkView.setPaintFlags(rightLinkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        leftLinkView.setText("");
        centerLinkView.setText("");
        rightLinkView.setText("");

        firstDivider = new View(context);
        secondDivider = new View(context);
        thirdDivider = new View(context);
        fourthDivider = new View(context);
        fifthDivider = new View(context);
        sixthDivider = new View(context);

        // One LayoutParams object is shared by all six dividers, so editing it changes every
        // divider. Each divider is 1dp wide and 10dp tall with 5dp on each side, so it takes 11dp
        // of width.
        LayoutParams dividerLayoutParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dividerLayoutParams.height = DisplayUtils.dpToPx(context, 10);
        dividerLayoutParams.width = DisplayUtils.dpToPx(context, 1);
        dividerLayoutParams.leftMargin = DisplayUtils.dpToPx(context, 5);
        dividerLayoutParams.rightMargin = DisplayUtils.dpToPx(context, 5);

        // Children appear left to right in the order they are added: title, size, version, count,
        // center link, left link, right link. The center link is drawn before the left link.
        addView(titleView);
        addView(firstDivider, dividerLayoutParams);
        addView(sizeView);
        addView(secondDivider, dividerLayoutParams);
        addView(versionView);
        addView(thirdDivider, dividerLayoutParams);
        addView(countView);
        addView(fourthDivider, dividerLayoutParams);
        addView(centerLinkView);
        addView(fifthDivider, dividerLayoutParams);
        addView(leftLinkView);
        addView(sixthDivider, dividerLayoutParams);
        addView(rightLinkView);

        bindClickListeners();
        int[] colors = new int[]{Color.parseColor(""), Color.parseColor("")};
        float radius = DisplayUtils.dpToPx(getContext(), 6);
        // 仅下方两角为圆角
        float[] corners = new float[]{0f, 0f, 0f, 0f, radius, radius, radius, radius};
        setBackground(DrawableUtils.createGradientDrawable(corners, colors));
    }

    /**
     * Orientation and gravity are set before the children are added; the two shorter constructors
     * delegate here.
     */
    public ExitPopUpsBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        initViews(context);
    }

    /**
     * Each link maps to a PrivacyDialog page: left to 1, center to 0, right to 2.
     */
    private void bindClickListeners() {
        leftLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopUp(1);
            }
        });
        centerLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopUp(0);
            }
        });
        rightLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopUp(2);
            }
        });
    }

    /**
     * A valid ad goes to applyStyle when validation is true, or to applyStyleIfValid when it is
     * false. An invalid ad hides the strip, and nothing in this class sets it back to VISIBLE.
     */
    public void bindModel(AdItem2 adModel, boolean validation, String source) {
        this.adModel = adModel;
        this.source = source;
        if (AdValidator.isValid(adModel)) {
            if (validation) {
                applyStyle(adModel, source);
            } else {
                applyStyleIfValid(adModel, source);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Title and version keep at most 3 characters and get the suffix when cut. Size and count keep
     * 6 and 7 characters without a suffix.
     */
    private void bindTexts(AdItem2 adModel, String source) {
        if (adModel == null || adModel.getMaterial() == null) {
            return;
        }
        AdMaterial2 material = adModel.getMaterial();
        titleView.setText(truncateText(material.getTitle(), 3, true));
        // The size is divided by 1024 before it becomes a string, and the text is then cut. A
        // 7-character result loses its last character, because only 6 are kept.
        sizeView.setText(truncateText(material.getSize() / 1024L + "", 6, false));
        versionView.setText(truncateText(material.getVersion(), 3, true));
        countView.setText(truncateText(material.getCount() + "", 7, false));
    }

    /**
     * Does nothing before bindModel. Otherwise it builds a new dialog for each tap, reports the
     * tap, then opens the chosen page.
     */
    private void openPopUp(int index) {
        if (adModel == null) {
            return;
        }
        PrivacyDialog privacyDialog = new PrivacyDialog(getContext(), adModel, source);
        if (!privacyDialog.isShowing()) {
            DSPReportUtils.reportInitiative(adModel);
            privacyDialog.showPage(index);
        }
    }

    /**
     * Null or empty input gives an empty string, and input of at most max characters is returned
     * whole. Longer input is cut to its first max characters, with the suffix added when suffix is
     * true; for example "Weather" with max 3 gives "Wea" followed by the suffix. Lengths count
     * UTF-16 units.
     */
    private String truncateText(String source, int max, boolean suffix) {
        if (TextUtils.isEmpty(source)) {
            return "";
        } else {
            boolean needTruncate = source.length() > max;
            StringBuffer sb = new StringBuffer();
            sb.append(needTruncate ? source.substring(0, max) : source);
            if (needTruncate && suffix) {
                sb.append("");
            }
            return sb.toString();
        }
    }
}
