package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdMaterial2;
import com.vivo.ad.view.AbstractWidgetClickListener;
import com.vivo.ad.view.RoundImageView;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.BaseAdParams;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.util.DisplayUtils;

/**
 * The plain interstitial card, for an ad that lacks the download card's parts (a title, a
 * description, the image or the icon): the image when there is one, under it the title and the
 * description. A click anywhere on the card is the ad's click.
 */
public class SimpleInsertAdDialog extends InsertAdDialog {
    private RoundImageView imageView;
    private TextView titleText;
    private TextView descText;

    public SimpleInsertAdDialog(Context context, AdItem2 adItem, AdMaterial2 appData, AdMaterial material,
            AbstractWidgetClickListener widgetClickListener, BaseAdParams adParams) {
        super(context, adItem, appData, material, widgetClickListener, adParams);
    }

    @Override
    protected void buildViews() {
        int width = DisplayUtils.dpToPxByTypedValue(getContext(), 260);
        setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainLayout.setBackground(DrawableUtils.createBackground(getContext(), 3.33f, "#FFFFFF"));

        float radius = DisplayUtils.dpToPxByTypedValue(getContext(), 3.33f);
        imageView = new RoundImageView(getContext(), new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mainLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dpToPxByTypedValue(getContext(), 200)));

        int padding = DisplayUtils.dpToPxByTypedValue(getContext(), 12);
        titleText = new TextView(getContext());
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.67f);
        titleText.setSingleLine();
        titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        titleText.setPadding(padding, padding, padding, 0);
        mainLayout.addView(titleText);

        descText = new TextView(getContext());
        descText.setTextColor(Color.parseColor("#666666"));
        descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.67f);
        descText.setSingleLine();
        descText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        descText.setPadding(padding, 0, padding, padding);
        mainLayout.addView(descText);

        imageView.setOnADWidgetClickListener(new WidgetClickListener() {
            @Override
            public void onWidgetClick(View view, int rawX, int rawY, int x, int y, boolean isReal,
                    AdEventModel.ClickType clickType) {
                if (adWidgetClickListener != null) {
                    if (adItem != null) {
                        adItem.setClickArea(1);
                    }
                    adWidgetClickListener.onWidgetClick(view, rawX, rawY, x, y, isReal, clickType);
                }
            }
        });
        // The text below the image has no touch position of its own: -999 stands for it.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adWidgetClickListener != null) {
                    if (adItem != null) {
                        adItem.setClickArea(4);
                    }
                    adWidgetClickListener.onWidgetClick(view, -999, -999, -999, -999, true,
                            AdEventModel.ClickType.CLICK);
                }
            }
        });
    }

    @Override
    protected void bindData() {
        if (materialData == null) {
            return;
        }
        prepareBindData();
        Bitmap image = materialData.getImageBitmap();
        if (image != null) {
            imageView.setImageBitmap(image);
        } else {
            imageView.setVisibility(View.GONE);
        }
        titleText.setText(materialData.getTitle());
        titleText.setVisibility(TextUtils.isEmpty(materialData.getTitle()) ? View.GONE : View.VISIBLE);
        descText.setText(materialData.getDescription());
        descText.setVisibility(TextUtils.isEmpty(materialData.getDescription()) ? View.GONE : View.VISIBLE);
    }
}
