/*
 * Builds, entirely in code, a rewarded-video unlock prompt: a white rounded card holding a title,
 * a line naming how many episodes one video unlocks, a red watch button and a transparent close
 * button. The whole layout is built once in the constructor, so the episode count is fixed at
 * construction. The caller then attaches a RewardDialogListener and shows the dialog. Both clicks
 * go to the listener, but only the close click also dismisses the dialog, and only when a listener
 * is set.
 */
package com.vivo.mobilead.unified.dj;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ad.mobilead.DrawableUtils;
import com.vivo.mobilead.util.ColorUtil2;
import com.vivo.mobilead.util.DisplayUtils;

public class RewardUnlockDialog extends Dialog {
    /**
     * Null until setListener is called; both click handlers check it, so clicks made before then
     * do nothing.
     */
    private RewardDialogListener listener;
    /**
     * Read once, in initView, to fill the detail line; for example, 3 yields "看激励视频解锁3集剧情".
     */
    private int unlockEpisodes;

    public interface RewardDialogListener {
        void onWatchClick(View v);
        void onCloseClick(View v);
    }

    /**
     * Builds the full view hierarchy right away, so later changes to the listener are the only way
     * to alter behaviour.
     */
    public RewardUnlockDialog(Context context, int themeResId, int unlockEpisodes) {
        super(context);
        this.unlockEpisodes = unlockEpisodes;
        initView();
    }

    public void setListener(RewardDialogListener listener) {
        this.listener = listener;
    }

    private void initView() {
        setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL,0);
        // Window features must be requested before setContentView, which this method calls as its
        // last step.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        // Called after setCanceledOnTouchOutside, so cancelable ends up false: in Dialog that
        // stops both the back key and outside touches from cancelling it.
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background means only the rounded white card is visible, not
            // the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        LinearLayout foreGround = new LinearLayout(getContext());
        foreGround.setOrientation(LinearLayout.VERTICAL);
        foreGround.setGravity(Gravity.CENTER_HORIZONTAL);
        // Corner radius argument is 20 * 1.5 = 30.
        Drawable bgDrawable = DrawableUtils.createRoundRectDrawable(getContext(),20 * 1.5f, "#FFFFFF");
        foreGround.setBackgroundDrawable(bgDrawable);

        TextView title = new TextView(getContext());
        title.setText("精彩剧情等你来解锁");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        title.getPaint().setFakeBoldText(true);
        title.setTextColor(ColorUtil2.parseColor("#191A1B"));

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The title gets 40 dp above and 24 dp below, converted to pixels for the device density.
        titleParams.topMargin = DisplayUtils.dpToPx(getContext(), 40);
        titleParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 24);
        foreGround.addView(title, titleParams);

        TextView detail = new TextView(getContext());
        detail.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        // %d takes the int count directly, so a value of 5 gives "看激励视频解锁5集剧情".
        detail.setText(String.format("看激励视频解锁%d集剧情", unlockEpisodes));
        detail.setTextColor(ColorUtil2.parseColor("#666768"));

        LinearLayout.LayoutParams detailParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        detailParams.topMargin = 0;
        // A 32 dp gap separates the detail line from the watch button.
        detailParams.bottomMargin = DisplayUtils.dpToPx(getContext(), 32);
        foreGround.addView(detail, detailParams);

        Button watch = new Button(getContext());
        watch.setText("观看激励视频");
        watch.getPaint().setFakeBoldText(true);
        watch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        watch.setTextColor(Color.WHITE);
        watch.setBackgroundDrawable(DrawableUtils.createRoundRectDrawable(getContext(),23, "#FD3F3F"));
        // The watch button is fixed at 212 x 46 dp, centred, with 16 dp below it before the close
        // button.
        LinearLayout.LayoutParams watchParams = new LinearLayout.LayoutParams(
                DisplayUtils.dpToPxByTypedValue(getContext(), 212),
                DisplayUtils.dpToPxByTypedValue(getContext(), 46));
        watchParams.gravity = Gravity.CENTER;
        watchParams.bottomMargin = DisplayUtils.dpToPxByTypedValue(getContext(), 16);
        watch.setLayoutParams(watchParams);
        // Only forwards the click; the dialog stays open, so the listener decides whether to
        // dismiss it.
        watch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWatchClick(v);
                }
            }
        });
        foreGround.addView(watch);

        Button close = new Button(getContext());
        close.setText("残忍离开");
        close.getPaint().setFakeBoldText(true);
        close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        close.setTextColor(Color.BLACK);
        close.setBackgroundColor(Color.TRANSPARENT);
        // dismiss sits inside the null check, so with no listener set this button leaves the
        // dialog showing.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCloseClick(v);
                    dismiss();
                }
            }
        });
        foreGround.addView(close);

        // The card is fixed at 304 x 250 dp; its children stack vertically and are centred
        // horizontally by the LinearLayout settings above.
        setContentView(foreGround,
                new ViewGroup.LayoutParams(
                        DisplayUtils.dpToPxByTypedValue(getContext(), 304),
                        DisplayUtils.dpToPxByTypedValue(getContext(), 250)));
    }
}
