/*
 * Hosts a natively rendered card inside a FrameLayout. Card info JSON is split into rpk info,
 * source, card data and theme on one shared CardItem. That item is queued with CardManager2, whose
 * callback attaches the created card's view and forwards messages, errors, creation and
 * destruction to the listeners. Creation is gated by a host signature check whose result is
 * cached, and by mInCreating so that only one request is pending at a time. Refresh requests are
 * allowed once an interval, chosen by network type, has elapsed, and are refused while the
 * keyguard is locked. Drawing clips the children to rounded corners.
 */
package org.brivirel.widgets.view.card;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.yoga.YogaNode;
import com.vivo.hybrid.common.util.NetworkUtils;
import com.vivo.hybrid.log.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import org.brivirel.cache.CacheManager2;
import org.brivirel.card.api.Card;
import org.brivirel.card.sdk.utils.ContextUtils;
import org.brivirel.common.utils.ApiConstants;
import org.brivirel.component.Component;
import org.brivirel.component.view.ComponentHost;
import org.brivirel.component.view.YogaLayout;
import org.brivirel.component.view.gesture.Gesture;
import org.brivirel.component.view.gesture.GestureHost;
import org.brivirel.runtime.HapEngine;
import org.brivirel.widgets.QuickCard;
import org.brivirel.widgets.R;

/**
 * 原生卡片组件
 */
public class CardLayout extends FrameLayout implements GestureHost, ComponentHost {

    // 卡片 rpk 信息的字段名
    private static final String RPK_NAME = "rpkName";
    private static final String VERSION_CODE = "versionCode";
    private static final String RPK_CARDPATH = "rpkCardPath";
    private static final String CARD_URL = "cardUrl";

    private static final int UPDATE_THEME_MSG = 1003;

    // 强制更新卡片消息
    private static final int RELOAD_MSG = 1004;
    /**
     * Used by wrapCardData when no source was given; it is filled with the host package, version
     * code and the raw rpk info, formatted with Locale.ROOT so the number does not depend on the
     * device locale.
     */
    private static final String SRC_URL_DEFAULT = "/?__SRC__={packageName:%s,"
            + "extra:{third_st_param:{source_version:%d,card_info:%s}}}";
    /**
     * Used when a source string exists; the source is URL-encoded before it is substituted.
     */
    private static final String SRC_URL = "/?__SRC__=%s";

    /**
     * Keys that setCardInfo reads from the incoming card info JSON.
     */
    private static final String KEY_CARD_SRC = "source";
    private static final String KEY_CARD_THEME = "theme";
    private static final String KEY_CARD_DATA = "cardData";

    private static final String TAG = CardLayout.class.getSimpleName();

    // 已声明平台签名
    private static final int SIGN_TYPE_PLATFORM = 1;
    // 未声明平台签名
    private static final int SIGN_TYPE_NONE_PLATFORM = 2;
    /**
     * Unknown means the check has not produced a result yet; isPlatformSignature stores platform
     * or non-platform here and returns that stored answer on later calls.
     */
    private static final int SIGN_TYPE_UNKNOWN = 0;

    /**
     * Theme that setCardInfo applies when the card info carries no theme key.
     */
    public static final String CARD_THEME_DEFAULT = "{\n" +
            "  \"theme.backgroundColor\": \"#00FFFFFF\",\n" +
            "  \"theme.borderTopRadius\": \"0px\",\n" +
            "  \"theme.borderBottomRadius\": \"0px\"\n" +
            "}";

    /**
     * The live card; null until onCreated accepts one, and null again after destroyCard.
     */
    private Card mCard;
    /**
     * The same item is kept for the whole life of the view; setters change its fields, and
     * onCreated compares incoming items against it.
     */
    private CardItem mItem;
    private QuickCard mCardComponent;
    /**
     * Last raw card info; used to skip identical updates and to tell a first load from a reload.
     */
    private String mCardInfo;
    /**
     * Intervals are in seconds, because refreshRemainTime subtracts elapsed whole seconds from
     * them.
     */
    private long mRefreshInterval = 0;
    private long mRefreshIntervalWifi = 0;
    /**
     * Time of the last accepted refresh in milliseconds; 0 means no refresh has happened yet.
     */
    private long mRefreshTime = 0;
    private Gesture mGesture;
    private String mSource;
    private int mSignType = SIGN_TYPE_UNKNOWN;
    private boolean mInCreating = false;

