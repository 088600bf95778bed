/*
 * Sheet dialog offering QQ, QZone, WeChat and WeChat Moments, and hiding each one PlatformManager
 * reports unavailable. onInflate picks the landscape layout in landscape or when
 * GameScreenUtils.isDeviceFoldAndScreenAsPad is true. initView wires and counts each visible
 * entry, rounds the icons and, after layout, spaces the entries evenly when all four are present.
 * Tapping an entry closes the sheet and hands the platform and listener to ShareUtils. The close
 * button and a cancel both report cancel. Every callback path checks the listener for null, so it
 * must be set before the user acts to hear anything.
 */
package com.vivo.hybrid.game.feature.service.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torviria.core.shape.ColorTintUtils;
import com.torviria.widget.sheet.VHotspotButton;
import com.vivo.logging.LogUtils;
import com.vivo.hybrid.game.feature.service.share.platform.Platform;
import com.vivo.hybrid.game.feature.service.share.platform.QQ;
import com.vivo.hybrid.game.feature.service.share.platform.QZone;
import com.vivo.hybrid.game.feature.service.share.platform.WeChat;
import com.vivo.hybrid.game.feature.service.share.platform.WeChatMoments;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.runtime.R;
import com.vivo.hybrid.game.runtime.dialog.os.sheet.AbstractGameOsSheetDialog;
import com.vivo.hybrid.game.utils.GameScreenUtils;

public class GameShareDialog extends AbstractGameOsSheetDialog implements View.OnClickListener {

    private static final String TAG = "GameShareDialog";

    private ShareListener mShareListener;

    /**
     * Counts the entries made visible in setShareView. Only a value of 4, meaning every platform
     * is available, triggers the even spacing.
     */
    private int mViewCount = 0;

    public GameShareDialog(Activity activity, String screenOrientation) {
        super(activity, GameRuntime.getInstance().getAppId());
    }

    @Override
    protected void onInflate() {
        if (mIsLand || GameScreenUtils.isDeviceFoldAndScreenAsPad((Context) mActivity)) {
            mView = getLayoutInflater().inflate(R.layout.game_share_dialog_land, null);
        } else {
            mView = getLayoutInflater().inflate(R.layout.game_share_dialog, null);
        }
    }

