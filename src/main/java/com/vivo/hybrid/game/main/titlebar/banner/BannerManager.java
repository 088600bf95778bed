/*
 * Keeps one process-wide set of game-menu banners, trims it for display and tracks whether the
 * title bar should show a banner red dot. setBanners must run first: it keeps at most four
 * banners, and only those with a new picture when ticket activities exist. It then builds a
 * red-dot key from their ids against the key last stored in MMKV for that mode. getBannerList
 * hands the list to the menu, or a single notice item in its place; hasRedDot reads the pending
 * keys and updateRedDotState stores and clears them. The two report methods send exposure and
 * click events on a background executor, tagged with the inTab value of the last getBannerList
 * call.
 */
package com.vivo.hybrid.game.main.titlebar.banner;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.hybrid.common.util.ListUtils;
import com.vivo.hybrid.game.jsruntime.GameRuntime;
import com.vivo.hybrid.game.jsruntime.faq.GameNoticeManager;
import com.vivo.hybrid.game.jsruntime.faq.ui.GameNoticeBean;
import com.vivo.hybrid.game.main.titlebar.menu.GameMenuListPresenter;
import com.vivo.hybrid.game.main.titlebar.tickets.TicketManager;
import com.vivo.hybrid.game.main.titlebar.tickets.bean.TicketActivityBean;
import com.vivo.hybrid.game.runtime.analytics.GameReportHelper;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 游戏菜单页banner管理类
 */
public class BannerManager {

    /**
     * Created lazily by getInstance; the synchronized getter alone keeps a single instance.
     */
    private static volatile BannerManager instance = null;

    /**
     * The trimmed list shown in the menu; null until setBanners runs, and in the no-ticket case a
     * subList view of the caller's list.
     */
    private List<GameMenuBannerBean> banners;

    /**
     * Pending key for the plain menu: non-empty only when a flagged banner id is missing from the
     * key stored under menuBannerRedDot; emptied once persisted.
     */
    private String redDotKeyBanner = "";

    /**
     * Pending key for the tab, built and persisted the same way under menuTabBannerRedDot.
     */
    private String redDotKeyTabBanner = "";

    /**
     * Starts true, so hasRedDot stays false and updateRedDotState does nothing until
     * refreshNoticeState finds no start notice.
     */
    private boolean hasNotice = true;

    /**
     * Mode of the last getBannerList call, sent as is_tab by both reports.
     */
    private boolean inTab = false;

    private BannerManager() {

    }

