package org.brivirel.widgets.view.image;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * An image view that loads its source through Fresco and tells a listener the loaded size or the
 * failure.
 */
public class FlexImageView extends SimpleDraweeView {

    public interface OnLoadStatusListener {
        void onLoad(int width, int height);

        void onError(Throwable t);
    }

    private OnLoadStatusListener mOnLoadStatusListener;

    public FlexImageView(Context context) {
        super(context);
    }

    public void setOnLoadStatusListener(OnLoadStatusListener listener) {
        mOnLoadStatusListener = listener;
    }

    /** Applies the scale type to the drawn image, which the drawee hierarchy draws. */
    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        ScalingUtils.ScaleType type;
        switch (scaleType) {
            case FIT_XY:
                type = ScalingUtils.ScaleType.FIT_XY;
                break;
            case CENTER_CROP:
                type = ScalingUtils.ScaleType.CENTER_CROP;
                break;
            case CENTER_INSIDE:
                type = ScalingUtils.ScaleType.CENTER_INSIDE;
                break;
            case CENTER:
                type = ScalingUtils.ScaleType.CENTER;
                break;
            case FIT_START:
                type = ScalingUtils.ScaleType.FIT_START;
                break;
            case FIT_END:
                type = ScalingUtils.ScaleType.FIT_END;
                break;
            default:
                type = ScalingUtils.ScaleType.FIT_CENTER;
                break;
        }
        getHierarchy().setActualImageScaleType(type);
    }

    public void setSource(Uri uri) {
        setController(Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setOldController(getController())
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo,
                            Animatable animatable) {
                        if (mOnLoadStatusListener != null && imageInfo != null) {
                            mOnLoadStatusListener.onLoad(imageInfo.getWidth(),
                                    imageInfo.getHeight());
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        if (mOnLoadStatusListener != null) {
                            mOnLoadStatusListener.onError(throwable);
                        }
                    }
                })
                .build());
    }
}