    private OnErrorListener mOnErrorListener;

    private OnMessageListener mOnMessageListener;
    private OnCreatedListener mOnCreatedListener;
    private OnDestroyedListener mOnDestroyedListener;

    /**
     * Receives results from CardManager2 for mItem; mItem registers it once in the constructor.
     */
    private CardManager2.CardCallback mCardListener = new CardManager2.CardCallback() {
        @Override
        public void onCreated(CardItem item, Card card) {
            // A card built for any other item is destroyed at once and not attached, and the
            // method returns before the flag below is cleared.
            if (!item.equals(mItem)) {
                card.destroy();
                return;
            }
            Logger.info(TAG, "Card created, item = " + item.toString());
            mCard = card;
            View view = card.getView();
            // If the card has no view, nothing is attached and neither listener runs, but the flag
            // is still cleared.
            if (view != null) {
                addView(view);
                if (mOnMessageListener != null) {
                    // The message callback is installed only if a listener exists at creation
                    // time, so a listener set later gets no messages from this card.
                    mCard.setMessageCallback((arg, param) -> dispatchMessage(item, arg, param));
                }
                if (mOnCreatedListener != null) {
                    mOnCreatedListener.onCreated(item.rpkInfo);
                }
            }
            // Clearing the flag here, in onFailed and in destroyCard lets createCard enqueue
            // again. If none of them runs, later create requests are dropped.
            mInCreating = false;
        }

        private void dispatchMessage(CardItem item, int arg, String param) {
            mOnMessageListener.onMessage(arg, param, item.rpkInfo);
        }

        @Override
        public boolean onUpdate() {
            // The first call always refreshes, because mRefreshTime is 0. Example: interval 300 s
            // on mobile data and the last refresh 200 s ago gives 100 s remaining, so the refresh
            // is refused; at 300 s the remainder is 0, the refresh is allowed and the timestamp is
            // reset.
            boolean refresh = (mRefreshTime == 0 || isCanRefresh());
            if (refresh) {
                resetRefreshTime();
            }
            return refresh;
        }

        @Override
        public void onFailed(int errCode) {
            // Reports the current mItem, since this callback receives no item.
            Logger.error(TAG,
                    "Create item failed, code = " + errCode + ", item = " + mItem.toString());
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(errCode, mItem.rpkInfo);
            }
            mInCreating = false;
        }

        @Override
        public boolean shouldReload() {
            // A reload is honoured only while the view is on screen and shown.
            return isCardShow();
        }