    @Override
    protected void initView() {
        setTitle(mActivity.getResources().getString(R.string.game_share));
        setShareView(QQ.NAME, R.id.qq_layout);
        setShareView(QZone.NAME, R.id.qzone_layout);
        setShareView(WeChat.NAME, R.id.wechat_layout);
        setShareView(WeChatMoments.NAME, R.id.wechat_circle_layout);
        // OnCancelListener fires on cancel() but not on a plain dismiss(). Picking a platform,
        // which calls dismiss(), therefore does not also report cancel.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mShareListener != null) {
                    mShareListener.onShareCancel();
                }
            }
        });

        // Posted so spacing is computed only after the view has been laid out.
        mView.post(new Runnable() {
            @Override
            public void run() {
                setViewLayout();
            }
        });
        setRoundImage((ImageView) mView.findViewById(R.id.wechat));
        setRoundImage((ImageView) mView.findViewById(R.id.qq));
        setRoundImage((ImageView) mView.findViewById(R.id.qzone));
        setRoundImage((ImageView) mView.findViewById(R.id.wecircle));
    }

    @Override
    public void show() {
        super.show();
        // The close button is fetched after super.show() and may be null. Its tap reports cancel
        // before dismissing.
        VHotspotButton closeBtn = getCloseBtn();
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShareListener != null) {
                        mShareListener.onShareCancel();
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * The corner radius is the dp_12 dimension. The outline reads the image's size each time it is
     * asked, so it follows later measurement. A null image is skipped, and failures are logged
     * instead of thrown.
     */
    private void setRoundImage(final ImageView img) {
        if (img == null) {
            return;
        }

        try {
            img.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, img.getWidth(),
                            img.getHeight(), mActivity.getResources().getDimension(R.dimen.dp_12));
                }
            });

            img.setClipToOutline(true);
        } catch (Exception e) {
            LogUtils.logError(TAG, " setRoundImage failed", e);
        }
    }

    /**
     * getPlatform may remove an unavailable platform from PlatformManager. Its entry is hidden and
     * not counted, and it gets no click listener. The layout id must exist in the inflated view.
     */
    private void setShareView(String platformName, int layoutId) {
        LinearLayout layout = (LinearLayout) mView.findViewById(layoutId);
        Platform platform = getPlatform(platformName);
        if (platform == null) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setOnClickListener(this);
            ColorTintUtils.setClickEffect(layout, 2);
            mViewCount++;
        }
    }

    /**
     * Runs only when all four entries are shown. It first resets every entry to wrap-content, then
     * measures on a later post.
     */
    private void setViewLayout() {
        if (mViewCount != 4) {
            return;
        }
        final LinearLayout layout = (LinearLayout) mView.findViewById(R.id.view_layout);
        final LinearLayout qqLayout = (LinearLayout) mView.findViewById(R.id.qq_layout);
        final LinearLayout wechatLayout = (LinearLayout) mView.findViewById(R.id.wechat_layout);
        final LinearLayout wechatCircleLayout = (LinearLayout) mView.findViewById(R.id.wechat_circle_layout);
        final LinearLayout qzoneLayout = (LinearLayout) mView.findViewById(R.id.qzone_layout);
        LinearLayout.LayoutParams qqlp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        qqLayout.setLayoutParams(qqlp);
        wechatLayout.setLayoutParams(qqlp);
        wechatCircleLayout.setLayoutParams(qqlp);
        qzoneLayout.setLayoutParams(qqlp);
        // Example: container 1000 px wide, each entry 160 px, so length is 640 and each gap is
        // (1000 - 640) / 3 = 120. That gap becomes the right margin of the first three entries;
        // the last gets none, so three equal gaps fill the row. Integer division drops any
        // remainder.
        qqLayout.post(new Runnable() {
            @Override
            public void run() {
                int length = qqLayout.getMeasuredWidth() + wechatLayout.getMeasuredWidth()
                        + wechatCircleLayout.getMeasuredWidth() + qzoneLayout.getMeasuredWidth();
                int rightMargin = (layout.getMeasuredWidth() - length) / 3;
                LogUtils.logInfo(TAG, "marginRight:" + rightMargin);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = 0;
                lp.rightMargin = rightMargin;
                // The first three entries share one LayoutParams object.
                qqLayout.setLayoutParams(lp);
                wechatLayout.setLayoutParams(lp);
                wechatCircleLayout.setLayoutParams(lp);
                LinearLayout.LayoutParams lastLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                qzoneLayout.setLayoutParams(lastLp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each tap looks the platform up again through getPlatform. A platform that became
        // unavailable since inflation resolves to null and is reported as a failure.
        int id = v.getId();
        if (id == R.id.qq_layout) {
            share(getPlatform(QQ.NAME));

        } else if (id == R.id.qzone_layout) {
            share(getPlatform(QZone.NAME));
        } else if (id == R.id.wechat_layout) {
            share(getPlatform(WeChat.NAME));
        } else if (id == R.id.wechat_circle_layout) {
            share(getPlatform(WeChatMoments.NAME));
        }
    }

    private Platform getPlatform(String name) {
        if (!PlatformManager.isShareSupport(name)) {
            return null;
        }
        return PlatformManager.getPlatform(name);
    }

    /**
     * The sheet is dismissed before anything else. A null platform sends onShareFailed with a null
     * platform and a fixed message instead of sharing.
     */
    private void share(Platform platform) {
        dismiss();
        if (platform == null) {
            if (mShareListener != null) {
                mShareListener.onShareFailed(null, "share platform is null");
            }
            return;
        }
        ShareUtils.share(getContext(), platform, mShareListener);
    }

    public void setShareListener(ShareListener shareListener) {
        mShareListener = shareListener;
    }
}
