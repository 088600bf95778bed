/*
 * Builds the on-screen layouts for native ads from the vivo ad SDK and places them inside the
 * game's root view, using a single shared instance. getViewTypeList turns an ad response into the
 * list of style codes it can support. showNativeView calls getNativeAdView, which picks a style,
 * inflates and fills the matching layout, registers its clickable views with the SDK and scales it
 * through adjustAdContainer; getLayoutParams then places it in a shared full-screen container on a
 * posted runnable. The size fields, the gap and the install-button flag are state shared between
 * these steps: building writes them, and placing and click reporting read them, so getNativeAdView
 * has to run before getLayoutParams and reportNewNativeAdClick. destoryContainerView detaches the
 * container, drops it and clears the click flag.
 */
package com.vivo.hybrid.game.feature.ad.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Outline;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.vivo.ad.model.AdError;
import com.vivo.ad.nativead.NativeResponseExt;
import com.vivo.ad.view.nativead.NativeVideoView;
import com.vivo.ad.view.nativead.VivoNativeAdContainer;
import com.vivo.hybrid.game.GameRootView;
import com.vivo.hybrid.game.feature.ad.base.AdClickViewGroup;
import com.vivo.hybrid.game.feature.ad.view.GameNativeAdAppMiitInfoView;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Request;
import com.vivo.hybrid.game.runtime.hapjs.bridge.Response;
import com.vivo.hybrid.game.runtime.hapjs.common.utils.DisplayUtil;
import com.vivo.logging.LogUtils;
import com.vivo.mobilead.unified.base.callback.MediaListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：原生广告逻辑处理工具类
 */

public class GameNewNativeAdPresenter {

    private static final String TAG = "GameNewNativeAdPresenter";

    // 回调结果参数名
    protected static final String PARAM_KEY_ERRCODE = "errCode";
    protected static final String PARAM_KEY_ERRMSG = "errMsg";
    // 参数名称
    private static final String PARAM_KEY_TOP = "top";
    /**
     * The caller's position JSON keys: left and top are pixel offsets clamped to the screen, width
     * can trigger scaling, and gravity is matched by substring against the PARAM_GRAVITY_* words.
     */
    private static final String PARAM_KEY_LEFT = "left";
    private static final String PARAM_KEY_WIDTH = "width";
    private static final String PARAM_KEY_GRAVITY = "gravity";
    // 对齐方式取值
    public static final String PARAM_GRAVITY_TOP = "top";
    /**
     * The words are matched with String.contains, so one gravity value can combine several, such
     * as "right bottom". "center" only fills an axis that no other word and no explicit offset has
     * already decided.
     */
    public static final String PARAM_GRAVITY_LEFT = "left";
    public static final String PARAM_GRAVITY_CENTER = "center";
    public static final String PARAM_GRAVITY_RIGHT = "right";
    public static final String PARAM_GRAVITY_BOTTOM = "bottom";
    // 图标大小
    public static final int AD_ICON_DEFAULT_WIDTH = 180;
    /**
     * These sizes are in the same units as the requested width. adjustAdContainer accepts a
     * requested width only inside [min, max] for the chosen style, and divides by 3 before dp2px,
     * so 270 becomes dp2px(90).
     */
    public static final int AD_ICON_MIN_WIDTH = 90;
    public static final int AD_ICON_MAX_WIDTH = 270;
    // 单图广告大小
    public static final int AD_IMAGE_DEFAULT_WIDTH = 780;
    /**
     * Image styles accept widths from 520 to 1080 and default to 780 when no valid width is
     * requested.
     */
    public static final int AD_IMAGE_MIN_WIDTH = 520;
    public static final int AD_IMAGE_BANNER_MAX_WIDTH = 1080;
    // tinyimage类型广告大小
    public static final int AD_BANNER_DEFAULT_WIDTH = 1080;
    /**
     * The default height of each layout at its default width; when a valid width is requested,
     * adjustAdContainer scales the height by the same ratio as the width.
     */
    public static final int AD_BANNER_DEFAULT_HEIGHT = 210;
    public static final int AD_BANNER_RIGHT_DEFAULT_HEIGHT = 330;
    public static final int AD_BANNER_RIGHT2_DEFAULT_HEIGHT = 246;
    public static final int AD_BANNER_MIN_WIDTH = 720;
    // multi_image 类型广告大小
    public static final int AD_MULTI_IMAGE_TITLE_DEFAULT_HEIGHT = 800;
    public static final int AD_LARGE_IMAGE_DEFAULT_HEIGHT = 640;
    public static final int AD_LARGE_IMAGE_TEXT_DEFAULT_HEIGHT = 580;
    public static final int AD_LARGE_IMAGE_FULL_DEFAULT_HEIGHT = 440;

    /**
     * Read once in the constructor and never reassigned here; every inflation and dp conversion in
     * this class uses it.
     */
    private Activity mActivity;

    // 广告展示container
    private ViewGroup mContainer;

    /**
     * The current ad's size. getNativeAdView first sets it to the style's default, and
     * adjustAdContainer replaces it with dp-converted pixels when a valid width is requested.
     * getLayoutParams reads it to bound the left and top offsets.
     */
    private int mAdWidth = -1; // px
    private int mAdHeight = -1; // px
    /**
     * The accepted range for a requested width, set per style by getNativeAdView before
     * adjustAdContainer checks it.
     */
    private int mAdMaxWidth = -1; // px
    private int mAdMinWidth = -1; // px
    /**
     * Half the difference between the requested and default width, for example (270 - 180) / 2 =
     * 45 for an icon. A nonzero value means the ad was scaled, and getLayoutParams then moves it
     * with translation instead of gravity and margins.
     */
    private int mAdGap = 0;   //实际展示位置与默认位置的差值

    // 立即安装按钮
    private Button mInstallButton;
    // 立即安装按钮点击标识
    private boolean mIsInstallButtonClick;

    /**
     * A holder class: the JVM initialises it, and so creates the single instance, on the first
     * getInstance call, and class initialisation is thread-safe.
     */
    private static class InnerClass {
        private static GameNewNativeAdPresenter gameAdPresenter = new GameNewNativeAdPresenter();
    }

    public static GameNewNativeAdPresenter getInstance() {
        return InnerClass.gameAdPresenter;
    }

    /**
     * The constructor is private, so getInstance is the only way to get an instance. The activity
     * is taken from GameRuntime at the moment of first use.
     */
    private GameNewNativeAdPresenter() {
        mActivity = GameRuntime.getInstance().getActivity();
    }

