/*
 * Shows the outcome of a payment from values passed as intent extras: amount, merchant, hosted app
 * name, payment time, and a payment-way code turned into a display name. onCreate sets the
 * window's system-bar flags before super.onCreate, reads the extras, then fills the views. The
 * finish button and the back image both just close the screen. Phones are locked to portrait,
 * while foldables and tablets get a status-bar spacer and side padding that centres the content.
 * On tablets a blurred copy of the wallpaper is built on a background thread and set as the window
 * background on the UI thread.
 */
package org.brivirel.features.service.pay;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.torviria.widget.button.VButton;
import com.vivo.hybrid.common.blur.BlurFactor;
import com.vivo.hybrid.common.blur.BlurUtils;
import com.vivo.hybrid.common.util.ScreenUtils;
import com.vivo.hybrid.common.util.SystemPropertiesUtils;
import com.vivo.hybrid.common.util.StatusBarUtils;
import com.vivo.hybrid.log.Logger;

import org.brivirel.common.executors.BackgroundExecutor;
import org.brivirel.common.utils.DisplayUtil;
import org.brivirel.common.utils.ThreadUtils2;
import org.brivirel.common.utils.WideScreenUtils;

public class PayResultActvitiy extends AppCompatActivity {
    private static final String TAG = "PayResultActvitiy";
    private String amount;
    private String payResult;
    private String payTime;
    private String paymentWayCode;
    private String paymentWayName;
    private String merchantName;
    private String rpkName;
    protected LinearLayout contentLayout;
    private View paddingView;
    private ImageView returnImage;
    private VButton finishButton;
    private TextView fromQuickappView;
    private TextView wayCodeView;
    private TextView timeView;
    private TextView amountView;
    private TextView companyView;
    private TextView infoTextView;
    /**
     * Width added to the display width when an unfolded foldable is rotated, before centring. It
     * starts at 88 and onAttachedToWindow replaces it with the cutout height.
     */
    private int extraWidth = 88;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so the system-UI flags and the transparent
        // status bar apply from the window's first layout.
        boldBars();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cash_pay_result_info);
        Intent intent = getIntent();
        amount = intent.getStringExtra("amount");
        merchantName = intent.getStringExtra("merchantName");
        rpkName = intent.getStringExtra("rpkName");
        payResult = intent.getStringExtra("payResult");
        payTime = intent.getStringExtra("payTime");
        paymentWayCode = intent.getStringExtra("paymentWayCode");
        // Unknown or empty codes give an empty name, which setInfoText then shows as blank text.
        paymentWayName = getPayWayName(paymentWayCode);

        contentLayout = findViewById(R.id.layout_content);
        // Only foldables and tablets get the spacer and may rotate freely.
        if (SystemPropertiesUtils.isFoldable() || SystemPropertiesUtils.isTablet()) {
            addTopPadding();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initViews();
    }

    private void initViews() {
        finishButton = findViewById(R.id.pay_result_finish_button);
        returnImage = findViewById(R.id.pay_result_return_img);
        amountView = findViewById(R.id.pay_result_amount);
        companyView = findViewById(R.id.pay_result_company);
        timeView = findViewById(R.id.pay_result_time);
        wayCodeView = findViewById(R.id.pay_result_way_code);
        fromQuickappView = findViewById(R.id.pay_result_from_quickapp);
        infoTextView = findViewById(R.id.pay_result_info_text);
        boldIfChinese(infoTextView);
        setInfoText(paymentWayName, wayCodeView);
        setInfoText(payTime, timeView);
        // formatAmount treats the extra as a count of hundredths, so "1250" is shown as "12.5".
        setInfoText(formatAmount(amount), amountView);
        setInfoText(rpkName, fromQuickappView);
        setInfoText(merchantName, companyView);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayResultActvitiy.this.finish();
                Logger.info(TAG, "onClick on mFinishVButton and return");
            }
        });
        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayResultActvitiy.this.finish();
                Logger.info(TAG, "onClick on mReturnImageView and return");
            }
        });
    }

    /**
     * Uses fake bold on the view's own paint, and only when the configuration locale language is
     * "zh". Other languages leave the paint as it is; nothing here ever turns bold off again.
     */
    public void boldIfChinese(TextView textView) {
        TextPaint tp = textView.getPaint();
        Resources res = getResources();
        if (res != null && TextUtils.equals(res.getConfiguration().locale.getLanguage(), "zh")) {
            tp.setFakeBoldText(true);
        }
    }

    /**
     * On these devices boldBars lays content out under the status bar, so a view as tall as the
     * status bar is inserted at index 0 of contentLayout to push the content below it. The
     * paddingView null check keeps repeated calls from adding a second spacer. The layout's params
     * are then replaced with match-parent FrameLayout params.
     */
    private void addTopPadding() {
        if ((SystemPropertiesUtils.isTablet() || SystemPropertiesUtils.isFoldable()) && paddingView == null) {
            paddingView = new View(this.getApplicationContext());
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    StatusBarUtils.getStatusBarHeight(this.getApplicationContext()));
            paddingView.setLayoutParams(param);
            contentLayout.addView(paddingView, 0);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * On API 23 and above, phones get dark status-bar icons on a stable layout and, from API 29, a
     * white decor background; foldables and tablets also draw under the status bar. The status bar
     * is made transparent in both cases. Below 23 only LAYOUT_STABLE is set, because the
     * light-status-bar flag needs API 23.
     */
    private void boldBars() {
        Window window = this.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (Build.VERSION.SDK_INT >= 23) {
            if (!SystemPropertiesUtils.isFoldable() && !SystemPropertiesUtils.isTablet()) {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                if (Build.VERSION.SDK_INT >= 29) {
                    decorView.setBackgroundColor(Color.WHITE);
                }
            } else {
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }

            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

    }

    /**
     * For a tablet in landscape, the blur is rebuilt on every resume. clearBlur(false) drops the
     * cached wallpaper but keeps the current background until the new blurred bitmap replaces it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateNavigationBarColor();
        if (SystemPropertiesUtils.isTablet() && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            clearBlur(false);
            prepareBlur();
            setContentWhite();
        }
    }

    /**
     * Runs once the window exists, so the cutout height and the decor view can be read. extraWidth
     * is set before adjustContentPadding because that method reads it.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (SystemPropertiesUtils.isFoldable()) {
            extraWidth = ScreenUtils.getCutoutHeight(getWindow());
            adjustContentPadding(getResources().getConfiguration());
        }

        if (SystemPropertiesUtils.isTablet()) {
            prepareBlur();
            adjustContentPadding(this.getResources().getConfiguration());
            updateNavigationBarColor();
            setContentWhite();
        }
    }

    /**
     * Centres the content horizontally with equal left and right padding on the
     * android.R.id.content view; every branch that does not centre sets the padding to zero. For a
     * tablet in landscape and not in multi-window, the padding is (width - height - nav bar)/2.
     * For example, 2560x1600 with no nav bar gives 480 on each side, which leaves a content area
     * about as wide as the screen is tall.
     */
    protected void adjustContentPadding(Configuration newConfig) {
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        if(contentView == null) {
            Logger.debug(TAG, "content view in null");
            return;
        }
        if (SystemPropertiesUtils.isTablet()) {
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if(isInMultiWindowMode()) {
                    contentView.setPadding(0, 0, 0, 0);
                    return;
                }
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                int bottomNavHeight = DisplayUtil.hasBottomNavigationBar(getApplicationContext()) ? DisplayUtil.getNavigationBarHeight(getApplicationContext()) : 0;
                int padding = (width - height - bottomNavHeight)/2;
                contentView.setPadding(padding, 0, padding, 0);
            } else {
                contentView.setPadding(0, 0, 0, 0);
            }
        } else if(SystemPropertiesUtils.isFoldable()){
            if(WideScreenUtils.isSplitMode()) {
                contentView.setPadding(0, 0, 0, 0);
                return;
            }
            if(SystemPropertiesUtils.getScreenFoldType(newConfig) == SystemPropertiesUtils.ScreenFoldType.FOLD) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                contentView.setPadding(0, 0, 0, 0);
            } else if(SystemPropertiesUtils.getScreenFoldType(newConfig) == SystemPropertiesUtils.ScreenFoldType.EXPAND) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                int width = 0;
                WindowManager wm = getWindowManager();
                int displayWidth = getResources().getDisplayMetrics().widthPixels;
                int displayRotation = wm != null ? wm.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
                boolean isLand = displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270;
                // widthPixels is enlarged by extraWidth only when the display is rotated 90 or 270
                // degrees and extraWidth is non-zero.
                if (isLand && extraWidth != 0) {
                    width = displayWidth + extraWidth;
                } else {
                    width = displayWidth;
                }
                // For example, a 2000 px width plus 88 against a 1080 px secondary width gives
                // (2088 - 1080)/2 = 504 on each side. Integer division drops an odd pixel.
                int padding = (width - SystemPropertiesUtils.getSecondaryDisplayWidth(getApplicationContext()))/2;
                contentView.setPadding(padding, 0, padding, 0);
            } else {
                // An unknown fold state leaves the padding untouched and only logs.
                Logger.debug(TAG, "device in unknow status");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Passing true also clears the decor background, so the blurred bitmap drawable is dropped
        // along with the screen.
        clearBlur(true);
        super.onDestroy();
    }

    /**
     * The blur size comes from the decor view. If the decor view has no size yet, the work is
     * posted to a later UI-thread message. initBlur reads the size again and only logs if it is
     * still zero.
     */
    private void prepareBlur() {
        Window window = getWindow();
        if (window == null) {
            Logger.warn(TAG, "preBlur view is null.");
            return;
        }
        View decorView = window.getDecorView();
        if (decorView.getWidth() > 0 && decorView.getHeight() > 0) {
            startBlur(decorView);
        } else {
            decorView.post(() -> {
                blurWhenLaidOut(decorView);
            });
        }
    }

    private void blurWhenLaidOut(View decorView) {
        startBlur(decorView);
    }

    private void startBlur(View decorView) {
        if (decorView == null) {
            Logger.warn(TAG, "initBlur context or view is null.");
            return;
        }
        initBlur(decorView);
    }

    /**
     * With a live wallpaper set, decodes a fixed PNG under the data directory without density
     * scaling. Otherwise it reads the static wallpaper drawable, but only when
     * read-external-storage is granted and the drawable is a BitmapDrawable. Returns null if
     * neither yields a bitmap or if an exception is logged.
     */
    public Bitmap getWallpaperBitmap() {
        Bitmap bgBitmap = null;
        try {
            WallpaperManager wp = WallpaperManager.getInstance(getApplicationContext());
            if(wp.getWallpaperInfo() != null) {
                String src = Environment.getDataDirectory() + "/bbkcore/background/livewallpaper.png";
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inScaled = false;
                bgBitmap = BitmapFactory.decodeFile(src, opts);
            } else if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Drawable maybeBg = wp.getDrawable();
                if (maybeBg instanceof BitmapDrawable) {
                    bgBitmap = ((BitmapDrawable) maybeBg).getBitmap();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "getWallPaper error : " + e.getMessage());
        }
        return bgBitmap;
    }

    /**
     * forgetLoadedWallpaper releases WallpaperManager's cached wallpaper bitmap. The decor
     * background is cleared only when removeBg is true.
     */
    public void clearBlur(boolean removeBg) {
        View decorView = getWindow().getDecorView();
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        if (wallpaperManager != null) {
            wallpaperManager.forgetLoadedWallpaper();
        } else {
            Logger.warn(TAG, "clearBlur wallpaperManager is null.");
        }
        if(removeBg) {
            decorView.setBackground(null);
        }
    }

    /**
     * Sampling 16 and radius 25 are handed to BlurUtils. A zero width or height is only logged,
     * not treated as a reason to stop. The wallpaper load and the blur run on BackgroundExecutor,
     * off the UI thread.
     */
    private void initBlur(View decorView) {
        BlurFactor factor = new BlurFactor();
        factor.width = decorView.getWidth();
        factor.height = decorView.getHeight();
        if(factor.width <= 0 || factor.height <= 0) {
            Logger.warn(TAG, "resoleWallPaper factor.width : " + factor.width + " factor.height : " + factor.height);
        }
        factor.sampling = 16;
        factor.radius = 25;
        BackgroundExecutor.getInstance().execute(() -> {
            resolveWallpaperBlur(factor, decorView);
        });
    }

    /**
     * Runs on the background thread. With no wallpaper it returns without touching the UI. If the
     * blur throws, a null bitmap is passed on, and applyBlurBackground then keeps the current
     * background.
     */
    private void resolveWallpaperBlur(BlurFactor factor, View decorView) {
        Bitmap tmpBitmap = getWallpaperBitmap();
        if(tmpBitmap == null) {
            return;
        }
        Bitmap blurBitmap = null;
        try {
            blurBitmap = BlurUtils.blur(getApplicationContext(), tmpBitmap, factor);
        }catch (Exception e) {
            Logger.error(TAG, "resoleWallPaper tmpBitmap null error : " + e.getMessage());
        }
        final Bitmap finalBlurBitmap = blurBitmap;
        // Setting a view background must happen on the UI thread, so the result is handed back
        // there.
        ThreadUtils2.runOnUiThread(() -> {
            applyBlurBackground(finalBlurBitmap, decorView);
        });
    }

    private void applyBlurBackground(Bitmap blurBitmap, View decorView) {
        if (blurBitmap == null) {
            Logger.warn(TAG, "resoleWallPaper Runnable context  view  or blurBitmap is null.");
            return;
        }
        // Once the blurred copy exists, the cached wallpaper is dropped. The background is not
        // cleared here because the next lines replace it.
        clearBlur(false);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), blurBitmap);
        decorView.setBackground(drawable);
    }

    /**
     * Foldables always get a white decor and navigation bar. Tablets get a transparent navigation
     * bar in landscape, where the blurred background is used, and a white one in portrait. Other
     * devices are left unchanged.
     */
    protected void updateNavigationBarColor(){
        if(SystemPropertiesUtils.isFoldable()) {
            getWindow().getDecorView().setBackgroundColor(Color.WHITE);
            getWindow().setNavigationBarColor(Color.WHITE);
        }else if(SystemPropertiesUtils.isTablet()) {
            if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
            } else {
                getWindow().setNavigationBarColor(Color.WHITE);
            }
        }
    }

    /**
     * On tablets the content sits on white above the blurred window background.
     */
    private void setContentWhite() {
        if(SystemPropertiesUtils.isTablet() && (contentLayout != null)) {
            contentLayout.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Divides by 100 and prints the double as is: "1999" becomes "19.99", "1000" becomes "10.0"
     * and "5" becomes "0.05". Null, empty or negative input gives "0".
     */
    private String formatAmount(String number) {
        String formatedAmount;
        double db;
        if (!TextUtils.isEmpty(number) && !(Float.valueOf(number) < 0.0f)) {
            db = Double.valueOf(number);
            formatedAmount = String.valueOf(db / 100.0);
        } else {
            formatedAmount = "0";
        }
        return formatedAmount;
    }

    /**
     * Null or empty text clears the view rather than leaving old text. Bold is re-applied on every
     * call.
     */
    private void setInfoText(String infoText, TextView infoView) {
        if (infoView == null) {
            return;
        }
        if (TextUtils.isEmpty(infoText)) {
            infoView.setText("");
        } else {
            infoView.setText(infoText);
        }
        boldIfChinese(infoView);
    }

    /**
     * The two WECHAT codes share one string resource and ALIPAY_APP uses another. Any other code,
     * or an empty one, gives "".
     */
    private String getPayWayName(String payWayCode) {
        String payWayName = "";
        if(!TextUtils.isEmpty(payWayCode)) {
            if (payWayCode.equals("WECHAT_APP") || payWayCode.equals("WECHAT_INDIRECT_APP")) {
                payWayName = getString(R.string.wechat_pay);
            } else if (payWayCode.equals("ALIPAY_APP")) {
                payWayName = getString(R.string.ali_pay);
            }
        }
        return payWayName;
    }
}
