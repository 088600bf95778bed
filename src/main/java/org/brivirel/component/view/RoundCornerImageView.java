package org.brivirel.component.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Image view with rounded corners that loads its picture from a Uri (network, file or
 * android.resource) through Fresco.
 */
public class RoundCornerImageView extends SimpleDraweeView {

    public RoundCornerImageView(Context context) {
        super(context);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Rounds all four corners by radius pixels. */
    public void setBorderRadius(float radius) {
        getHierarchy().setRoundingParams(RoundingParams.fromCornersRadius(radius));
    }

    public void setSource(Uri uri) {
        setImageURI(uri);
    }
}