    public static synchronized BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }
        return instance;
    }

    public void setBanners(List<TicketActivityBean> tickets, List<GameMenuBannerBean> banners) {
        this.banners = banners;
        if (ListUtils.isEmpty(this.banners)) {
            return;
        }
        // The ticket branch writes only the tab key and the other branch only the plain key; the
        // key of the mode not taken keeps its earlier value.
        if (!ListUtils.isEmpty(tickets)) {
            // 有票券活动时，只保留有新图的banner
            List<GameMenuBannerBean> bannerN = new ArrayList<>();
            for (GameMenuBannerBean bean : this.banners) {
                if (bean != null && !TextUtils.isEmpty(bean.getNewPic())) {
                    bannerN.add(bean);
                }
            }
            // Caps after filtering, so six banners of which five have a new picture leave the
            // first four of those five.
            this.banners = bannerN.subList(0, Math.min(bannerN.size(), 4));
            String redDotIds = MMKVUtils.getInstance().getString("menuTabBannerRedDot", "");
            // Runs after the trim because buildRedDotKey reads this.banners, not a parameter.
            this.redDotKeyTabBanner = buildRedDotKey(redDotIds);
            LogUtils.logInfo("GameMenuBannerManager", "mRedDotKeyTabBanner:" + redDotKeyTabBanner);
        } else {
            this.banners = this.banners.subList(0, Math.min(this.banners.size(), 4));
            String redDotIds = MMKVUtils.getInstance().getString("menuBannerRedDot", "");
            this.redDotKeyBanner = buildRedDotKey(redDotIds);
            LogUtils.logInfo("GameMenuBannerManager", "mRedDotKeyBanner:" + redDotKeyBanner);
        }
    }

    /**
     * Returns the sorted ids of all current banners joined by "-" when some banner flagged for the
     * red dot has an id missing from lastKey, else "". Example: ids 7 and 3 with 7 flagged and
     * lastKey "3" give "3-7"; lastKey "3-7" gives "". Unflagged ids are part of the key but never
     * trigger it alone.
     */
    private String buildRedDotKey(String lastKey) {
        if (ListUtils.isEmpty(banners)) {
            return "";
        }
        boolean newIdFound = false;
        boolean bannerRedDotExist = false;
        for (GameMenuBannerBean bean : banners) {
            if (bean.isShowTitleBarRedDot()) {
                bannerRedDotExist = true;
            }
        }
        if (!bannerRedDotExist) {
            return "";
        }
        List<Integer> lastIds = new ArrayList<>();
        List<Integer> newIds = new ArrayList<>();
        if (!TextUtils.isEmpty(lastKey)) {
            String[] splitIds = lastKey.split("-");
            if (splitIds != null) {
                for (int i = 0; i < splitIds.length; i++) {
                    try {
                        // A segment that is not an integer is logged and skipped, so the rest of
                        // the stored key still counts.
                        lastIds.add(Integer.parseInt(splitIds[i]));
                    } catch (Exception e) {
                        LogUtils.logError("GameMenuBannerManager", "parse banner id failed", e);
                    }
                }
            }
        }
        for (GameMenuBannerBean bean : banners) {
            newIds.add(bean.getId());
            if (!lastIds.contains(bean.getId())) {
                if (bean.isShowTitleBarRedDot()) {
                    newIdFound = true;
                }
            }
        }
        if (newIdFound) {
            // Sorted so the same set of ids always yields the same stored string.
            Collections.sort(newIds);
            StringBuilder redDotIds = new StringBuilder();
            for (Integer bid : newIds) {
                redDotIds.append("-").append(bid);
            }
            if (redDotIds.length() > 0) {
                // substring(1) drops the "-" written before the first id.
                return redDotIds.substring(1);
            }
        }
        return "";
    }

    /**
     * Outside the tab, a pending start notice replaces all banners with one notice-only item, and
     * any ticket activity makes it return null; in the tab the trimmed list is returned as is,
     * possibly null.
     */
    public List<GameMenuBannerBean> getBannerList(boolean inTab) {
        this.inTab = inTab;
        if (!inTab) {
            GameNoticeBean.GameNotice gameNotice = GameNoticeManager.getInstance().getGameStartNotice();
            if (gameNotice != null) {
                GameMenuBannerBean notice = new GameMenuBannerBean();
                notice.setGameNotice(gameNotice);
                List<GameMenuBannerBean> gameMenuBannerBeanLists = new ArrayList<GameMenuBannerBean>();
                gameMenuBannerBeanLists.add(notice);
                return gameMenuBannerBeanLists;
            }
            List<TicketActivityBean> tickets = TicketManager.getInstance().getTicketActivities();
            if (!ListUtils.isEmpty(tickets)) {
                return null;
            }
        }
        return banners;
    }

    /**
     * True only when no start notice is pending and either mode still holds an unpersisted key.
     */
    public boolean hasRedDot() {
        LogUtils.logInfo("GameMenuBannerManager", "getRedDotState mRedDotKeyBanner:" + redDotKeyBanner
                + " mRedDotKeyTabBanner:" + redDotKeyTabBanner + " mHasNotice:" + hasNotice);
        if (hasNotice) {
            return false;
        }
        return !TextUtils.isEmpty(redDotKeyBanner) || !TextUtils.isEmpty(redDotKeyTabBanner);
    }

    /**
     * Persists only the given mode's key: inTab true stores redDotKeyTabBanner under
     * menuTabBannerRedDot and empties it, so the next setBanners with the same ids builds no key.
     */
    public void updateRedDotState(boolean inTab) {
        LogUtils.logInfo("GameMenuBannerManager", "updateRedDotState inTab:" + inTab + " mHasNotice:" + hasNotice);
        if (hasNotice) {
            return;
        }
        if (!TextUtils.isEmpty(redDotKeyBanner) && !inTab) {
            MMKVUtils.getInstance().putString("menuBannerRedDot", redDotKeyBanner);
            redDotKeyBanner = "";
            LogUtils.logInfo("GameMenuBannerManager", "mRedDotKeyBanner set null");
        }
        if (!TextUtils.isEmpty(redDotKeyTabBanner) && inTab) {
            MMKVUtils.getInstance().putString("menuTabBannerRedDot", redDotKeyTabBanner);
            redDotKeyTabBanner = "";
            LogUtils.logInfo("GameMenuBannerManager", "mRedDotKeyTabBanner set null");
        }
    }

    /**
     * Recomputes hasNotice and asks the menu presenter to redraw, which can change both hasRedDot
     * and getBannerList results.
     */
    public void refreshNoticeState() {
        hasNotice = GameNoticeManager.getInstance().getGameStartNotice() != null;
        GameMenuListPresenter.getInstance().notifyMenuChanged();
    }

    public boolean isHasNotice() {
        return hasNotice;
    }

    /**
     * Starts at -1; this class only stores and returns it.
     */
    private int currentPosition = -1;

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int position) {
        this.currentPosition = position;
    }

    public void reportBannerExposure(Context context, String source, int position) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // banners is read when the task runs, not when it was queued.
                    if (ListUtils.isEmpty(banners)) {
                        return;
                    }
                    LogUtils.logInfo("GameMenuBannerManager", "real pos:" + position % banners.size());
                    // The pager reports a very large count, so modulo maps its position to a list
                    // index: position 9 with 4 banners reports banner 1.
                    GameMenuBannerBean bean = banners.get((position % banners.size()));
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("package", source);
                    if (bean != null) {
                        params.put("banner_id", String.valueOf(bean.getId()));
                    }
                    params.put("is_tab", String.valueOf(inTab));
                    // Failures here are caught and only logged.
                    GameReportHelper.reportSingle(context, "00215|068", params, false);
                } catch (Exception e) {
                    LogUtils.logError("GameMenuBannerManager", "reportBannerExposure report banner failed!", e);
                }
            }
        });
    }

    public void reportBannerClick(Context context, GameMenuBannerBean bean) {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.logInfo("GameMenuBannerManager", "click relateLink:" + bean.getRelateLink());
                    Map<String, String> params = new HashMap<String, String>();
                    // Clicks report the running game's id as package, while exposure uses the
                    // caller's source.
                    params.put("package", GameRuntime.getInstance().getAppId());
                    if (bean != null) {
                        params.put("banner_id", String.valueOf(bean.getId()));
                    }
                    params.put("is_tab", String.valueOf(inTab));
                    GameReportHelper.reportSingle(context, "00216|068", params, false);
                } catch (Exception e) {
                    LogUtils.logError("GameMenuBannerManager", "reportBannerClick report banner failed!", e);
                }
            }
        });
    }
}
