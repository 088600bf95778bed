package com.vivo.ad.feedback;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.vivo.ad.mobilead.FeedbackDialog;
import com.vivo.ad.model.AdItem2;

/**
 * The feedback entry shown on an ad; a host can put its own icon in it.
 */
public class FeedBackView extends FrameLayout {

    public FeedBackView(Context context) {
        super(context);
    }

    /**
     * Shows the given view as the feedback icon, in place of any earlier one.
     */
    public void setCustomView(ImageView view) {
        removeAllViews();
        if (view != null) {
            addView(view);
        }
    }

    /** Shows the given view (an ad tag) as the feedback entry, in place of any earlier one. */
    public void setCustomView(View view) {
        removeAllViews();
        if (view != null) {
            addView(view);
        }
    }

    private AdItem2 adItem;
    private String posId;
    private DialogInterface.OnShowListener showListener;
    private DialogInterface.OnDismissListener dismissListener;
    private int dialogWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int dialogGravity = Gravity.CENTER;
    private float[] dialogRadii;

    /**
     * A click opens the ad's feedback dialog, full width and centered; the listeners hear it open
     * and close.
     */
    public void setFeedback(AdItem2 adItem, String posId, DialogInterface.OnShowListener showListener,
                            DialogInterface.OnDismissListener dismissListener) {
        this.showListener = showListener;
        this.dismissListener = dismissListener;
        setAdInfo(adItem, posId, 0, 0);
    }

    /** The ad whose feedback reasons a click shows; the template's size is not needed by the dialog. */
    public void setAdInfo(AdItem2 adItem, String posId, int viewWidth, int viewHeight) {
        this.adItem = adItem;
        this.posId = posId;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new FeedbackDialog.Builder(getContext()).setAdData(FeedBackView.this.adItem)
                        .setPosId(FeedBackView.this.posId).setShowListener(showListener)
                        .setDismissListener(dismissListener)
                        .showDialog(dialogWidth, dialogGravity, dialogRadii);
            }
        });
    }

    /**
     * Shows the tag as the entry; its dialog opens at least width pixels wide, at the given gravity,
     * with the given corner radii.
     */
    public void attachTagView(View tagView, int width, int gravity, float[] radii) {
        dialogWidth = width;
        dialogGravity = gravity;
        dialogRadii = radii;
        setCustomView(tagView);
    }
}
