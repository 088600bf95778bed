/*
 * Exit-style dialog showing a banner image, a message and confirm and cancel buttons, with a
 * landscape or portrait layout chosen by mIsLand. Callers supply the image URL, message and image
 * listener through setters. initView copies those fields into the views, so values set after it
 * has run are not shown. The confirm text and both button listeners come from the base dialog's
 * confirmText, onConfirmListener and onCancelListener.
 */
package com.vivo.hybrid.game.main.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.runtime.dialog.os.dialog.AbstractGameOsDialog;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.view.os.GameOsButton;

public class BannerDialog extends AbstractGameOsDialog {
    private boolean cancelable;
    private View.OnClickListener clickListener;
    private View.OnClickListener imageClickListener;
    private String imageUrl;
    private String message;

    public BannerDialog(Activity activity, String title, String pkgName) {
        super(activity, pkgName);
        mPkgName = pkgName;
        // Turns on the base class's pad scaling with a factor of 0.85.
        mAdaptPadScale = true;
        mPadScaleSize = 0.85f;
    }

    @Override
    protected void onInflate() {
        if (mIsLand) {
            mView = getLayoutInflater().inflate(R.layout.game_banner_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_banner_dialog, null);
        }
    }

    @Override
    protected void initView() {
        final TextView tvTitle = (TextView) mView.findViewById(R.id.font_75s_title);
        final GameOsButton mPositive = (GameOsButton) mView.findViewById(R.id.quit_banner_confirm);
        final GameOsButton mNegative = (GameOsButton) mView.findViewById(R.id.quit_banner_cancel);
        final SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) mView.findViewById(R.id.quit_banner_image);
        // The image view is optional in the layout; a URL is applied only when non-empty, so
        // otherwise the layout's own image stays.
        if (mSimpleDraweeView != null) {
            if (!TextUtils.isEmpty(imageUrl)) {
                mSimpleDraweeView.setImageURI(imageUrl);
            }
            mSimpleDraweeView.setOnClickListener(imageClickListener);
        }
        PressEffectUtils.setPressEffect(mSimpleDraweeView, 2);
        // An empty message leaves the layout's title text in place.
        if (tvTitle != null && !TextUtils.isEmpty(message)) {
            tvTitle.setText(message);
        }
        FontSizeUtils.limitFontSize(mActivity, mPositive.getButtonTextView(), 3);
        FontSizeUtils.limitFontSize(mActivity, mNegative.getButtonTextView(), 3);
        FontSizeUtils.limitFontSize(mActivity, tvTitle, 3);

        // Only the positive button gets its text from confirmText; the negative button keeps the
        // text defined in the layout.
        if (mPositive != null) {
            mPositive.setText(confirmText);
            mPositive.setOnClickListener(onConfirmListener);
        }
        if (mNegative != null) {
            mNegative.setOnClickListener(onCancelListener);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Attached to the banner image in initView, so it must be set before the view is built.
     */
    public void setImageClickListener(View.OnClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setBannerCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    /**
     * Read once in initView; an empty or null URL leaves the image untouched.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