    /**
     * 按广告素材类型生成相应的广告布局
     */
    public JSONArray getViewTypeList(NativeResponseExt responseExt) {
        // Returns null both for a null response and when no style fits, so callers must treat null
        // as nothing to show.
        if (responseExt == null) {
            return null;
        }
        LogUtils.logInfo(TAG, "nativeResponse getMaterialMode : " + responseExt.getMaterialMode());
        JSONArray viewTypeList = new JSONArray();
        // Material mode 4 yields the video style alone, whatever the other fields hold.
        if (responseExt.getMaterialMode() == 4) {  // 素材模式4固定为视频广告类型
            viewTypeList.put(IAdType.AD_VIDEO);
            return viewTypeList;
        }
        // hasImageUrl tests the icon URL, not the image list; it only decides whether the icon
        // style is offered.
        boolean hasImageUrl = !TextUtils.isEmpty(responseExt.getIconUrl());
        boolean hasTitle = !TextUtils.isEmpty(responseExt.getTitle());
        boolean hasDesc = !TextUtils.isEmpty(responseExt.getDesc());
        // The image list counts only when it exists, is non-empty and its first URL is non-empty.
        boolean hasImageList = responseExt.getImgUrls() != null && responseExt.getImgUrls().size() > 0 && !TextUtils.isEmpty(responseExt.getImgUrls().get(0));
        //判断有无标题和描述
        if (hasImageUrl) {
            // Styles are added in a fixed order because getNativeAdView falls back to the first
            // entry when the requested style is absent. For example, mode 2 with an icon, title,
            // description and image gives [0,1,2,3,4,7,8,9].
            viewTypeList.put(IAdType.AD_ICON);
        }
        if (hasTitle && hasDesc) {
            viewTypeList.put(IAdType.AD_NO_IMAGE);
        }
        if (hasImageList) {
            //依据素材模式，适配广告布局类型
            switch (responseExt.getMaterialMode()) {
                //大图布局
                case 2:
                    viewTypeList.put(IAdType.AD_LARGE_IMAGE);
                    viewTypeList.put(IAdType.AD_LARGE_IMAGE_TEXT);
                    viewTypeList.put(IAdType.AD_LARGE_IMAGE_FULL);
                    break;
                //多图布局
                case 1:
                    viewTypeList.put(IAdType.AD_MULTI_IMAGE);
                    viewTypeList.put(IAdType.AD_MULTI_IMAGE_TITLE);
                    break;
            }

            // The three tiny layouts are offered for any ad with an image list, whatever its
            // material mode; for modes other than 1 and 2 they are the only image styles.
            viewTypeList.put(IAdType.AD_TINY_IMAGE);
            viewTypeList.put(IAdType.AD_TINY_IMAGE_RIGHT);
            viewTypeList.put(IAdType.AD_TINY_IMAGE_RIGHT_2);
        }
        // An ad with no icon, no image and not both a title and a description offers nothing.
        if (viewTypeList.length() == 0) {
            return null;
        }
        LogUtils.logInfo(TAG, "getViewTypeList : " + viewTypeList.toString());
        return viewTypeList;
    }

