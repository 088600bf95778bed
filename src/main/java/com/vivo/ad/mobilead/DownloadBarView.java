/*
 * Builds a horizontal ad bar with an icon on the left and a framed two-line label on the right.
 * Clicks go to a WidgetClickListener along with the coordinates of the last touch release. bindAd
 * shows the label and its frame only on vivo phones, and only for ordinary app-download ads that
 * are not yet installed and that carry install button text.
 */
package com.vivo.ad.mobilead;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.ic.SystemUtils;
import com.vivo.mobilead.util.AssetsTool;
import com.vivo.mobilead.util.AdShowChecker;
import com.vivo.mobilead.util.ColorUtil2;
import com.vivo.mobilead.util.DisplayUtils;
import com.vivo.mobilead.model.AdEventModel;
import com.vivo.ad.model.AdItem2;
import com.vivo.ad.model.AdLinkInfo;
import com.vivo.ad.model.AdConfig;
import com.vivo.ad.view.WidgetClickListener;

public class DownloadBarView extends LinearLayout {

    private WidgetClickListener downloadListener;

    /**
     * Coordinates of the most recent ACTION_UP, as raw screen values and view-local values, read
     * by the click listener.
     */
    private float touchRawX;
    private float touchRawY;
    private float touchX;
    private float touchY;
    private ViewGroup rightLayout;
    private TextView textView;
    private ImageView iconView;


    public DownloadBarView(Context context) {
        this(context, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Captured before super dispatches the event, so the values are in place when the click,
        // which Android performs on release, reaches the listener.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            touchRawX = ev.getRawX();
            touchRawY = ev.getRawY();
            touchX = ev.getX();
            touchY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setDownloadListener(WidgetClickListener listener) {
        this.downloadListener = listener;
    }

    public void setScaleType(ImageView.ScaleType type) {
        iconView.setScaleType(type);
    }

    /**
     * Calls the three-argument constructor first, which sets the click listener, then builds the
     * children: a 52 by 60 dp icon and a 60 dp high frame with 6 dp right padding holding the
     * centred label.
     */
    public DownloadBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        setOrientation(LinearLayout.HORIZONTAL);
        iconView = new ImageView(context);
        iconView.setBackground(new BitmapDrawable(context.getResources(), AssetsTool.getBitmap(context, "vivo_module_web_download.png")));
        LayoutParams params = new LayoutParams(
                DisplayUtils.dpToPxByTypedValue(context, 52.0f),
                DisplayUtils.dpToPxByTypedValue(context, 60.0f));
        addView(iconView, params);
        FrameLayout rl = new FrameLayout(context);
        rl.setPadding(0, 0, DisplayUtils.dpToPx(context, 6.0f), 0);
        rightLayout = rl;
        rl.setBackground(new BitmapDrawable(context.getResources(), AssetsTool.getBitmap(context, "vivo_module_web_download_right_bg.png")));
        LayoutParams rlParam = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DisplayUtils.dpToPxByTypedValue(context, 60.0f));
        addView(rl, rlParam);

        TextView textView = new TextView(context);
        this.textView = textView;
        textView.setTextColor(ColorUtil2.parseColor("#5C81FF"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0f);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // The label is capped at 36 dp wide and set to two lines, so longer text wraps within that
        // space.
        textView.setMaxWidth(DisplayUtils.dpToPx(context, 36.0f));
        textView.setLines(2);

        FrameLayout.LayoutParams textParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textParam.gravity = Gravity.CENTER;
        rl.addView(textView, textParam);
    }

    /**
     * Hides the label and frame on non-vivo phones and for a null ad; the icon stays visible in
     * every case.
     */
    public void bindAd(AdItem2 adItem2, Context context) {
        boolean isVivoPhone = SystemUtils.isVivoPhone();
        if (!isVivoPhone) {
            rightLayout.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            return;
        }
        if (adItem2 != null) {
            boolean appInInstall = false;
            String appPackageName = "";
            // Appointment and quick app ads skip the install check; for other ads, missing link
            // info gives an empty package name, which is passed to AdShowChecker.isInstalled.
            if (!adItem2.isAppointmentAd()) {
                if (!adItem2.isQuickAppAd()) {

                    AdLinkInfo linkInfo = adItem2.getLinkInfo();
                    String packageName = linkInfo == null ? "" : linkInfo.getPackageName();
                    appInInstall = AdShowChecker.isInstalled(context, packageName);
                }
            }
            // The label is only shown for app downloads that are not installed yet
            if (!appInInstall) {
                if (!(adItem2.isAppointmentAd() || adItem2.isQuickAppAd() || adItem2.isWebAd())) {
                    AdConfig adParam2 = adItem2.getConfig();
                    // Here appPackageName holds the install button text, not a package name, and
                    // web ads get none, like appointment and quick app ads. For example, an
                    // uninstalled download ad whose config text is "Install" shows "Install",
                    // while an installed one shows nothing.
                    appPackageName = (adParam2 == null ? "" : adParam2.getInstallButtonText());
                }
            }
            if (!TextUtils.isEmpty(appPackageName)) {
                textView.setText(appPackageName);
                rightLayout.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
            } else {
                rightLayout.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
            }
        } else {
            rightLayout.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Used alone, this constructor sets only the click listener; iconView, textView and
     * rightLayout stay null until the two-argument constructor adds them.
     */
    public DownloadBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloadListener != null) {
                    // Coordinates are truncated to int before being passed along with the click
                    // type.
                    downloadListener.onWidgetClick(v, (int) touchRawX, (int) touchRawY, (int) touchX, (int) touchY, false, AdEventModel.ClickType.CLICK);
                }
            }
        });
    }
}