        @Override
        public void onReload() {
            // Only tears down; nothing here creates the card again.
            destroyCard(true);
        }
    };
    /**
     * NaN marks a radius as unset. The whole-view absolute radius and the percent radius exclude
     * each other: setting one resets the other to NaN.
     */
    private float mBorderRadius = Float.NaN;
    /**
     * Eight values, an x and a y radius for each corner, in the order Path.addRoundRect expects;
     * refilled on every draw.
     */
    private float[] mComputedCornerRadii = new float[8];
    private Paint mPaint;
    private float mBorderRadiusPercent = Float.NaN;
    /**
     * Per-corner arrays of four, created on first use and filled with NaN.
     */
    private float[] mBorderCornerRadii;
    private float[] mBorderCornerRadiiPercent;

    public CardLayout(Context context) {
        super(context);
        // Anti-aliasing keeps the edge of the corner mask drawn in dispatchDraw smooth.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mItem = new CardItem();
        mItem.setCallback(mCardListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A card is created only when none exists, but the item is handed to cacheCard on every
        // attach.
        if (mCard == null) {
            createCard();
        }
        CardManager2.getInstance().cacheCard(mItem);
    }

    private boolean isCardShow() {
        // The screen position must lie inside the display, partial overlap allowed, with neither
        // coordinate exactly 0, and isShown must be true. Example: a 300 px wide view on a 1080 px
        // screen passes for x from -299 to 1079, except 0.
        int[] location = new int[2];
        this.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        Context context = this.getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if ((-this.getWidth() < x && x < dm.widthPixels
                && -this.getHeight() < y && y < dm.heightPixels)
                && x != 0 && y != 0 && this.isShown()) {
            return true;
        }
        return false;
    }

    @Override
    public void setComponent(Component component) {
        // A component that is not a QuickCard throws ClassCastException here.
        mCardComponent = (QuickCard) component;
    }

    @Override
    public Component getComponent() {
        return mCardComponent;
    }

    public void setCardInfo(String cardInfo) {
        // An identical string, including two nulls, changes nothing.
        if (TextUtils.equals(mCardInfo, cardInfo)) {
            return;
        }
        try {
            JSONObject dataJson = JSONObject.parseObject(cardInfo);
            if (dataJson != null) {
                //rpkInfo信息
                JSONObject rpkInfoJos = new JSONObject();
                rpkInfoJos.put(RPK_NAME, dataJson.get(RPK_NAME));
                rpkInfoJos.put(RPK_CARDPATH, dataJson.get(RPK_CARDPATH));
                rpkInfoJos.put(CARD_URL, dataJson.get(CARD_URL));
                rpkInfoJos.put(VERSION_CODE, dataJson.get(VERSION_CODE));
                setRpkInfo(rpkInfoJos.toString());
                //透传信息
                Object objSource = dataJson.get(KEY_CARD_SRC);
                String strSource = objSource == null ? "" : objSource.toString();
                setSource(strSource);
                //业务数据
                Object objCardData = dataJson.get(KEY_CARD_DATA);
                String strCardData = objCardData == null ? "" : objCardData.toString();
                setCardData(strCardData);
                //theme主体信息
                Object objTheme = dataJson.get(KEY_CARD_THEME);
                if (objTheme != null) {
                    setCardTheme(objTheme.toString());
                } else {
                    setCardTheme(CARD_THEME_DEFAULT);
                }
            }
        } catch (Exception e) {
            // On a parse failure the item keeps its earlier fields, yet the new string is still
            // stored and the card is rebuilt below.
            Logger.logException(TAG, "parse data failed.", e);
        }
        // A null or empty earlier value marks the first load, where only creation happens. Later
        // changes destroy the card first, notifying the listener with fromScripts true.
        boolean isFirst = TextUtils.isEmpty(this.mCardInfo);
        this.mCardInfo = cardInfo;
        // 非首次加载时，每次属性有变化要销毁，并重新生成
        if (!isFirst) {
            destroyCard(true);
        }
        // destroyCard has cleared mInCreating, so this call can enqueue again.
        createCard();
    }

    private void setSource(String source) {
        mSource = source;
    }

    public void setRpkInfo(String rpkInfo) {
        if (!TextUtils.equals(mItem.rpkInfo, rpkInfo)) {
            mItem.rpkInfo = rpkInfo;
        }
    }

    public void setCardData(String strCardData) {
        // Wrapping happens now, using the current source and component; a later source change does
        // not rewrap data already stored.
        mItem.cardData = wrapCardData(strCardData);
    }

    public void setCardTheme(String theme) {
        if (!TextUtils.equals(mItem.cardTheme, theme)) {
            // A live card gets the new theme as a message; the item keeps it for the next
            // creation.
            if (mCard != null) {
                mCard.sendMessage(UPDATE_THEME_MSG, theme);
            }
            mItem.cardTheme = theme;
        }
    }

    /**
     * Builds "/?__SRC__=<source>", then "&cardData=<encoded data>" when data exists. Example:
     * source "a b" and data "x" give "/?__SRC__=a+b&cardData=x", because URLEncoder writes a space
     * as plus.
     */
    private String wrapCardData(String cardData) {
        // Without a component, the data is returned unwrapped.
        if (mCardComponent == null) {
            return cardData;
        }
        StringBuilder intentParamsBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(mSource)) {
            String sourceParam = String.format(SRC_URL, encode(mSource));
            intentParamsBuilder.append(sourceParam);
        } else {
            // source 为空时加上默认source值
            String sourceParam =
                    String.format(Locale.ROOT, SRC_URL_DEFAULT, mCardComponent.getHapEngine()
                            .getPackage(), mCardComponent.getHapEngine().getVersionCode(), mItem
                            .rpkInfo);
            intentParamsBuilder.append(sourceParam);
        }

        if (!TextUtils.isEmpty(cardData)) {
            intentParamsBuilder.append("&");
            intentParamsBuilder.append(KEY_CARD_DATA + "=" + encode(cardData));
        }
        return intentParamsBuilder.toString();
    }

    private String encode(String src) {
        String value;
        try {
            // UTF-8 is a charset every Java platform supports, so the fallback to the raw input is
            // not reached in practice.
            value = URLEncoder.encode(src, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            value = src;
            Logger.logException(TAG, "UnsupportedEncodingException", e);
        }
        return value;
    }

    public void createCard() {
        if (mInCreating) {
            Logger.info(TAG, "card creating...");
            return;
        }
        // This check also fails when no component has been set. A placeholder text is shown
        // instead, and the creating flag is not set.
        if (!isPlatformSignature()) {
            Logger.info(TAG, "Not platform signature");
            displayUnsupportedView();
            return;
        }
        Logger.info(TAG, "Request create item = " + mItem.toString());
        // The flag is set before enqueueing, so a repeated call made before the callback runs is
        // dropped.
        mInCreating = true;
        CardManager2.getInstance().enqueueCard(mItem);
    }

    private void displayUnsupportedView() {
        // Removes any card view already shown; mCard itself is left as it is.
        removeAllViews();
        TextView tv = new TextView(getContext());
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(layoutParams);
        tv.setText(R.string.not_support_card_component);
        addView(tv);
    }

    /**
     * The message callback is cleared before destroy, so no message reaches listeners during
     * teardown. The destroy listener runs even when no card existed. Removing the item from the
     * manager and clearing the flag lets the next createCard enqueue.
     */
    public void destroyCard(boolean fromScripts) {
        if (mCard != null) {
            Logger.info(TAG, "destroyCard");
            mCard.setMessageCallback(null);
            mCard.destroy();
            mCard = null;
        }
        removeAllViews();
        if (mOnDestroyedListener != null) {
            mOnDestroyedListener.onDestroyed(fromScripts,mItem.rpkInfo);
        }
        CardManager2.getInstance().removeCard(mItem);
        mInCreating = false;
    }

    /**
     * This method, sendMessage and reloadCard do nothing while no card exists.
     */
    public void foldCard(boolean forceFold) {
        if (mCard != null) {
            mCard.fold(forceFold);
        }
    }

    public void sendMessage(int what, String param) {
        if (mCard != null) {
            mCard.sendMessage(what, param);
        }
    }

    public void reloadCard() {
        if (mCard != null) {
            mCard.sendMessage(RELOAD_MSG, "reload card.");
        }
    }

    /**
     * Seconds, compared with whole elapsed seconds in refreshRemainTime.
     */
    public void setRefreshInterval(long refreshInterval) {
        mRefreshInterval = refreshInterval;
    }

    public void setRefreshIntervalWifi(long refreshIntervalWifi) {
        mRefreshIntervalWifi = refreshIntervalWifi;
    }

    private boolean isCanRefresh() {
        return refreshRemainTime() <= 0 && !isDeviceLock();
    }

    private void resetRefreshTime() {
        mRefreshTime = System.currentTimeMillis();
    }

    private long refreshRemainTime() {
        // Integer division truncates, so 1999 ms counts as 1 s. The mobile interval applies on a
        // mobile network, the Wi-Fi interval otherwise. A result of zero or below means a refresh
        // is due.
        long period = (System.currentTimeMillis() - mRefreshTime) / 1000;
        return (NetworkUtils.isMobileNetwork(getContext()) ? mRefreshInterval : mRefreshIntervalWifi) - period;
    }

    /**
     * 返回锁屏状态
     */
    public boolean isDeviceLock() {
        KeyguardManager km = (KeyguardManager) getContext().getSystemService(Context
                .KEYGUARD_SERVICE);
        return km.isKeyguardLocked();
    }

    /**
     * 根据宿主应用的包名，提交的卡片的签名，到系统中比较。
     */
    public boolean isPlatformSignature() {
        // With no component the answer is false and nothing is cached, so the check runs again
        // later.
        if (mCardComponent == null) {
            return false;
        }

        if (mSignType == SIGN_TYPE_PLATFORM) { // 已经声明平台签名
            return true;
        } else if (mSignType == SIGN_TYPE_NONE_PLATFORM) { // 未声明平台签名
            return false;
        }

        try {
            boolean same = false;
            HapEngine hapEngine = mCardComponent.getHapEngine();
            PackageManager manager = getContext().getPackageManager();
            String hostPkg = hapEngine.getPackage();
            // The signature read here belongs to the platform package from
            // ContextUtils.getPlatform. The stored value it is compared with is looked up by the
            // host package name in CacheManager2.
            PackageInfo pkgInfo = manager.getPackageInfo(ContextUtils.getPlatform(),
                    PackageManager.GET_SIGNATURES);
            // No signature, or more than one, gives false without caching, so the next call checks
            // again.
            if (pkgInfo.signatures == null || pkgInfo.signatures.length != 1) {
                Logger.info(TAG, " get application sign null or length != 1");
                return false;
            }

            // 卡片声明的签名
            String hostSignCard = CacheManager2.getInstance(getContext()).getSignature(hostPkg);
            // 当前应用的签名
            String hostSignNative = new String(Base64.encode(pkgInfo.signatures[0].toByteArray(),
                    Base64.DEFAULT), StandardCharsets.UTF_8);
            // The stored string must equal the Base64.DEFAULT text exactly, including the line
            // breaks that DEFAULT inserts.
            if (TextUtils.equals(hostSignCard, hostSignNative)) {
                same = true;
                mSignType = SIGN_TYPE_PLATFORM;
            } else {
                Logger.error(TAG, "signatures not same!");
                mSignType = SIGN_TYPE_NONE_PLATFORM;
            }
            return same;
        } catch (PackageManager.NameNotFoundException e) {
            // The type stays unknown here, so a later call retries the lookup.
            Logger.warnException(TAG, "Fail to get package info for platform", e);
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children get the event first, and the gesture still sees every event; ORing the results
        // reports the event as handled if either side consumed it.
        boolean result = super.dispatchTouchEvent(ev);
        if (mGesture != null) {
            result |= mGesture.onTouch(ev);
        }
        return result;
    }

    @Override
    public void setGesture(Gesture gesture) {
        mGesture = gesture;
    }

    @Override
    public Gesture getGesture() {
        return mGesture;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewParent viewParent = getParent();
        // Under a Yoga parent, a width or height the component leaves undefined is reset to NaN on
        // the node before measuring. This path needs mCardComponent to be set.
        if (viewParent instanceof YogaLayout) {
            YogaNode node = ((YogaLayout) viewParent).getYogaNodeForView(this);
            if (!mCardComponent.isWidthDefined()) {
                node.setWidth(Float.NaN);
            }
            if (!mCardComponent.isHeightDefined()) {
                node.setHeight(Float.NaN);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 组件显示隐藏处理
     *
     * @param show true是显示，false是隐藏
     */
    public void visibleChanged(boolean show) {
        // Becoming visible while attached and cardless starts creation; hiding destroys nothing.
        if (mCard == null && show && isAttachedToWindow()) {
            createCard();
        }
    }

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        mOnErrorListener = onErrorListener;
    }

    public void setOnMessageListener(OnMessageListener onCardCallListener) {
        mOnMessageListener = onCardCallListener;
    }

    public void setOnCreatedListener(OnCreatedListener onCreatedListener) {
        mOnCreatedListener = onCreatedListener;
    }

    public void setOnDestroyedListener(OnDestroyedListener onDestroyedListener) {
        mOnDestroyedListener = onDestroyedListener;
    }

    public void setBorderRadius(float radius) {
        if (!ApiConstants.floatsEqual(mBorderRadius, radius)) {
            mBorderRadius = radius;
            mBorderRadiusPercent = Float.NaN;
        }
    }

    /**
     * The position indexes the four-corner arrays, so only 0 to 3 is accepted. The percent value
     * for that corner is cleared so that this absolute value applies.
     */
    public void setBorderRadius(int position, float radius) {
        if (mBorderCornerRadii == null) {
            mBorderCornerRadii = new float[4];
            Arrays.fill(mBorderCornerRadii, Float.NaN);
        }
        if (!ApiConstants.floatsEqual(mBorderCornerRadii[position], radius)) {
            mBorderCornerRadii[position] = radius;
            if (mBorderCornerRadiiPercent != null) {
                mBorderCornerRadiiPercent[position] = Float.NaN;
            }
        }
    }

    public void setBorderRadiusPercent(float radiusPercent) {
        if (!ApiConstants.floatsEqual(mBorderRadiusPercent, radiusPercent)) {
            mBorderRadiusPercent = radiusPercent;
            mBorderRadius = Float.NaN;
        }
    }

    /**
     * Clears the absolute value for the same corner so this percent value applies.
     */
    public void setBorderRadiusPercent(int position, float radiusPercent) {
        if (mBorderCornerRadiiPercent == null) {
            mBorderCornerRadiiPercent = new float[4];
            Arrays.fill(mBorderCornerRadiiPercent, Float.NaN);
        }
        if (!ApiConstants.floatsEqual(mBorderCornerRadiiPercent[position], radiusPercent)) {
            mBorderCornerRadiiPercent[position] = radiusPercent;
            if (mBorderCornerRadii != null) {
                mBorderCornerRadii[position] = Float.NaN;
            }
        }
    }

    /**
     * Percent radii scale by the measured width for x values and by the measured height for y
     * values.
     */
    private void cornerRadii(float[] array) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        array[0] = getBorderCornerRadius(0, width);
        array[1] = getBorderCornerRadius(0, height);
        array[2] = getBorderCornerRadius(1, width);
        array[3] = getBorderCornerRadius(1, height);
        array[4] = getBorderCornerRadius(2, width);
        array[5] = getBorderCornerRadius(2, height);
        array[6] = getBorderCornerRadius(3, width);
        array[7] = getBorderCornerRadius(3, height);
    }

    /**
     * Priority: per-corner percent, then per-corner absolute, then the whole-view value, percent
     * if set, else absolute, else 0. Half the border width is then subtracted. Example: whole
     * percent 0.1, size 200×100, border 4 gives x 20−2=18 and y 10−2=8. With no radius and border
     * 4 the result is −2.
     */
    private float getBorderCornerRadius(int position, int base) {
        float radius;
        float borderWidth = getComponentBorderWidth() / 2;
        if (!ApiConstants.isUndefined(mBorderRadiusPercent)) {
            float borderRadius = mBorderRadiusPercent;
            if (mBorderCornerRadiiPercent != null &&
                    !ApiConstants.isUndefined(mBorderCornerRadiiPercent[position])) {
                radius = mBorderCornerRadiiPercent[position] * base;
            } else if (mBorderCornerRadii != null &&
                    !ApiConstants.isUndefined(mBorderCornerRadii[position])) {
                radius = mBorderCornerRadii[position];
            } else {
                radius = borderRadius * base;
            }
        } else {
            float borderRadius = !ApiConstants.isUndefined(mBorderRadius) ? mBorderRadius : 0;
            if (mBorderCornerRadiiPercent != null &&
                    !ApiConstants.isUndefined(mBorderCornerRadiiPercent[position])) {
                radius = mBorderCornerRadiiPercent[position] * base;
            } else if (mBorderCornerRadii != null &&
                    !ApiConstants.isUndefined(mBorderCornerRadii[position])) {
                radius = mBorderCornerRadii[position];
            } else {
                radius = borderRadius;
            }
        }
        radius -= borderWidth;
        return radius;
    }

    private float getComponentBorderWidth() {
        if (mCardComponent == null) {
            return 0;
        }
        // A uniform width wins. Otherwise the side widths count only when all four are equal and
        // non-zero: 2,2,2,2 gives 2, and any difference gives 0.
        float width = mCardComponent.getBorderWidth("borderWidth");
        if (ApiConstants.isUndefined(width) || ApiConstants.floatsEqual(width, 0)) {
            float left = mCardComponent.getBorderWidth("borderLeftWidth");
            float top = mCardComponent.getBorderWidth("borderTopWidth");
            float right = mCardComponent.getBorderWidth("borderRightWidth");
            float bottom = mCardComponent.getBorderWidth("borderBottomWidth");
            if (ApiConstants.isUndefined(left) || ApiConstants.floatsEqual(left, 0) ||
                    !ApiConstants.floatsEqual(left, top) ||
                    !ApiConstants.floatsEqual(top, right) ||
                    !ApiConstants.floatsEqual(right, bottom)) {
                width = 0;
            } else {
                width = left;
            }
        }
        return width;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        cornerRadii(mComputedCornerRadii);
        // Only when all eight values are zero are the children drawn directly; a negative value
        // from the border subtraction takes the masked path.
        if (ApiConstants.floatsEqual(mComputedCornerRadii[0], 0)
                && ApiConstants.floatsEqual(mComputedCornerRadii[1], 0)
                && ApiConstants.floatsEqual(mComputedCornerRadii[2], 0)
                && ApiConstants.floatsEqual(mComputedCornerRadii[3], 0)
                && ApiConstants.floatsEqual(mComputedCornerRadii[4], 0)
                && ApiConstants.floatsEqual(mComputedCornerRadii[5], 0)
                && ApiConstants.floatsEqual(mComputedCornerRadii[6], 0)
                && ApiConstants.floatsEqual(mComputedCornerRadii[7], 0)) {
            // no corner effect
            super.dispatchDraw(canvas);
        } else {
            // Children go into an offscreen layer, so the DST_OUT mask erases only their pixels
            // before restoreToCount composites the layer back.
            int saveCount = canvas.saveLayer(new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight()), null,
                    Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            // The rounded rect is inset by the padding; the whole view minus that shape is erased,
            // removing the corners and the padding band.
            Path clipPath = new Path();
            RectF rectF = new RectF(getPaddingLeft(), getPaddingTop(),
                    getMeasuredWidth() - getPaddingRight(),
                    getMeasuredHeight() - getPaddingBottom());
            clipPath.addRoundRect(rectF, mComputedCornerRadii, Path.Direction.CW);
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            Path rectPath = new Path();
            rectPath.addRect(0, 0, getMeasuredWidth(), getMeasuredHeight(), Path.Direction.CW);
            rectPath.op(clipPath, Path.Op.DIFFERENCE);
            canvas.drawPath(rectPath, mPaint);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Each listener receives the rpk info string of the item the event concerns.
     */
    public interface OnErrorListener {
        void onError(int ret,  String rpkInfo);
    }

    public interface OnCreatedListener {
        void onCreated( String rpkInfo);
    }

    public interface OnDestroyedListener {
        void onDestroyed(boolean fromScripts,  String rpkInfo);
    }

    public interface OnMessageListener {
        void onMessage(int arg, String param,  String rpkInfo);
    }

}
