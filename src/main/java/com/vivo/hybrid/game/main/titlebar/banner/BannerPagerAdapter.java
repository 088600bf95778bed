/*
 * Feeds the game-menu banner ViewPager, looping endlessly when there are two or more items. Each
 * page is built from the item at position modulo the list size. A notice item inflates a text
 * layout that opens the start notice and reports its own events; any other item inflates an image
 * view loading either the new or the regular picture. Image clicks dispatch on the item's relate
 * type and then hand reporting to BannerManager. setData must run before pages are instantiated,
 * because the context and the list come from it.
 */
package com.vivo.hybrid.game.main.titlebar.banner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.torviria.core.shape.PressEffectUtils;
import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.R;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.GameNoticeManager;
import com.vivo.hybrid.game.main.RecentGameManager;
import com.vivo.hybrid.game.main.webview.GameWebActivity;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.distribution.GameDistributionManager;
import com.vivo.hybrid.game.runtime.hapjs.statistics.Source;
import com.vivo.hybrid.game.utils.FontSizeUtils;
import com.vivo.hybrid.game.utils.ToastUtils;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Replaced, not copied, by setData; a null or empty list gives zero pages.
     */
    private List<GameMenuBannerBean> bannerBeans = new ArrayList<>();
    private Context context;
    /**
     * Chooses getNewPic over getImage for image pages.
     */
    private boolean useNewPic = false;
    /**
     * Optional; told at the start of a click on either page kind, before that page's own action.
     */
    private OnItemClickListener itemClickListener;

    public BannerPagerAdapter(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(Context context, boolean useNewPic, List<GameMenuBannerBean> banners) {
        this.bannerBeans = banners;
        this.context = context;
        this.useNewPic = useNewPic;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (ListUtils.isEmpty(bannerBeans)) {
            return 0;
        }
        // Two or more items report Integer.MAX_VALUE pages so swiping wraps around; a single item
        // gives one page and no scrolling.
        return bannerBeans.size() != 1 ? Integer.MAX_VALUE : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps the virtual position to a real index, e.g. position 10 with 3 items gives item 1.
        int index = position % bannerBeans.size();
        final GameMenuBannerBean bean = bannerBeans.get(index);
        // An item carrying a start notice becomes a notice page instead of an image.
        if (bean.getGameNotice() != null) {
            RelativeLayout bannerLayout =
                    (RelativeLayout) LayoutInflater.from(context)
                            .inflate(R.layout.game_menu_banner_notice, null);
            TextView notice = (TextView) bannerLayout.findViewById(R.id.game_banner_notice_content);
            TextView btnNoticeText = (TextView) bannerLayout.findViewById(R.id.banner_notice_btn_text);
            notice.setText(bean.getGameNotice().introduction);
            if (notice != null) {
                FontSizeUtils.limitFontSize(context, notice, 3);
            }
            if (btnNoticeText != null) {
                FontSizeUtils.limitFontSize(context, btnNoticeText, 3);
            }

            bannerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs first, then the notice dialog opens only if the runtime
                    // has an activity; the click event is sent either way.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick();
                    }
                    Activity activity = GameRuntime.getInstance().getActivity();
                    if (activity != null) {
                        GameNoticeManager.getInstance().showGameStartNotice(activity, GameRuntime.getInstance().getAppId());
                    }
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("package", GameRuntime.getInstance().getAppId());
                    Source source = GameDistributionManager.getInstance().getInstallSource(GameRuntime.getInstance().getAppId());
                    if (source != null) {
                        params.put("source_pkg", source.getPackageName());
                        params.put("source_type", source.getType());
                    }
                    params.put("banner_id", String.valueOf(bean.getGameNotice().id));
                    GameReportHelper.reportSingle(context, "00431|068", params, false);
                }
            });
            PressEffectUtils.setPressEffect(bannerLayout, 2);
            container.addView(bannerLayout);
            // Sent each time the pager instantiates this page, so swiping back to it reports
            // again.
            Map<String, String> params = new HashMap<String, String>();
            params.put("package", GameRuntime.getInstance().getAppId());
            Source source = GameDistributionManager.getInstance().getInstallSource(GameRuntime.getInstance().getAppId());
            if (source != null) {
                params.put("source_pkg", source.getPackageName());
                params.put("source_type", source.getType());
            }
            params.put("banner_id", String.valueOf(bean.getGameNotice().id));
            GameReportHelper.reportSingle(context, "00430|068", params, false);
            return bannerLayout;
        } else {
            SimpleDraweeView bannerView =
                    (SimpleDraweeView) LayoutInflater.from(context).inflate(R.layout.game_menu_banner_image, null);
            bannerView.setImageURI(useNewPic ? bean.getNewPic() : bean.getImage());
            bindClickListener(bannerView, bean, context);
            container.addView(bannerView);
            return bannerView;
        }
    }

    /**
     * Binds nothing when the view or context is null; the link itself is checked only on click.
     */
    public void bindClickListener(SimpleDraweeView imageView, GameMenuBannerBean bean, Context context) {
        if (imageView == null || context == null) {
            return;
        }
        PressEffectUtils.setPressEffect(imageView, 2);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean == null) {
                    return;
                }
                try {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick();
                    }
                    // An empty link shows the failure toast and returns before the click report.
                    if (TextUtils.isEmpty(bean.getRelateLink())) {
                        LogUtils.logInfo("GameMenuBannerAdapter", "gameMenuBannerBean click gameMenuBannerBean.getRelateLink() is null!");
                        ToastUtils.makeToast(context, context.getResources().getString(R.string.features_game_deeplinkjump_fail), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    switch (bean.getRelateType()) {
                        case 1:
                            // A link to the game already running shows a toast and returns without
                            // opening anything or reporting.
                            if (bean.getRelateLink().equals(GameRuntime.getInstance().getAppId())) {
                                LogUtils.logInfo("GameMenuBannerAdapter", "gameMenuBannerBean click gameMenuBannerBean.getRelateLink() is running!");
                                ToastUtils.makeToast(context, context.getResources().getString(R.string.net_tip_jump_fail), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            RecentGameManager.getInstance().openAppWithType(bean.getRelateLink(), "game_menu_banner");
                            break;
                        case 2:
                            // Passes the banner id and the running app id along with the link.
                            GameWebActivity.start(
                                    context,
                                    bean.getId(),
                                    GameRuntime.getInstance().getAppId(),
                                    bean.getRelateLink());
                            break;
                        case 4:
                            // If no app handles the URI, startActivity throws and the catch below
                            // turns it into the failure toast.
                            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(bean.getRelateLink()));
                            context.startActivity(intent);
                            break;
                        // Unknown types toast but still reach the click report below.
                        default:
                            ToastUtils.makeToast(context, context.getResources().getString(R.string.features_game_deeplinkjump_fail), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    // Reached after a handled type or the default toast, never after the early
                    // returns.
                    BannerManager.getInstance().reportBannerClick(context, bean);
                } catch (Exception e) {
                    LogUtils.logWtf("GameMenuBannerAdapter", "gameMenuBannerBean click failed!");
                    ToastUtils.makeToast(context, context.getResources().getString(R.string.features_game_deeplinkjump_fail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            View view = (View) object;
            container.removeView(view);
            view.setOnClickListener(null);
        }
    }

    public interface OnItemClickListener {
        public void onItemClick();
    }
}