    /**
     * 获取广告布局的LayoutParams
     *
     * @return LayoutParams
     */
    public FrameLayout.LayoutParams getLayoutParams(FrameLayout view, JSONObject param) {
        // Starts as wrap-content with no gravity, which in a FrameLayout means top-left. Each
        // branch below only adds gravity, margins or translation on top of that.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //截帧模式下 进行特殊处理，直接显示在底部居中位置
        if (GameRuntime.getInstance().isOffscreenRenderMode()) {
            // In offscreen render mode the caller's position is ignored and the ad always sits at
            // bottom centre.
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            return lp;
        }
        // With no position object at all, the default is bottom centre.
        if (param == null) {
            lp.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            return lp;
        }

        //判断合法性，广告宽高与边距(离屏左右边距10px)
        int maxLeft = GameRuntime.getInstance().getScreenWidth() - mAdWidth - 10;
        int maxTop = GameRuntime.getInstance().getScreenHeight() - mAdHeight;

        int left = 0;
        int top = 0;
        int gravity = 0;
        String gravityValue = "";
        //获取布局对齐方式gravity
        if (param.has(PARAM_KEY_GRAVITY)) {
            gravityValue = param.optString(PARAM_KEY_GRAVITY);
        }
        // Horizontal words apply only when no explicit left is given. For a scaled ad, "right"
        // becomes a left offset of maxLeft, because gravity would align the unscaled layout box
        // rather than the scaled content drawn from its top-left corner.
        if (!param.has(PARAM_KEY_LEFT)) {
            if (gravityValue.contains(PARAM_GRAVITY_LEFT)) {
                gravity |= Gravity.LEFT;
            } else if (gravityValue.contains(PARAM_GRAVITY_RIGHT)) {
                if (mAdGap != 0) {
                    left = Math.max(maxLeft, 0);
                } else {
                    gravity |= Gravity.RIGHT;
                }
            }
        }
        // The vertical axis follows the same rules: "top" sets gravity, and "bottom" sets either
        // gravity or, for a scaled ad, a top offset of maxTop.
        if (!param.has(PARAM_KEY_TOP)) {
            if (gravityValue.contains(PARAM_GRAVITY_TOP)) {
                gravity |= Gravity.TOP;
            } else if (gravityValue.contains(PARAM_GRAVITY_BOTTOM)) {
                if (mAdGap != 0) {
                    top = Math.max(maxTop, 0);
                } else {
                    gravity |= Gravity.BOTTOM;
                }
            }
        }
        //居中对齐处理
        if (gravityValue.contains(PARAM_GRAVITY_CENTER)) {
            // "center" fills only the axes left open. "center" alone centres both ways, while
            // "center bottom" centres only horizontally; for a scaled ad, centring is half of
            // maxTop or maxLeft, applied as translation.
            if (!param.has(PARAM_KEY_TOP) && !gravityValue.contains(PARAM_GRAVITY_TOP) && !gravityValue.contains(PARAM_GRAVITY_BOTTOM)) {
                if (mAdGap != 0) {
                    top = Math.max(maxTop / 2, 0);
                } else {
                    gravity |= Gravity.CENTER_VERTICAL;
                }
            }
            if (!param.has(PARAM_KEY_LEFT) && !gravityValue.contains(PARAM_GRAVITY_LEFT) && !gravityValue.contains(PARAM_GRAVITY_RIGHT)) {
                if (mAdGap != 0) {
                    left = Math.max(maxLeft / 2, 0);
                } else {
                    gravity |= Gravity.CENTER_HORIZONTAL;
                }
            }
        }

        // Gravity is set only if some word matched. A gravity string with no known word and no
        // offsets therefore leaves the ad at top-left.
        if (gravity != 0) {
            lp.gravity = gravity;
        }

        //离屏左右边距10px
        if (param.has(PARAM_KEY_LEFT) || param.has(PARAM_KEY_TOP)) {
            // Explicit offsets are clamped into [0, max]; a negative value, or a screen too small
            // for the ad, gives 0. For example, left 900 with maxLeft 710 becomes 710, and any
            // axis without an offset stays 0.
            if (param.has(PARAM_KEY_LEFT)) {
                int leftParam = param.optInt(PARAM_KEY_LEFT);
                left = leftParam < 0 || maxLeft <= 0 ? 0 : Math.min(leftParam, maxLeft);
            }
            if (param.has(PARAM_KEY_TOP)) {
                int topParam = param.optInt(PARAM_KEY_TOP);
                top = topParam < 0 || maxTop <= 0 ? 0 : Math.min(topParam, maxTop);
            }
            // An unscaled ad uses margins, while a scaled ad keeps left and top for the
            // translation step below.
            if (mAdGap == 0) {
                lp.leftMargin = left;
                lp.topMargin = top;
            }
        } else if (!param.has(PARAM_KEY_GRAVITY)) {
            // No left, top or gravity key: bottom centre, reproduced as half of maxLeft and all of
            // maxTop when the ad is scaled.
            if (mAdGap != 0) {
                left = Math.max(maxLeft / 2, 0);
                top = Math.max(maxTop, 0);
            } else {
                lp.gravity = (Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            }
        }
        // Translation is applied only to a scaled ad. It moves the drawn view after layout,
        // matching the top-left scale pivot set in adjustAdContainer.
        if (mAdGap != 0 && view != null) {
            //对view整体use translation 进行移动
            view.setTranslationX(left);
            view.setTranslationY(top);
        }
        return lp;
    }

    /**
     * Builds the view for the requested style. If there is no root view or no layout could be
     * built, it reports error 30002 through the request callback; otherwise it adds the view into
     * the shared container on a posted runnable.
     */
    public void showNativeView(final GameNewNativeResponse response, int nativeStyle, final Request request, final JSONObject param) {
        GameNewNativeAdManager.VivoNewNativeAdInfo mVivoNewNativeAdInfo = GameNewNativeAdManager.getInstance()
                .getVivoNewNativeAdInfo();
        LogUtils.logInfo(TAG, "showNewNativeAdView...");
        GameRootView gameRootView = GameRuntime.getInstance().getGameRootView();
        // Building happens first, so the size fields and the gap are already set when
        // getLayoutParams runs inside the runnable.
        final VivoNativeAdContainer mVivoNativeAdContainer = getInstance().getNativeAdView(response, nativeStyle, param);
        if (gameRootView == null || mVivoNativeAdContainer == null) {
            // 返回结果，广告加载失败.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PARAM_KEY_ERRMSG, "ad load failed, please load again");
                jsonObject.put(PARAM_KEY_ERRCODE, 30002);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.getCallback().callback(new Response(30002, jsonObject));
            return;
        }

        // An existing container is reused after clearing its children, so each call replaces the
        // ad shown before. Otherwise a new container is created and attached at full size to the
        // root view's "newNativeAd" slot.
        if (mContainer != null) {
            mContainer.removeAllViews();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mContainer.setLayoutParams(lp);
        } else {
            mContainer = new AdClickViewGroup(mActivity, 9);
            FrameLayout newNativeAdContainerView = gameRootView.getAdContainer("newNativeAd");
            newNativeAdContainerView.addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Posting defers the add to the container's message queue. The null check inside covers
        // destoryContainerView clearing mContainer before the runnable runs.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mContainer == null) {
                        return;
                    }
                    // The ad view itself is passed so that getLayoutParams can apply translation
                    // to it when the ad is scaled.
                    mContainer.addView(mVivoNativeAdContainer, GameNewNativeAdPresenter.getInstance().getLayoutParams(mVivoNativeAdContainer, param));
                    mContainer.setVisibility(View.VISIBLE);
                    mVivoNativeAdContainer.setVisibility(View.VISIBLE);
                    LogUtils.logInfo(TAG, "showNewNativeAdView success...");
                    // The show event reaches the listener only after the add has succeeded.
                    if (mVivoNewNativeAdInfo.getCloseNewNativeAdListener() != null) {
                        mVivoNewNativeAdInfo.getCloseNewNativeAdListener().onAdShow();
                    }
                } catch (Exception e) {
                    // A failure while adding is only logged; the request callback receives no
                    // success and no error in that case.
                    LogUtils.logError(TAG, "addView Failed", e);
                }
            }
        });
    }

    /**
     * Null before the first show and after destoryContainerView.
     */
    public ViewGroup getContainer() {
        return mContainer;
    }

    /**
     * Destroys the SDK response only when the stored ad info matches jobjectId (see checkAdInfo).
     * It always detaches and drops the container and clears the install-click flag, so the next
     * show builds a new container.
     */
    public void destoryContainerView(GameNewNativeResponse response, int jobjectId) {
        GameNewNativeAdManager.VivoNewNativeAdInfo mVivoNewNativeAdInfo = GameNewNativeAdManager.getInstance().getVivoNewNativeAdInfo();
        if (mVivoNewNativeAdInfo != null && response != null &&  response.mResponseExt != null
                && checkAdInfo(mVivoNewNativeAdInfo, jobjectId)) {
            response.mResponseExt.destroy();
        }
        if (mContainer != null) {
            mContainer.setVisibility(View.GONE);
            mContainer.removeAllViews();
            ViewParent parent = mContainer.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(mContainer);
            }
            mContainer = null;
        }
        mIsInstallButtonClick = false;
    }

    /**
     * A stored id of 0 matches any caller id; otherwise the two ids must be equal.
     */
    private boolean checkAdInfo(GameNewNativeAdManager.VivoNewNativeAdInfo mVivoNewNativeAdInfo, int jobjectId) {
        return mVivoNewNativeAdInfo != null && (mVivoNewNativeAdInfo.getjObjectId() == 0 || mVivoNewNativeAdInfo.getjObjectId() == jobjectId);
    }

    /**
     * 创建原生广告显示布局
     */
    public VivoNativeAdContainer getNativeAdView(final GameNewNativeResponse response, int nativeStyle, JSONObject param) {
        // Needs the response, its style list and its SDK response; if any is missing, the caller
        // gets null.
        if (response == null || response.mViewTypeList == null || response.mResponseExt == null) {
            return null;
        }
        VivoNativeAdContainer mVivoNativeAdContainer;

        String viewTypeListStr = response.mViewTypeList.toString();
        LogUtils.logInfo(TAG, "getNativeAdView viewTypeList:" + viewTypeListStr);
        // If the requested style is not found in the list's JSON text, the first listed style is
        // used instead. For an empty list, opt returns null, the cast throws and null is returned.
        if (!viewTypeListStr.contains(String.valueOf(nativeStyle))) {
            try {
                nativeStyle = (int) response.mViewTypeList.opt(0);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        // The gap and the click flag are reset for each build, so values from the previous ad do
        // not leak into placement or click reporting.
        mAdGap = 0;  //偏移量置为0
        // Stays 0 when no width is given; 0 is below every style's minimum, so no scaling happens.
        int adWidth = 0;  //参数输入的广告宽度
        if (param != null && param.has(PARAM_KEY_WIDTH)) {
            adWidth = param.optInt(PARAM_KEY_WIDTH);
        }

        mIsInstallButtonClick = false;  //点击状态置为false

        boolean isImageCorner = false;   //部分素材类型是否设置圆角

        // Each case sets the width range and default size of its style before building, because
        // adjustAdContainer and getLayoutParams read those fields. Video shares the large-image
        // sizes.
        switch (nativeStyle) {
            case IAdType.AD_ICON:
                mAdMaxWidth = AD_ICON_MAX_WIDTH;
                mAdMinWidth = AD_ICON_MIN_WIDTH;
                mAdWidth = AD_ICON_DEFAULT_WIDTH;
                mAdHeight = AD_ICON_DEFAULT_WIDTH;
                mVivoNativeAdContainer = getIconView(response.mResponseExt);
                isImageCorner = true;
                break;
            case IAdType.AD_NO_IMAGE:
                mAdMaxWidth = AD_BANNER_DEFAULT_WIDTH;
                mAdMinWidth = AD_BANNER_MIN_WIDTH;
                mAdWidth = AD_BANNER_DEFAULT_WIDTH;
                mAdHeight = AD_BANNER_DEFAULT_HEIGHT;
                mVivoNativeAdContainer = getNoneImageAdView(response.mResponseExt);
                break;
            case IAdType.AD_LARGE_IMAGE:
                mAdMaxWidth = AD_IMAGE_BANNER_MAX_WIDTH;
                mAdMinWidth = AD_IMAGE_MIN_WIDTH;
                mAdWidth = AD_IMAGE_DEFAULT_WIDTH;
                mAdHeight = AD_LARGE_IMAGE_DEFAULT_HEIGHT;
                mVivoNativeAdContainer = getLargeImageAdView(response.mResponseExt, R.layout.layout_newnative_large_image);
                isImageCorner = true;
                break;
            case IAdType.AD_LARGE_IMAGE_FULL:
                mAdMaxWidth = AD_IMAGE_BANNER_MAX_WIDTH;
                mAdMinWidth = AD_IMAGE_MIN_WIDTH;
                mAdWidth = AD_IMAGE_DEFAULT_WIDTH;
                mAdHeight = AD_LARGE_IMAGE_FULL_DEFAULT_HEIGHT;
                mVivoNativeAdContainer = getLargeImageAdView(response.mResponseExt, R.layout.layout_newnative_large_image_full);
                isImageCorner = true;
                break;
            case IAdType.AD_LARGE_IMAGE_TEXT:
                mAdMaxWidth = AD_IMAGE_BANNER_MAX_WIDTH;
                mAdMinWidth = AD_IMAGE_MIN_WIDTH;
                mAdWidth = AD_IMAGE_DEFAULT_WIDTH;
                mAdHeight = AD_LARGE_IMAGE_TEXT_DEFAULT_HEIGHT;
                mVivoNativeAdContainer = getLargeImageAdView(response.mResponseExt, R.layout.layout_newnative_large_image_text);
                isImageCorner = true;
                break;
            case IAdType.AD_MULTI_IMAGE:
                mAdMaxWidth = AD_IMAGE_BANNER_MAX_WIDTH;
                mAdMinWidth = AD_IMAGE_MIN_WIDTH;
                mAdWidth = AD_IMAGE_DEFAULT_WIDTH;
                mAdHeight = AD_LARGE_IMAGE_FULL_DEFAULT_HEIGHT;
                mVivoNativeAdContainer = getMultiImageAdView(response.mResponseExt, R.layout.layout_newnative_multi_image);
                isImageCorner = true;
                break;
            case IAdType.AD_MULTI_IMAGE_TITLE:
                mAdMaxWidth = AD_IMAGE_BANNER_MAX_WIDTH;
                mAdMinWidth = AD_IMAGE_MIN_WIDTH;
                mAdWidth = AD_IMAGE_DEFAULT_WIDTH;
                mAdHeight = AD_MULTI_IMAGE_TITLE_DEFAULT_HEIGHT;
                mVivoNativeAdContainer = getMultiImageAdView(response.mResponseExt, R.layout.layout_newnative_multi_image_title);
                isImageCorner = true;
                break;
            case IAdType.AD_TINY_IMAGE:
                mAdMaxWidth = AD_IMAGE_BANNER_MAX_WIDTH;
                mAdMinWidth = AD_BANNER_MIN_WIDTH;
                mAdWidth = AD_BANNER_DEFAULT_WIDTH;
                mAdHeight = AD_BANNER_DEFAULT_HEIGHT;
                mVivoNativeAdContainer = getTinyImageAd(response.mResponseExt, R.layout.layout_newnative_tiny_image);
                break;
            case IAdType.AD_TINY_IMAGE_RIGHT:
                mAdMaxWidth = AD_IMAGE_BANNER_MAX_WIDTH;
                mAdMinWidth = AD_BANNER_MIN_WIDTH;
                mAdWidth = AD_BANNER_DEFAULT_WIDTH;
                mAdHeight = AD_BANNER_RIGHT_DEFAULT_HEIGHT;
                mVivoNativeAdContainer = getTinyImageAd(response.mResponseExt, R.layout.layout_newnative_tiny_image_right);
                break;
            case IAdType.AD_TINY_IMAGE_RIGHT_2:
                mAdMaxWidth = AD_IMAGE_BANNER_MAX_WIDTH;
                mAdMinWidth = AD_BANNER_MIN_WIDTH;
                mAdWidth = AD_BANNER_DEFAULT_WIDTH;
                mAdHeight = AD_BANNER_RIGHT2_DEFAULT_HEIGHT;
                mVivoNativeAdContainer = getTinyImageAd(response.mResponseExt, R.layout.layout_newnative_tiny_image_right_2);
                break;
            case IAdType.AD_VIDEO:
                mAdMaxWidth = AD_IMAGE_BANNER_MAX_WIDTH;
                mAdMinWidth = AD_IMAGE_MIN_WIDTH;
                mAdWidth = AD_IMAGE_DEFAULT_WIDTH;
                mAdHeight = AD_LARGE_IMAGE_DEFAULT_HEIGHT;
                mVivoNativeAdContainer = getVideoAdView(response.mResponseExt);
                isImageCorner = true;
                break;
            default:
                // An unknown style returns before anything is built and leaves the size fields as
                // the previous build set them.
                return null;
        }

        // Applies rounding, scaling and the close and install button handlers; this may rewrite
        // mAdWidth, mAdHeight and mAdGap.
        adjustAdContainer(mVivoNativeAdContainer, isImageCorner, adWidth);

        return mVivoNativeAdContainer;
    }

    /**
     * Icon style: only the icon image is shown and registered as clickable, and no install button
     * is looked up.
     */
    private VivoNativeAdContainer getIconView(NativeResponseExt responseExt) {
        LogUtils.logInfo(TAG, "getIconView");
        VivoNativeAdContainer nativeAdContainer = (VivoNativeAdContainer)
                LayoutInflater.from(mActivity).inflate(R.layout.layout_newnative_icon, null);

        SimpleDraweeView mIvAdIcon = (SimpleDraweeView) nativeAdContainer.findViewById(R.id.iv_ad_icon);
        mIvAdIcon.setImageURI(responseExt.getIconUrl());

        // 重要：注册View点击事件，以便广告投放效果数据统计。
        List<View> clickViews = new ArrayList<>();
        clickViews.add(mIvAdIcon);
        responseExt.registerView(nativeAdContainer, clickViews, null);
        return nativeAdContainer;
    }

    /**
     * Text-only style. An adType of 2 with a title shows the title, the description and the app
     * info row, and registers its permission view as a download view. Anything else hides the
     * title and the download row, shows the non-download row and relabels the install button.
     */
    private VivoNativeAdContainer getNoneImageAdView(NativeResponseExt responseExt) {
        LogUtils.logInfo(TAG, "getNoneImageAdView");
        VivoNativeAdContainer nativeAdContainer = (VivoNativeAdContainer)
                LayoutInflater.from(mActivity).inflate(R.layout.layout_newnative_no_image, null);

        mInstallButton = (Button) nativeAdContainer.findViewById(R.id.tv_install_btn);

        List<View> clickViews = new ArrayList<>();
        List<View> downloadViews = new ArrayList<>();

        GameNativeAdAppMiitInfoView mInfoView = (GameNativeAdAppMiitInfoView) nativeAdContainer.findViewById(R.id.game_app_miitinfo);
        TextView titleTv = (TextView) nativeAdContainer.findViewById(R.id.tv_title);
        // This same test chooses the download-style branch in every builder below, so an ad with
        // adType 2 but an empty title is laid out as a non-download ad.
        if (responseExt.getAdType() == 2 && !TextUtils.isEmpty(responseExt.getTitle())) {
            // 展示下载类广告布局
            // 广告介绍信息
            TextView mTvDesc = (TextView) nativeAdContainer.findViewById(R.id.tv_desc);
            mTvDesc.setText(responseExt.getDesc());

            clickViews.add(mTvDesc);

            // 广告标题
            titleTv.setText(responseExt.getTitle());

            // 应用信息展示
            mInfoView.setVisibility(View.VISIBLE);
            // The app info row is limited to 300 dp in this layout.
            mInfoView.initViewSingle(responseExt.getAppMiitInfo(), DisplayUtil.dp2px(mActivity, 300));
            downloadViews.add(mInfoView.getPermissionView());
        } else {
            // 展示非下载类广告布局，消除一个布局
            titleTv.setVisibility(View.GONE);
            View mLlInfoDownLoad = nativeAdContainer.findViewById(R.id.ll_app_info_downlaod);
            mLlInfoDownLoad.setVisibility(View.GONE);
            View mLlInfo = nativeAdContainer.findViewById(R.id.ll_app_info_non_downlaod);
            mLlInfo.setVisibility(View.VISIBLE);

            mInstallButton.setText(R.string.newnativead_install_msg_1);
            // 非应用广告描述展示
            TextView mInfoDesc = (TextView) nativeAdContainer.findViewById(R.id.tv_desc_non_download);
            mInfoDesc.setText(responseExt.getDesc());
            clickViews.add(mInfoDesc);
            // In the non-download branch the description is restyled as black 16 sp text.
            mInfoDesc.setTextColor(Color.parseColor("#000000"));
            mInfoDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            // 展示非下载类广告布局，消除下载类布局
            mInfoView.setVisibility(View.GONE);
        }

        // 重要：注册View点击事件，以便广告投放效果数据统计。
        clickViews.add(titleTv);
        // The title view is registered as clickable even when it was hidden above.
        responseExt.registerView(nativeAdContainer, clickViews, mInstallButton, downloadViews);
        return nativeAdContainer;
    }

    /**
     * Shared by the three large-image layouts; layoutId selects the info row width, colours and
     * margins for each one.
     */
    private VivoNativeAdContainer getLargeImageAdView(NativeResponseExt responseExt, int layoutId) {
        LogUtils.logInfo(TAG, "getLargeImageAdView");
        VivoNativeAdContainer nativeAdContainer = (VivoNativeAdContainer)
                LayoutInflater.from(mActivity).inflate(layoutId, null);

        SimpleDraweeView mIvImage = (SimpleDraweeView) nativeAdContainer.findViewById(R.id.iv_image);

        mInstallButton = (Button) nativeAdContainer.findViewById(R.id.tv_install_btn);

        // 重要：注册View点击事件，以便广告投放效果数据统计。
        List<View> clickViews = new ArrayList<>();
        List<View> downloadViews = new ArrayList<>();
        clickViews.add(mIvImage);

        TextView mTvDesc = (TextView) nativeAdContainer.findViewById(R.id.tv_desc);
        // An empty description is hidden but still registered as clickable.
        if (TextUtils.isEmpty(responseExt.getDesc())) {
            mTvDesc.setVisibility(View.GONE);
        } else {
            mTvDesc.setText(responseExt.getDesc());
        }
        clickViews.add(mTvDesc);

        TextView titleTv = (TextView) nativeAdContainer.findViewById(R.id.tv_title);
        // 展示下载类广告布局
        if (responseExt.getAdType() == 2 && !TextUtils.isEmpty(responseExt.getTitle())) {
            // The title view may be absent from a layout, hence the null checks before it is used.
            if (titleTv != null) {
                titleTv.setText(responseExt.getTitle());
            }

            GameNativeAdAppMiitInfoView mInfoView = (GameNativeAdAppMiitInfoView) nativeAdContainer.findViewById(R.id.game_app_miitinfo);
            mInfoView.setVisibility(View.VISIBLE);

            // The info row width depends on the layout: 185 dp for the plain layout, 200 for full,
            // 140 for text, and 130 for any other id. Only the text layout uses the multi-line
            // init.
            int infoWidth;
            if (layoutId == R.layout.layout_newnative_large_image) {
                infoWidth = DisplayUtil.dp2px(mActivity, 185);
            } else if (layoutId == R.layout.layout_newnative_large_image_full) {
                infoWidth = DisplayUtil.dp2px(mActivity, 200);
            } else if (layoutId == R.layout.layout_newnative_large_image_text) {
                infoWidth = DisplayUtil.dp2px(mActivity, 140);
            } else {
                infoWidth = DisplayUtil.dp2px(mActivity, 130);
            }

            if (layoutId == R.layout.layout_newnative_large_image) {
                mInfoView.initViewSingle(responseExt.getAppMiitInfo(), infoWidth);
            } else if (layoutId == R.layout.layout_newnative_large_image_full) {
                // The full layout also changes the info row's line colour and turns the permission
                // text white.
                mInfoView.changeLineColor();
                mInfoView.initViewSingle(responseExt.getAppMiitInfo(), infoWidth);
                mInfoView.getPermissionView().setTextColor(mActivity.getResources().getColor(R.color.text_color_FFFFFFFF));
            } else if (layoutId == R.layout.layout_newnative_large_image_text) {
                mInfoView.initViewMultiple(responseExt.getAppMiitInfo(), infoWidth);
            } else {
                mInfoView.initViewSingle(responseExt.getAppMiitInfo(), infoWidth);
            }

            if (layoutId == R.layout.layout_newnative_large_image) {
                // Clearing alignWithParent means the plain layout's install button keeps to its
                // sibling anchors even when one of them is gone.
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mInstallButton.getLayoutParams();
                rlp.alignWithParent = false;
            }

            downloadViews.add(mInfoView.getPermissionView());

        } else {
            if (titleTv != null) {
                titleTv.setVisibility(View.GONE);
            }

            mInstallButton.setText(R.string.newnativead_install_msg_1);
            // Non-download text is white on the full layout and #333333 elsewhere, at 14 sp.
            mTvDesc.setTextColor(Color.parseColor(layoutId == R.layout.layout_newnative_large_image_full ? "#ffffff" : "#333333"));
            mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            if (layoutId == R.layout.layout_newnative_large_image_text || layoutId == R.layout.layout_newnative_large_image) {
                // ll_app_info is moved down by 10 dp on the plain layout and 15 dp on the text
                // layout.
                LinearLayout mLlInfo = (LinearLayout) nativeAdContainer.findViewById(R.id.ll_app_info);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLlInfo.getLayoutParams();
                if (layoutId == R.layout.layout_newnative_large_image) {
                    layoutParams.topMargin = DisplayUtil.dp2px(mActivity, 10);
                } else {
                    layoutParams.topMargin = DisplayUtil.dp2px(mActivity, 15);
                }
                mLlInfo.setLayoutParams(layoutParams);
            }
        }

        clickViews.add(titleTv);

        // Only the first image URL is used; with no list, the image view is hidden.
        if (responseExt.getImgUrls() != null && responseExt.getImgUrls().size() > 0) {
            mIvImage.setImageURI(responseExt.getImgUrls().get(0));
        } else {
            mIvImage.setVisibility(View.GONE);
        }

        // Only the plain large-image layout shows the app icon, which is then also clickable.
        if (layoutId == R.layout.layout_newnative_large_image) {
            // 应用图标展示
            SimpleDraweeView mIvAdIcon = (SimpleDraweeView) nativeAdContainer.findViewById(R.id.iv_ad_icon);
            mIvAdIcon.setImageURI(responseExt.getIconUrl());

            clickViews.add(mIvAdIcon);
        }

        if (layoutId == R.layout.layout_newnative_large_image_full) {
            // On the full layout, the bottom spacer becomes 24 dp for ads not in the download
            // style, that is, adType other than 2 or an empty title.
            View bottomMarginView = nativeAdContainer.findViewById(R.id.view_bottom_margin);
            if (bottomMarginView != null && responseExt.getAdType() != 2 || TextUtils.isEmpty(responseExt.getTitle())) {
                ViewGroup.LayoutParams layoutParams = bottomMarginView.getLayoutParams();
                layoutParams.height = DisplayUtil.dp2px(mActivity, 24);
                bottomMarginView.setLayoutParams(layoutParams);
            }
        }

        // The plain layout's install button sits 17 dp below its anchor for download-style ads and
        // 20 dp otherwise.
        if (layoutId == R.layout.layout_newnative_large_image && mInstallButton != null) {
            if (responseExt.getAdType() == 2 && !TextUtils.isEmpty(responseExt.getTitle())) {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mInstallButton.getLayoutParams();
                rlp.topMargin = DisplayUtil.dp2px(mActivity, 17);
                mInstallButton.setLayoutParams(rlp);
            } else {
                RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mInstallButton.getLayoutParams();
                rlp.topMargin = DisplayUtil.dp2px(mActivity, 20);
                mInstallButton.setLayoutParams(rlp);
            }
        }
        responseExt.registerView(nativeAdContainer, clickViews, mInstallButton, downloadViews);
        return nativeAdContainer;
    }

    /**
     * Three-image layouts. All three image views and the description are registered as clickable,
     * and the info row differs between the plain and title variants.
     */
    private VivoNativeAdContainer getMultiImageAdView(NativeResponseExt responseExt, int layoutId) {
        LogUtils.logInfo(TAG, "getMultiImageAdView");
        VivoNativeAdContainer nativeAdContainer = (VivoNativeAdContainer)
                LayoutInflater.from(mActivity).inflate(layoutId, null);

        SimpleDraweeView mIvImage = (SimpleDraweeView) nativeAdContainer.findViewById(R.id.iv_image);
        SimpleDraweeView mIvImage1 = (SimpleDraweeView) nativeAdContainer.findViewById(R.id.iv_image1);
        SimpleDraweeView mIvImage2 = (SimpleDraweeView) nativeAdContainer.findViewById(R.id.iv_image2);

        mInstallButton = (Button) nativeAdContainer.findViewById(R.id.tv_install_btn);
        GameNativeAdAppMiitInfoView mMiitInfoView = nativeAdContainer.findViewById(R.id.game_app_miitinfo);

        // 重要：注册View点击事件，以便广告投放效果数据统计。
        List<View> clickViews = new ArrayList<>();
        List<View> downloadViews = new ArrayList<>();
        clickViews.add(mIvImage);
        clickViews.add(mIvImage1);
        clickViews.add(mIvImage2);

        TextView mTvDesc = (TextView) nativeAdContainer.findViewById(R.id.tv_desc);
        mTvDesc.setText(responseExt.getDesc());
        clickViews.add(mTvDesc);

        TextView titleTv = (TextView) nativeAdContainer.findViewById(R.id.tv_title);
        // 展示下载类广告布局
        if (responseExt.getAdType() == 2 && !TextUtils.isEmpty(responseExt.getTitle())) {
            if (titleTv != null) {
                titleTv.setText(responseExt.getTitle());
            }

            // The plain multi-image layout shows a multi-line info row 140 dp wide, and only when
            // MIIT info exists. The title variant shows a single-line row 225 dp wide.
            if (layoutId == R.layout.layout_newnative_multi_image) {
                if (mMiitInfoView != null && responseExt.getAppMiitInfo() != null) {
                    mMiitInfoView.setVisibility(View.VISIBLE);
                    mMiitInfoView.initViewMultiple(responseExt.getAppMiitInfo(), DisplayUtil.dp2px(mActivity, 140));
                    downloadViews.add(mMiitInfoView.getPermissionView());
                }
            } else {
                if (mMiitInfoView != null) {
                    mMiitInfoView.setVisibility(View.VISIBLE);
                    mMiitInfoView.initViewSingle(responseExt.getAppMiitInfo(), DisplayUtil.dp2px(mActivity, 225));
                    downloadViews.add(mMiitInfoView.getPermissionView());
                }
            }
        } else {
            if (titleTv != null) {
                titleTv.setVisibility(View.GONE);
            }

            mInstallButton.setText(R.string.newnativead_install_msg_1);
            mTvDesc.setTextColor(Color.parseColor("#333333"));
            mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            if (mMiitInfoView != null) {
                mMiitInfoView.setVisibility(View.GONE);
            }

            if (layoutId == R.layout.layout_newnative_multi_image) {
                // In non-download mode, the plain layout moves ll_app_info down by 15 dp, if the
                // layout has that view.
                LinearLayout mLlInfo = (LinearLayout) nativeAdContainer.findViewById(R.id.ll_app_info);
                if (mLlInfo != null) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLlInfo.getLayoutParams();
                    layoutParams.topMargin = DisplayUtil.dp2px(mActivity, 15);
                    mLlInfo.setLayoutParams(layoutParams);
                }
            }
        }

        clickViews.add(titleTv);

        // Fills the three slots from the URL list. A list of 1 repeats URL 0 in all three, a list
        // of 2 gives 0, 1, 1, and a list of 3 or more gives 0, 1, 2.
        if (responseExt.getImgUrls() != null && responseExt.getImgUrls().size() > 0 && !TextUtils.isEmpty(responseExt.getImgUrls().get(0))) {
            mIvImage.setImageURI(responseExt.getImgUrls().get(0));
            int imageIndex = 1;
            if (imageIndex < responseExt.getImgUrls().size()) {
                mIvImage1.setImageURI(responseExt.getImgUrls().get(imageIndex));
            } else {
                imageIndex = 0;
                mIvImage1.setImageURI(responseExt.getImgUrls().get(imageIndex));
            }
            // The index is 1 after a real second URL and 0 after the fallback; after incrementing
            // it is 2 or 1, and when that is past the end the previous URL is reused.
            if (++imageIndex < responseExt.getImgUrls().size()) {
                mIvImage2.setImageURI(responseExt.getImgUrls().get(imageIndex));
            } else {
                mIvImage2.setImageURI(responseExt.getImgUrls().get(imageIndex - 1));
            }
        }

        responseExt.registerView(nativeAdContainer, clickViews, mInstallButton, downloadViews);
        return nativeAdContainer;
    }

    /**
     * Small-image banners. mInstallButton is looked up only for the plain tiny layout, and only
     * that layout gets the non-download restyle.
     */
    private VivoNativeAdContainer getTinyImageAd(NativeResponseExt responseExt, int layoutId) {
        LogUtils.logInfo(TAG, "getTinyImageAd");
        VivoNativeAdContainer nativeAdContainer = (VivoNativeAdContainer)
                LayoutInflater.from(mActivity).inflate(layoutId, null);

        SimpleDraweeView mIvImage = (SimpleDraweeView) nativeAdContainer.findViewById(R.id.iv_image);

        if (layoutId == R.layout.layout_newnative_tiny_image) {
            mInstallButton = (Button) nativeAdContainer.findViewById(R.id.tv_install_btn);
        }

        GameNativeAdAppMiitInfoView mMiitInfoView = nativeAdContainer.findViewById(R.id.game_app_miitinfo);

        // 重要：注册View点击事件，以便广告投放效果数据统计。
        List<View> clickViews = new ArrayList<>();
        List<View> downloadViews = new ArrayList<>();
        clickViews.add(mIvImage);

        TextView mTvDesc = (TextView) nativeAdContainer.findViewById(R.id.tv_desc);
        mTvDesc.setText(responseExt.getDesc());
        clickViews.add(mTvDesc);


        TextView titleTv = (TextView) nativeAdContainer.findViewById(R.id.tv_title);
        // 展示下载类广告布局
        if (responseExt.getAdType() == 2 && !TextUtils.isEmpty(responseExt.getTitle())) {
            titleTv.setText(responseExt.getTitle());

            // The info row is optional here and is only used when the layout contains it.
            if (mMiitInfoView != null) {
                mMiitInfoView.setVisibility(View.VISIBLE);
                mMiitInfoView.initViewSingle(responseExt.getAppMiitInfo(), DisplayUtil.dp2px(mActivity, 200));
                downloadViews.add(mMiitInfoView.getPermissionView());
            }
        } else {
            titleTv.setVisibility(View.GONE);

            if (mInstallButton != null) {
                mInstallButton.setText(R.string.newnativead_install_msg_1);
            }

            if (layoutId == R.layout.layout_newnative_tiny_image) {
                // The plain tiny layout's non-download branch uses a black 16 sp description,
                // vertical centring in ll_app_info and a zero top margin on rl_app_info.
                mTvDesc.setTextColor(Color.parseColor("#000000"));
                mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                LinearLayout mLlInfo = (LinearLayout) nativeAdContainer.findViewById(R.id.ll_app_info);
                RelativeLayout mRlInfo = (RelativeLayout) nativeAdContainer.findViewById(R.id.rl_app_info);
                if (mLlInfo != null) {
                    mLlInfo.setGravity(Gravity.CENTER_VERTICAL);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mRlInfo.getLayoutParams();
                layoutParams.topMargin = 0;
                mRlInfo.setLayoutParams(layoutParams);
            }

            if (mMiitInfoView != null) {
                mMiitInfoView.setVisibility(View.GONE);
            }

        }

        clickViews.add(titleTv);

        // The first image URL is shown if the list is non-empty; otherwise the image view is
        // hidden.
        if (responseExt.getImgUrls() != null && responseExt.getImgUrls().size() > 0) {
            mIvImage.setImageURI(responseExt.getImgUrls().get(0));
        } else {
            mIvImage.setVisibility(View.GONE);
        }

        responseExt.registerView(nativeAdContainer, clickViews, mInstallButton, downloadViews);
        return nativeAdContainer;
    }

    /**
     * Video style: the SDK's NativeVideoView, the app icon, the description and the title are all
     * registered as clickable.
     */
    private VivoNativeAdContainer getVideoAdView(NativeResponseExt responseExt) {
        LogUtils.logInfo(TAG, "getVideoAdView");
        VivoNativeAdContainer nativeAdContainer = (VivoNativeAdContainer)
                LayoutInflater.from(mActivity).inflate(R.layout.layout_newnative_video, null);

        NativeVideoView mNativeVideoView = (NativeVideoView) nativeAdContainer.findViewById(R.id.nvv_video);
        mInstallButton = nativeAdContainer.findViewById(R.id.tv_install_btn);
        GameNativeAdAppMiitInfoView mMiitInfoView = nativeAdContainer.findViewById(R.id.game_app_miitinfo);
        // 重要：注册View点击事件，以便广告投放效果数据统计。
        List<View> clickViews = new ArrayList<>();
        List<View> downloadViews = new ArrayList<>();
        clickViews.add(mNativeVideoView);

        SimpleDraweeView mIvAdIcon = (SimpleDraweeView) nativeAdContainer.findViewById(R.id.iv_ad_icon);
        mIvAdIcon.setImageURI(responseExt.getIconUrl());
        clickViews.add(mIvAdIcon);

        // 广告介绍信息展示
        TextView mTvDesc = nativeAdContainer.findViewById(R.id.tv_desc);
        mTvDesc.setText(responseExt.getDesc());
        clickViews.add(mTvDesc);

        TextView titleTv = (TextView) nativeAdContainer.findViewById(R.id.tv_title);
        // 展示下载类广告布局
        if (responseExt.getAdType() == 2 && !TextUtils.isEmpty(responseExt.getTitle())) {
            titleTv.setText(responseExt.getTitle());

            // In the download style, the single-line info row is 185 dp wide.
            if (mMiitInfoView != null) {
                mMiitInfoView.setVisibility(View.VISIBLE);
                mMiitInfoView.initViewSingle(responseExt.getAppMiitInfo(), DisplayUtil.dp2px(mActivity, 185));
                downloadViews.add(mMiitInfoView.getPermissionView());
            }

        } else {
            titleTv.setVisibility(View.GONE);

            if (mInstallButton != null) {
                mInstallButton.setText(R.string.newnativead_install_msg_1);
            }
            mTvDesc.setTextColor(Color.parseColor("#333333"));
            mTvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

            if (mMiitInfoView != null) {
                mMiitInfoView.setVisibility(View.GONE);
            }

        }

        // The install button sits 15 dp below its anchor for download-style ads and 20 dp
        // otherwise.
        if (mInstallButton != null) {
            if (responseExt.getAdType() == 2 && !TextUtils.isEmpty(responseExt.getTitle())) {
                RelativeLayout.LayoutParams installButtonParams = (RelativeLayout.LayoutParams) mInstallButton.getLayoutParams();
                installButtonParams.topMargin = DisplayUtil.dp2px(mActivity, 15);
                mInstallButton.setLayoutParams(installButtonParams);
            } else {
                RelativeLayout.LayoutParams installButtonParams = (RelativeLayout.LayoutParams) mInstallButton.getLayoutParams();
                installButtonParams.topMargin = DisplayUtil.dp2px(mActivity, 20);
                mInstallButton.setLayoutParams(installButtonParams);
            }
        }

        clickViews.add(titleTv);

        // The video overload of registerView also takes a media listener, which here only logs
        // playback events.
        responseExt.registerView(nativeAdContainer, clickViews, mInstallButton, mNativeVideoView,
                new MediaListener() {  // 监听视频播放状态

                    @Override
                    public void onVideoStart() {
                        LogUtils.logInfo(TAG, "onVideoStart................");
                    }

                    @Override
                    public void onVideoPause() {
                        LogUtils.logInfo(TAG, "onVideoPause................");
                    }

                    @Override
                    public void onVideoPlay() {
                        LogUtils.logInfo(TAG, "onVideoPlay................");
                    }

                    @Override
                    public void onVideoError(AdError e) {
                        LogUtils.logInfo(TAG, "onVideoError:" + e.getErrorCode() + "  " + e.toString());
                    }

                    @Override
                    public void onVideoCompletion() {
                        LogUtils.logInfo(TAG, "onVideoCompletion................");
                    }
                },
                downloadViews);
        return nativeAdContainer;
    }

    /**
     * 调整广告容器，包括宽度、关闭按钮与立即安装按钮点击
     *
     * @param nativeAdContainer
     * @param isImageCorner     是否大图带圆角类型，布局本身支持，未配置圆角直接传false即可
     * @param adWidth           传入广告宽度
     */
    private void adjustAdContainer(final VivoNativeAdContainer nativeAdContainer, boolean isImageCorner, int adWidth) {
        // Does nothing without a container or an activity, so no scaling, rounding or handlers are
        // applied.
        if (nativeAdContainer == null || mActivity == null) {
            return;
        }
        //部分广告设置圆角
        if (isImageCorner) {
            //进行圆角裁剪
            nativeAdContainer.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Corner radius is 10 dp. The size is read when the outline is computed, so it
                    // follows the container's measured size.
                    outline.setRoundRect(0, 0, nativeAdContainer.getWidth(), nativeAdContainer.getHeight(), DisplayUtil.dp2px(mActivity, 10));
                }
            });
            // Without clipping, the outline would only shape the shadow; with it, content outside
            // the rounded rect is cut off.
            nativeAdContainer.setClipToOutline(true);
        }

        //调整广告宽度
        if (adWidth >= mAdMinWidth && adWidth <= mAdMaxWidth) {
            mAdGap = (adWidth - mAdWidth) / 2;
            //对广告整体进行缩放处理，包括圆角裁剪效果
            float scaleRatio = (float) (adWidth * 1.0 / mAdWidth);
            nativeAdContainer.setScaleX(scaleRatio);
            nativeAdContainer.setScaleY(scaleRatio);
            // The top-left pivot makes the scaled ad grow right and down from its layout origin,
            // which is why getLayoutParams uses translation to position a scaled ad.
            nativeAdContainer.setPivotX(0f);  //从左上角开始缩放
            nativeAdContainer.setPivotY(0f);
            mAdHeight = (int) (mAdHeight * scaleRatio);
            //调整mAdWidth,mAdHeight,dp--px
            int tempAdWidth = DisplayUtil.dp2px(mActivity, (float) (adWidth * 1.0 / 3));
            // Design units are divided by 3 before dp conversion, the same rule used for the width
            // just above.
            int tempAdHeight = DisplayUtil.dp2px(mActivity, (float) (mAdHeight * 1.0 / 3));
            mAdWidth = tempAdWidth;
            mAdHeight = tempAdHeight;
        }

        if (mInstallButton != null) {
            // Records a press on ACTION_DOWN and returns false, so the button's own click
            // handling, including the SDK's, still receives the events.
            mInstallButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        LogUtils.logInfo(TAG, "mInstallButton onClick");
                        mIsInstallButtonClick = true;
                    }
                    return false;
                }
            });
        }
        // Every layout built here must contain iv_ad_close, since the result is used without a
        // null check.
        ImageView imageView = nativeAdContainer.findViewById(R.id.iv_ad_close);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.logInfo(TAG, "CloseButton onClick");
                GameNewNativeAdManager.VivoNewNativeAdInfo mVivoNewNativeAdInfo = GameNewNativeAdManager.getInstance().getVivoNewNativeAdInfo();
                // With a listener, closing is handed to it. Without one, the container removes its
                // own children and detaches itself from its parent.
                if(mVivoNewNativeAdInfo != null && mVivoNewNativeAdInfo.getCloseNewNativeAdListener() != null) {
                    mVivoNewNativeAdInfo.getCloseNewNativeAdListener().onAdClose();
                } else {
                    nativeAdContainer.removeAllViews();
                    ViewParent viewParent = nativeAdContainer.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(nativeAdContainer);
                    }
                }
            }
        });
    }

    /**
     * Reports a click with "2" if the install button was pressed since the last report and "1"
     * otherwise, then clears the flag. With no listener, nothing is reported and the flag stays
     * set.
     */
    public void reportNewNativeAdClick() {
        GameNewNativeAdManager.VivoNewNativeAdInfo mVivoNewNativeAdInfo = GameNewNativeAdManager.getInstance().getVivoNewNativeAdInfo();
        if(mVivoNewNativeAdInfo != null && mVivoNewNativeAdInfo.getCloseNewNativeAdListener() != null) {
            //根据立即安装按钮是否被点击标识，区分1：点击广告；2：点击立即安装按钮两种点击类型的上报
            mVivoNewNativeAdInfo.getCloseNewNativeAdListener().onAdClick(mIsInstallButtonClick ? "2" : "1");
            mIsInstallButtonClick = false;
        }
    }

    /**
     * An annotation type used only to hold style codes. These ints appear in the list from
     * getViewTypeList and in the switch of getNativeAdView, so the two must stay in step.
     */
    public @interface IAdType {
        int AD_ICON = 0;
        int AD_NO_IMAGE = 1;
        int AD_LARGE_IMAGE = 2;
        int AD_LARGE_IMAGE_TEXT = 3;
        int AD_LARGE_IMAGE_FULL = 4;
        int AD_MULTI_IMAGE = 5;
        int AD_MULTI_IMAGE_TITLE = 6;
        int AD_TINY_IMAGE = 7;
        int AD_TINY_IMAGE_RIGHT = 8;
        int AD_TINY_IMAGE_RIGHT_2 = 9;
        int AD_VIDEO = 10;
    }
}
