/*
 * Full-screen loading view for a game: it inflates a portrait or landscape layout, then builds the
 * rounded progress track and the gradient fill in code. It exposes IProgress setters that the
 * loading feature calls to change the text, colours, background image, traffic hint, bottom margin
 * and progress. On each setProgress the fill's width is recomputed from the track's measured size.
 * The value is also kept in mProgress so it can be read back.
 */
package com.vivo.hybrid.game.feature.ui.loading;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.logging.LogUtils;

import java.io.File;

public class CustomizeLoadingView extends FrameLayout implements IProgress {

    private static final String TAG = "CustomizeLoadingView";

    private ImageView mProgressInsideView;
    private ImageView mProgressOutsideView;
    private SimpleDraweeView mLoadingBackground;
    private TextView mLoadingText;
    private TextView mLoadingHint;
    private TextView mLoadingProgress;
    private LinearLayout mLoadingLayout;
    private Context mContext;
    /**
     * Last value passed to setProgress. It is stored before the width work, so getProgress returns
     * it even if that work throws.
     */
    private int mProgress = 0;
    /**
     * Corner radius of 10dp in pixels, shared by the track and fill drawables.
     */
    private int mRadius;

    public CustomizeLoadingView(Context context, boolean isLand, int progress) {
        super(context);
        init(context, isLand, progress);
    }

    private void init(Context context, boolean isLand, int progress) {
        LayoutInflater inflater = LayoutInflater.from(context);
        int layoutId = isLand ? R.layout.game_customize_loading_view_landscape : R.layout.game_customize_loading_view;
        View view = inflater.inflate(layoutId, this);
        mProgressOutsideView = (ImageView) view.findViewById(R.id.progress_border);
        mProgressInsideView = (ImageView) view.findViewById(R.id.progress_inside);
        mLoadingBackground = (SimpleDraweeView) view.findViewById(R.id.customize_loading_background);
        mLoadingText = (TextView) view.findViewById(R.id.customize_loading_text);
        mLoadingProgress = (TextView) view.findViewById(R.id.customize_loading_progress);
        mLoadingHint = (TextView) view.findViewById(R.id.customize_loading_hint);
        mLoadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        mRadius = DisplayUtil.dp2px(context, 10);
        mContext = context;
        // Both drawable builders read mRadius and mContext, so these fields are assigned first.
        setProgressOutsideView();
        int topColor = context.getResources().getColor(R.color.customize_progress_inside_gradient_color_top);
        int bottomColor = context.getResources().getColor(R.color.customize_progress_inside_gradient_color_bottom);
        setProgressInsideView(topColor, bottomColor);
        // This runs before the first layout pass, so the track measures 0 by 0 and the computed
        // fill width is 0. Only the percentage text and mProgress take effect here.
        setProgress(progress);
    }

    private void setProgressOutsideView() {
        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setCornerRadius(mRadius);
        borderDrawable.setColor(getResources().getColor(R.color.customize_progress_outer_border_color));

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(mRadius);
        backgroundDrawable.setColor(getResources().getColor(R.color.customize_progress_outer_background_color));

        // Layer 1 is inset by about 1.33dp on every side, so layer 0's border colour shows as a
        // thin ring around the background colour.
        Drawable[] layers = {borderDrawable, backgroundDrawable};
        int padding = DisplayUtil.dp2px(mContext, (float) 1.33);
        LayerDrawable layerDrawable = new LayerDrawable(layers);
        layerDrawable.setLayerInset(1, padding, padding, padding, padding);
        mProgressOutsideView.setBackground(layerDrawable);
    }

    private void setProgressInsideView(int startColor, int endColor) {
        int[] mColorList = {startColor, endColor};
        // Vertical gradient from startColor at the top to endColor at the bottom, with a 1dp
        // outline in the inside border colour.
        GradientDrawable borderDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mColorList);
        borderDrawable.setCornerRadius(mRadius);
        borderDrawable.setStroke(DisplayUtil.dp2px(mContext, 1), getResources().getColor(R.color.customize_progress_inside_border_color));
        mProgressInsideView.setImageDrawable(borderDrawable);
    }

    @Override
    public void setProgress(int progress) {
        try {
            mProgress = progress;
            int outsideViewWidth = mProgressOutsideView.getWidth();
            int height = mProgressOutsideView.getHeight();
            // The fill never gets narrower than twice the track height; only the rest of the width
            // scales with progress. Example: a 300 by 20 px track gives 260 here, so progress 50
            // yields 300 - 130 = 170 px, 0 yields 40 px and 100 yields the full 300 px.
            int insidePaddingWidth = outsideViewWidth - height * 2;
            // The cast needs the fill's parent to be a RelativeLayout. Any exception in this block
            // is logged, not thrown.
            RelativeLayout.LayoutParams insideViewParams = (RelativeLayout.LayoutParams) mProgressInsideView.getLayoutParams();
            insideViewParams.width = outsideViewWidth - (int) ((1 - (progress / 100f)) * insidePaddingWidth);
            mProgressInsideView.setLayoutParams(insideViewParams);
            mProgressInsideView.invalidate();
            mLoadingProgress.setText(progress + "%");
        } catch (Exception e) {
            LogUtils.logError(TAG, "setProgress failed", e);
        } catch (OutOfMemoryError e) {
            LogUtils.logWtf(TAG, "OutOfMemoryError failed!");
            System.gc();
            System.runFinalization();
        }
    }

    @Override
    public int getProgress() {
        return mProgress;
    }

    @Override
    public void setProcessColor(int startColor, int endColor) {
        setProgressInsideView(startColor, endColor);
        mProgressInsideView.invalidate();
    }

    @Override
    public void setLoadingText(String text) {
        mLoadingText.setText(text);
    }

    @Override
    public void setLoadingTextColor(int color) {
        mLoadingText.setTextColor(color);
        mLoadingHint.setTextColor(color);
        mLoadingProgress.setTextColor(color);
    }

    @Override
    public void setLoadingBackground(String backgroundImg) {
        if (TextUtils.isEmpty(backgroundImg)) {
            return;
        }
        // http and https strings go straight to Fresco as a URI string; anything else is read as a
        // local file path.
        if (backgroundImg.startsWith("http://") || backgroundImg.startsWith("https://")) {
            mLoadingBackground.setImageURI(backgroundImg);
        } else {
            File file = new File(backgroundImg);
            mLoadingBackground.setImageURI(Uri.fromFile(file));
        }
    }

    @Override
    public void setFlowHint(boolean isShow, int flow) {
        // The hint is hidden first, so passing isShow false hides it. When it is shown, flow fills
        // the format argument of the hint string.
        mLoadingHint.setVisibility(GONE);
        if (isShow) {
            mLoadingHint.setVisibility(VISIBLE);
            mLoadingHint.setText(getResources().getString(R.string.customize_text_hint, flow));
        }
    }

    @Override
    public void setLoadingMargin(int marginBottom) {
        if (mLoadingLayout != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLoadingLayout.getLayoutParams();
            // Replaces all four margins, so left, top and right are set to 0.
            params.setMargins(0, 0, 0, marginBottom);
            mLoadingLayout.setLayoutParams(params);
            mLoadingLayout.requestLayout();
        }
    }
}
