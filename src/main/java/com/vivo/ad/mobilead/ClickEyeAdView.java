/*
 * Builds the floating click-eye ad card. setBackgroundView replaces the click listener with a
 * wrapper that tags the click source, then stacks avatar, title, optional app rating and summary
 * in a centered vertical column below a gradient background. The card is then switched to insert
 * style 3 and rendered from adModel, so the layout exists before renderAd fills it. adModel must
 * be set before setBackgroundView runs, because it is dereferenced without a check when the title,
 * summary and rating are built.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.ad.view.WidgetClickListener;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.clickeye.BaseInsertClickRlView;
import com.vivo.mobilead.util.ColorUtil2;
import com.vivo.mobilead.util.DisplayUtils;

public class ClickEyeAdView extends BaseInsertClickRlView {
   public ClickEyeAdView(Context context, OnClickListener onClickListener, WidgetClickListener adWidgetClickListener) {
      super(context, onClickListener, adWidgetClickListener);
   }

   @Override
   public void setTimeText(String text) {
      super.setTimeText(text);
   }

   @Override
   public void bindAd(AdItem2 adItem, AdParams adParams, Bitmap bitmap) {
      super.bindAd(adItem, adParams, bitmap);
   }

   @Override
   public void setBackgroundView(Bitmap bitmap) {
      this.setBackground(this.createGradientDrawable());
      // Before forwarding, the wrapper marks the model with click source 1; a null adModel skips
      // the mark but still forwards. Nothing is forwarded when no outer listener is set.
      this.setOnADWidgetClickListener(new WidgetClickListener() {
         @Override
         public void onWidgetClick(View view, int x, int y, int rawX, int rawY, boolean clicked, AdEventModel.ClickType clickType) {
            if (ClickEyeAdView.this.adWidgetClickListener != null) {
               if (ClickEyeAdView.this.adModel != null) {
                  ClickEyeAdView.this.adModel.setClickSource(1);
               }

               ClickEyeAdView.this.adWidgetClickListener.onWidgetClick(view, x, y, rawX, rawY, clicked, clickType);
            }

         }
      });
      LinearLayout contentLayout = new LinearLayout(this.getContext());
      contentLayout.setOrientation(LinearLayout.VERTICAL);
      contentLayout.setGravity(Gravity.CENTER_HORIZONTAL);
      View avatarView = this.getAvaterImageView();
      contentLayout.addView(avatarView);
      TextView titleView = new TextView(this.getContext());
      titleView.setSingleLine();
      titleView.setTextColor(ColorUtil2.parseColor("#333333"));
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.0F);
      LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      titleParams.setMargins(0, DisplayUtils.dpToPxByTypedValue(this.getContext(), 12.33F), 0, 0);
      titleView.setLayoutParams(titleParams);
      contentLayout.addView(titleView);
      // The rating row is added only when the ad carries app info, using that info's score.
      if (this.adModel.getAppInfo() != null) {
         RatingView ratingView = new RatingView(this.getContext());
         ratingView.setRating(this.adModel.getAppInfo().getScore());
         LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         ratingParams.setMargins(0, DisplayUtils.dpToPxByTypedValue(this.getContext(), 8.66F), 0, 0);
         contentLayout.addView(ratingView, ratingParams);
      }

      TextView summaryView = new TextView(this.getContext());
      summaryView.setSingleLine();
      summaryView.setEllipsize(TextUtils.TruncateAt.END);
      LinearLayout.LayoutParams summaryParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      // The same 129dp margin on both sides narrows the summary, which stays on one line and is
      // cut with an ellipsis at the end.
      int sideMargin = DisplayUtils.dpToPxByTypedValue(this.getContext(), 129.0F);
      summaryParams.gravity = Gravity.CENTER_HORIZONTAL;
      summaryParams.setMargins(sideMargin, DisplayUtils.dpToPxByTypedValue(this.getContext(), 8.66F), sideMargin, 0);
      summaryView.setTextColor(ColorUtil2.parseColor("#333333"));
      summaryView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
      contentLayout.addView(summaryView, summaryParams);
      // Text is filled after all views are added; getMaterial must be non-null here.
      titleView.setText(this.adModel.getMaterial().getTitle());
      summaryView.setText(this.adModel.getMaterial().getSummary());
      // The column spans the card's width and sits 21dp below its top.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      layoutParams.topMargin = DisplayUtils.dpToPx(this.getContext(), 21.0F);
      this.addView(contentLayout, layoutParams);
      // The insert style is set before renderAd so rendering uses this card's style.
      this.setInsertStyle(3);
      this.renderAd(this.adModel);
   }

   @Override
   public View getView() {
      // The card itself is the view handed to callers.
      return this;
   }

   @Override
   public int getRenderFrom() {
      return -1;
   }
}
