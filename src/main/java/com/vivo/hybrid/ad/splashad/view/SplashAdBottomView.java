/*
 * Builds a white vertical strip that shows a quick app's icon, a title and a fixed description,
 * and can later swap in the app's real icon and name. The constructor lays out the views straight
 * away with placeholders: the hosting application's own icon, DEFAULT_TITLE and DEFAULT_DESC.
 * syncAppInfo then starts AppInfoLoader, which reads the package's cache entry on a background
 * thread. The loader writes the loaded icon and title into the same two views on the UI thread,
 * and the description keeps its layout-time text.
 */
package com.vivo.hybrid.ad.splashad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vivo.ad.view.RoundImageView;
import com.vivo.hybrid.common.util.DensityUtils;
import com.vivo.hybrid.log.Logger;

import java.lang.ref.WeakReference;

import org.brivirel.cache.CacheEntry;
import org.brivirel.cache.CacheManager2;
import org.brivirel.common.utils.IconLoader;
import org.brivirel.model.AppInfo;

public class SplashAdBottomView extends LinearLayout {
    private static final String TAG = "SplashAdBottomView";

    /**
     * Kept as a field because syncAppInfo hands it, with mTitleTextView, to AppInfoLoader; the
     * description view stays a local variable since nothing updates it after layout.
     */
    private RoundImageView mIconImageView;
    private TextView mTitleTextView;
    private RelativeLayout bottomView;
    /**
     * Key used by AppInfoLoader to look up the cache entry; it is set once, in the constructor.
     */
    private String mRpkPackage;
    /**
     * Also read by AppInfoLoader as the title when a cache entry has no AppInfo.
     */
    private static String DEFAULT_TITLE = "快应用";
    private static String DEFAULT_DESC = "欢迎使用";
    private boolean isPortrait = true;

    /**
     * The layout is built here, so the view shows the placeholders until a syncAppInfo load
     * finishes.
     */
    public SplashAdBottomView(Context context, String rpkPackage) {
        super(context);
        this.mRpkPackage = rpkPackage;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        createBottomView();
    }

    /**
     * Builds a fixed-height RelativeLayout holding a centred horizontal row: a 42.67dp square
     * icon, then a column of title and description with a 4dp left margin. The height is 93.33dp
     * when isPortrait is set and 55dp otherwise; DensityUtils.dip2px turns each dp value into
     * pixels.
     */
    private void createBottomView() {
        bottomView = new RelativeLayout(getContext());
        LinearLayout.LayoutParams layoutParams;
        if (isPortrait) {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 93.33f));
        } else {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(getContext(), 55f));
        }
        bottomView.setLayoutParams(layoutParams);
        addView(bottomView);

        LinearLayout linearLayout = new LinearLayout(getContext()); //布局
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bottomView.addView(linearLayout, params);

        //icon
        mIconImageView = new RoundImageView(getContext(), DensityUtils.dip2px(getContext(), 8f));
        mIconImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        String title = DEFAULT_TITLE;
        String desc = DEFAULT_DESC;
        // Placeholder until AppInfoLoader delivers a bitmap: the icon from the ApplicationInfo of
        // the app hosting this view.
        mIconImageView.setImageDrawable(getContext().getApplicationInfo().loadIcon(getContext().getPackageManager()));
        LayoutParams imageParams = new LayoutParams(DensityUtils.dip2px(getContext(), 42.67f), DensityUtils.dip2px(getContext(), 42.67f));
        linearLayout.addView(mIconImageView, imageParams);

        LinearLayout lineThreeLayout = new LinearLayout(getContext());
        lineThreeLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        lineThreeLayout.setOrientation(VERTICAL);
        mTitleTextView = new TextView(getContext());
        mTitleTextView.setTextColor(Color.parseColor("#333333"));
        mTitleTextView.setSingleLine();
        mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19.33f);
        mTitleTextView.setText(title);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lineThreeLayout.addView(mTitleTextView, titleParams);

        TextView mDescTextView = new TextView(getContext());
        mDescTextView.setTextColor(Color.parseColor("#999999"));
        mDescTextView.setSingleLine();
        LayoutParams descParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        descParams.setMargins(0, DensityUtils.dip2px(getContext(), 2f), 0, 0);
        mDescTextView.setLayoutParams(descParams);
        lineThreeLayout.addView(mDescTextView);
        LinearLayout.LayoutParams lineThreeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lineThreeParams.setMargins(DensityUtils.dip2px(getContext(), 4f), 0, 0, 0);
        lineThreeLayout.setLayoutParams(lineThreeParams);
        linearLayout.addView(lineThreeLayout);

        mDescTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        mDescTextView.setText(desc);
    }

    /**
     * Each call starts a new AppInfoLoader. The loader holds the context and both views only
     * weakly, so it does nothing once they are gone. AsyncTask.execute must be called on the UI
     * thread.
     */
    public void syncAppInfo() {
        AppInfoLoader appInfoLoader = new AppInfoLoader(getContext(), mIconImageView, mTitleTextView, mRpkPackage);
        appInfoLoader.execute();
    }

    /**
     * Carries the loaded title and bitmap from doInBackground to onPostExecute; either field may
     * be null.
     */
    private static class AppInfoHolder {
        String title;
        Bitmap icon;

        public AppInfoHolder(String title, Bitmap icon) {
            this.title = title;
            this.icon = icon;
        }
    }

    /**
     * Static, so it keeps no implicit reference to the enclosing view and reaches the views only
     * through weak references.
     */
    private static class AppInfoLoader extends AsyncTask<Void, Void, AppInfoHolder> {
        private WeakReference<Context> contextRef;
        private WeakReference<ImageView> iconRef;
        private WeakReference<TextView> titleRef;
        private String rpkPackage;

        public AppInfoLoader(Context context, ImageView icon, TextView title, String rpkPackage) {
            this.contextRef = new WeakReference<>(context);
            this.iconRef = new WeakReference<>(icon);
            this.titleRef = new WeakReference<>(title);
            this.rpkPackage = rpkPackage;
        }

        @Override
        protected AppInfoHolder doInBackground(Void... voids) {
            Context context = contextRef.get();
            if (null == context) {
                return null;
            }
            CacheEntry cacheEntry = CacheManager2.getInstance(context).getCache(rpkPackage);
            if (null != cacheEntry) {
                AppInfo appInfo = cacheEntry.getAppInfo();
                String title = null != appInfo ? appInfo.getName() : DEFAULT_TITLE;
                Bitmap drawable = IconLoader.readIcon(context, cacheEntry.getIconUri());
                return new AppInfoHolder(title, drawable);
            } else {
                Logger.debug(TAG, "cache is null");
            }
            return null;
        }

        @Override
        protected void onPostExecute(AppInfoHolder holder) {
            if (null != holder) {
                ImageView iconView = iconRef.get();
                if (null != iconRef && null != iconRef.get() && null != holder.icon) {
                    iconView.setImageBitmap(holder.icon);
                }
                if (null != titleRef && null != titleRef.get() && !TextUtils.isEmpty(holder.title)) {
                    titleRef.get().setText(holder.title);
                }

            } else {
                Logger.debug(TAG, "drawable is null");
            }
        }
    }
}
