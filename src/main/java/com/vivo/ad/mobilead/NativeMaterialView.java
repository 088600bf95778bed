/*
 * Lays out a native express ad with the material image on the right, a text column on its left,
 * and a bottom row holding an action button and a close button. initDimens builds the whole tree
 * after the parent has set up its dimensions, and it creates materialImage. onImageLoaded later
 * fills that image, so it must not run before initDimens. Sizes and the title font scale with the
 * inherited scale factor, and an info bar and a rating row are added only when the ad data calls
 * for them.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.model.AdItem2;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.util.AdInfoUtil;
import com.vivo.mobilead.util.AdMarkLogoInserter;
import com.vivo.mobilead.util.AdValidator;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.util.ViewBuilder;

public class NativeMaterialView extends ExpressAdView {
   /**
    * Created in initDimens and filled when the image bitmap arrives.
    */
   private ImageView materialImage;

   public NativeMaterialView(Context context) {
      this(context, (AttributeSet)null);
   }

   public NativeMaterialView(Context context, AttributeSet attributeSet) {
      this(context, attributeSet, 0);
   }

   public NativeMaterialView(Context context, AttributeSet attributeSet, int defStyleAttr) {
      super(context, attributeSet, defStyleAttr);
   }

   @Override
   public void onImageLoaded(String url, Bitmap bitmap) {
      // A null bitmap leaves the image empty and records the load as failed.
      if (bitmap != null) {
         this.materialImage.setImageBitmap(bitmap);
         setImageLoaded(true);
      } else {
         setImageLoaded(false);
      }

   }

   @Override
   protected void initDimens(AdItem2 adModel, AdParams adParams) {
      super.initDimens(adModel, adParams);
      // Stays empty when adParams is null; passed to the info bar.
      String extrasJson = "";
      if (adParams != null) {
         extrasJson = adParams.getExtraParamsJSON();
      }

      RelativeLayout mainLayout = new RelativeLayout(this.getContext());
      this.contentLayout.addView(mainLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      RelativeLayout imageContainer = new RelativeLayout(this.getContext());
      // Image size follows scale. Example: scale 1 gives 109.33dp by 82dp; scale 1.5 gives 164dp
      // by 123dp.
      this.materialImage = this.createAdImageView(AdInfoUtil.getFirstImageUrl(adModel), this.getMaterialContainerWidth(), this.getMaterialContainerHeight());
      // With no ad source name the image is added directly; otherwise it is wrapped in a layout so
      // a label from the model can sit over it.
      if (TextUtils.isEmpty(AdInfoUtil.getAdSourceName(adModel))) {
         imageContainer.addView(this.materialImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
      } else {
         RelativeLayout imageLayout = new RelativeLayout(this.getContext());
         imageLayout.addView(this.materialImage,  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
         ViewBuilder.addLabelFromModel(this.context, imageLayout, adModel, 4.0f, 9.0f, this.labelPadding);
         imageContainer.addView(imageLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
      }

      // A generated id lets the text column be placed LEFT_OF the image.
      imageContainer.setId(AdMarkLogoInserter.generateViewId());
      RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(this.getMaterialContainerWidth(), this.getMaterialContainerHeight());
      imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      mainLayout.addView(imageContainer, imgParams);
      LinearLayout contentColumn = new LinearLayout(this.getContext());
      contentColumn.setOrientation(LinearLayout.VERTICAL);
      RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      contentParams.addRule(RelativeLayout.LEFT_OF, imageContainer.getId());
      contentParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      // A gap of 13.33dp times scale separates the text column from the image.
      int gapDp = DisplayUtils.dpToPx(this.getContext(), this.scale * 13.33f);
      contentParams.setMargins(0, 0, gapDp, 0);
      mainLayout.addView(contentColumn, contentParams);
      // Title row first, then package name, then the optional info bar, each 3dp below the one
      // above.
      contentColumn.addView(this.createTitleRow(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      TextView packageText = new TextView(this.context);
      packageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
      packageText.setTextColor(0xFF888888);
      packageText.setGravity(Gravity.LEFT);
      packageText.setText(AdInfoUtil.getAppPackageName(adModel));
      packageText.setIncludeFontPadding(false);
      // Package name is capped at size783Dp and ellipsized at the end on one line.
      packageText.setMaxWidth(size783Dp);
      packageText.setSingleLine();
      packageText.setEllipsize(TextUtils.TruncateAt.END);
      LinearLayout.LayoutParams packageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      packageParams.topMargin = ExpressAdView.size3Dp;
      contentColumn.addView(packageText, packageParams);
      // The info bar appears only when AdValidator allows app info for this ad.
      if (AdValidator.shouldShowAppInfo(adModel)) {
         LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         infoParams.topMargin = ExpressAdView.size3Dp;
         contentColumn.addView(this.createAdInfoBar(adModel, extrasJson, ExpressAdView.infoBarWidth, ExpressAdView.infoBarTextSize, 0xFF888888, false), infoParams);
      }

      float bottomCornerRadius = DisplayUtils.dpToPx(this.getContext(), 4.0f);
      float topCornerRadius = DisplayUtils.dpToPx(this.getContext(), 6.1f);
      // The radius array holds topCornerRadius (6.1dp) in its first two slots and
      // bottomCornerRadius (4dp) in slots five and six, with zeros elsewhere. The resulting row is
      // placed inside the image container, over the image.
      RelativeLayout materialContainer = this.createInfoRow(adModel,adParams,false,new float[]{topCornerRadius, topCornerRadius, 0.0F, 0.0F, bottomCornerRadius, bottomCornerRadius, 0.0F, 0.0F});
      imageContainer.addView(materialContainer);
      // The bottom row is 28dp tall and sits 12.67dp times scale below the content.
      LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPxByTypedValue(this.getContext(), 28.0F));
      containerParams.setMargins(0, DisplayUtils.dpToPx(this.getContext(), this.scale * 12.67F), 0, 0);
      this.contentLayout.addView(this.showPrivacyDialog(), containerParams);
   }

   @Override
   protected int[] getMinSize() {
      // Two minimum size values reported to the parent.
      return new int[]{240, 100};
   }

   /**
    * Builds the bottom row. A 20dp square close button is pinned right and vertically centred, and
    * the action button fills the space to its left.
    */
   private RelativeLayout showPrivacyDialog() {
      RelativeLayout mainLayout = new RelativeLayout(this.context);
      mainLayout.setGravity(Gravity.CENTER_VERTICAL);
      int buttonSize = DisplayUtils.dpToPxByTypedValue(this.getContext(), 10 * 2.0F);
      int textSize = ExpressAdView.size12Dp;
      RelativeLayout actionButton = this.createCloseButton(false);
      RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
      buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      buttonParams.addRule(RelativeLayout.CENTER_VERTICAL);
      // size12Dp is used here as the gap between the action button and the close button.
      buttonParams.setMargins(textSize, 0, 0, 0);
      actionButton.setId(AdMarkLogoInserter.generateViewId());
      mainLayout.addView(actionButton, buttonParams);
      // The button text comes from adItem, which the parent holds, not from initDimens's adModel
      // argument.
      String promptText = AdInfoUtil.getAdDisplayText(this.getContext(), this.adItem);
      Button promptButton = this.createActionButton(promptText);
      promptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0F);
      RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this.context, 28.0F));
      textParams.addRule(RelativeLayout.LEFT_OF, actionButton.getId());
      mainLayout.addView(promptButton, textParams);
      return mainLayout;
   }

   private LinearLayout createTitleRow() {
      LinearLayout row = new LinearLayout(this.context);
      row.setOrientation(LinearLayout.HORIZONTAL);
      TextView view = new TextView(this.context);
      view.setTextColor(0xFF333333);
      view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.scale * 14.0F);
      view.setSingleLine();
      // For app ads with app info the title gets the narrower size71Dp cap, leaving room for the
      // rating row added beside it; otherwise it gets size783Dp.
      view.setMaxWidth(this.adItem.isAppAd() && this.adItem.getAppInfo() != null ? size71Dp : size783Dp);
      view.setEllipsize(TextUtils.TruncateAt.END);
      view.setText(AdInfoUtil.getTitle(this.adItem));
      row.addView(view);
      // Same condition as the width choice, so the rating appears exactly when the title was
      // narrowed.
      if (this.adItem.isAppAd() && this.adItem.getAppInfo() != null) {
         LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
         ratingParams.leftMargin = size8Dp;
         ratingParams.gravity = Gravity.CENTER_VERTICAL;
         row.addView(this.createRatingRow(this.adItem.getAppInfo()), ratingParams);
      }

      return row;
   }

   private int getMaterialContainerHeight() {
      return DisplayUtils.dpToPx(this.getContext(), this.scale * 82.0f);
   }

   private int getMaterialContainerWidth() {
      return DisplayUtils.dpToPx(this.getContext(), this.scale * 109.33f);
   }
}
