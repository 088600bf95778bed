/*
 * Keeps the signed-in account's openid, tokens, user name and profile. It combines live values
 * from the BBKAccountManager SDK with copies kept in the user-info MMKV store. The singleton
 * starts a background pass of four syncs that compare the stored values with the SDK values and
 * clear stale data when they differ. Most getters read a field, fall back to MMKV when it is
 * empty, and return "" instead of null. Tokens saved through saveCredentials (the *_p keys) win
 * over SDK tokens until a sync sees that SDK value change.
 */
package com.vivo.hybrid.game.jsruntime;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evmerel.account.base.AccountSDKRspCode;
import com.evmerel.account.base.BBKAccountManager;
import com.evmerel.account.base.OnAccountsChangeListener;
import com.evmerel.account.base.OnNickNameRealTimeListener;
import com.tencent.mmkv.MMKV;
import com.vivo.hybrid.common.util.HybridUtils;
import com.vivo.hybrid.game.feature.account.UserInfoBean;
import com.vivo.hybrid.game.feature.ad.adcard.GameAdCardManager;
import com.vivo.hybrid.game.runtime.brivirel.tm.ExecutorThread;
import com.vivo.hybrid.game.utils.MMKVUtils;
import com.vivo.logging.LogUtils;

public class GameAccountManager2 {
    /**
     * volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile GameAccountManager2 instance;
    /**
     * -1 marks not yet loaded; getGender keeps re-reading MMKV while the field stays -1.
     */
    private int gender = -1;
    private long gameTokenTime;
    private String nickName;
    private String biggerAvatar;
    private String smallAvatar;
    private String skPref;
    private String openId;
    private String vivoTokenPref;
    private String gameToken;
    private String vivoToken;
    private String userName;
    private String sk;
    private BBKAccountManager accountManager;
    private Context context;

    /**
     * Only the first caller's context is used, and its application context is kept so the
     * singleton does not hold an Activity.
     */
    public static GameAccountManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (GameAccountManager2.class) {
                if (instance == null) {
                    instance = new GameAccountManager2(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private GameAccountManager2(Context context) {
        // If the SDK lookup throws, accountManager and context both stay null. Methods that check
        // accountManager then do nothing or return false, and refreshNickAvatar returns early.
        try {
            accountManager = BBKAccountManager.getInstance(context);
            this.context = context;
            // The syncs run in this order on the executor thread, so getters called right after
            // construction can still see the previously stored values.
            ExecutorThread.execute(new Runnable() {
                @Override
                public void run() {
                    syncOpenid();
                    syncVivoToken();
                    syncUserName();
                    syncSk();
                }
            });
        } catch (Exception e) {
            LogUtils.logWtf("GameRuntimeAccount", "BBKAccountManager getInstance failed.");
        }
    }

    /**
     * Reads MMKV only while the field is empty; once it is filled, the field is returned without
     * re-reading.
     */
    public String getGameToken() {
        if (TextUtils.isEmpty(gameToken)) {
            gameToken = MMKVUtils.getUserInfoMMKV().decodeString("gameToken", "");
        }
        return !TextUtils.isEmpty(gameToken) ? gameToken : "";
    }

    /**
     * Not cached: each call reads MMKV, so just after setGameToken it may return the old time
     * until the background write has run.
     */
    public Long getGameTokenTime() {
        gameTokenTime = MMKVUtils.getUserInfoMMKV().decodeLong("gameTokenTime", 0L);
        return gameTokenTime;
    }

    /**
     * Returns "" before touching the SDK when privacy consent is missing; otherwise the live SDK
     * openid wins and the stored one is only a fallback.
     */
    public String getOpenid2() {
        if (!HybridUtils.isPrivacyAgreedCompat(context)) {
            return "";
        }

        openId = BBKAccountManager.getInstance().getOpenid();
        if (TextUtils.isEmpty(openId)) {
            openId = MMKVUtils.getUserInfoMMKV().decodeString("openId", "");
        }
        return !TextUtils.isEmpty(openId) ? openId : "";
    }

    /**
     * Asks the SDK singleton first and the held accountManager only if that is empty. Example:
     * stored "p1" and SDK "t1" give "p1"; with nothing stored the result is "t1"; if both are
     * empty it is "".
     */
    public String getVivoToken() {
        vivoToken = BBKAccountManager.getInstance().getvivoToken();
        if (TextUtils.isEmpty(vivoToken) && accountManager != null) {
            vivoToken = accountManager.getvivoToken();
        }

        // the stored vivoToken_p takes precedence over the account SDK value
        if (TextUtils.isEmpty(vivoTokenPref)) {
            vivoTokenPref = MMKVUtils.getUserInfoMMKV().decodeString("vivoToken_p", "");
        }
        return !TextUtils.isEmpty(vivoTokenPref) ? vivoTokenPref : (!TextUtils.isEmpty(vivoToken) ? vivoToken : "");
    }

    /**
     * Unlike getVivoToken, skips the SDK singleton and asks the held accountManager only when no
     * vivoToken_p is stored, or returns "" when accountManager is null.
     */
    public String getCachedVivoToken() {
        if (TextUtils.isEmpty(vivoTokenPref)) {
            vivoTokenPref = MMKVUtils.getUserInfoMMKV().decodeString("vivoToken_p", "");
        }
        return !TextUtils.isEmpty(vivoTokenPref) ? vivoTokenPref : (accountManager != null ? accountManager.getvivoToken() : "");
    }

    public String getUserName2() {
        userName = BBKAccountManager.getInstance().getUserName();
        if (TextUtils.isEmpty(userName)) {
            userName = MMKVUtils.getUserInfoMMKV().decodeString("userName", "");
        }
        return !TextUtils.isEmpty(userName) ? userName : "";
    }

    /**
     * Refreshes both values, but a stored sk_p is returned ahead of the SDK sk; only syncSk or an
     * openid change clears it.
     */
    public String getSk2() {
        sk = BBKAccountManager.getInstance().getSk();
        if (TextUtils.isEmpty(sk)) {
            sk = MMKVUtils.getUserInfoMMKV().decodeString("sk", "");
        }

        if (TextUtils.isEmpty(skPref)) {
            skPref = MMKVUtils.getUserInfoMMKV().decodeString("sk_p", "");
        }

        return !TextUtils.isEmpty(skPref) ?
                skPref : (!TextUtils.isEmpty(sk) ? sk : "");
    }

    /**
     * The refresh is asynchronous, so this call returns the value held before it; a fetched
     * nickname appears on a later call.
     */
    public String getNickName() {
        refreshNickAvatar();
        if (TextUtils.isEmpty(nickName)) {
            nickName = MMKVUtils.getUserInfoMMKV().decodeString("nickName", "");
        }
        return !TextUtils.isEmpty(nickName) ? nickName : "";
    }

    public String getSmallAvatar() {
        if (TextUtils.isEmpty(smallAvatar)) {
            smallAvatar = MMKVUtils.getUserInfoMMKV().decodeString("smallAvatar", "");
        }
        return !TextUtils.isEmpty(smallAvatar) ? smallAvatar : "";
    }

    public String getBiggerAvatar() {
        if (TextUtils.isEmpty(biggerAvatar)) {
            biggerAvatar = MMKVUtils.getUserInfoMMKV().decodeString("biggerAvatar", "");
        }
        return !TextUtils.isEmpty(biggerAvatar) ? biggerAvatar : "";
    }

    /**
     * On the executor thread, copies each non-empty nickname or avatar from the SDK bundle into
     * its field. Empty or missing values keep the old field, and nothing is written to MMKV.
     */
    public void refreshNickAvatar() {
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (context == null) {
                        return;
                    }
                    BBKAccountManager.getInstance().getNickNameRealTime(new OnNickNameRealTimeListener() {
                        @Override
                        public void onNickNameRealTime(AccountSDKRspCode accountSDKRspCode, Bundle bundle) {
                            try {
                                LogUtils.logInfo("GameRuntimeAccount", "updateAvatarSync...");
                                if (bundle != null && !TextUtils.isEmpty(bundle.getString("nickName"))) {
                                    nickName = bundle.getString("nickName");
                                }
                                if (bundle != null && !TextUtils.isEmpty(bundle.getString("smallAvatar"))) {
                                    smallAvatar = bundle.getString("smallAvatar");
                                }
                                if (bundle != null && !TextUtils.isEmpty(bundle.getString("biggerAvatar"))) {
                                    biggerAvatar = bundle.getString("biggerAvatar");
                                }
                            } catch (Exception e) {
                                LogUtils.logError("GameRuntimeAccount", "updateNickAvatarSync failed", e);
                            }
                        }
                    }, context);
                } catch (Exception e) {
                    LogUtils.logError("GameRuntimeAccount", "updateNickAvatarSync failed", e);
                }
            }
        });
    }

    /**
     * Example: stored 2 gives 2; stored 5 gives 0; nothing stored leaves the field at -1, so the
     * next call reads MMKV again.
     */
    public int getGender() {
        if (gender == -1) {
            gender = MMKVUtils.getUserInfoMMKV().decodeInt("gender", -1);
        }

        return gender == 1 || gender == 2 ? gender : 0;
    }

    /**
     * When the SDK openid differs from the stored one (for example "A" stored and "B" or ""
     * current), this clears the stored profile, both *_p tokens and the game token; equal values
     * are simply stored again.
     */
    public void syncOpenid() {
        if (accountManager == null) {
            return;
        }
        String storeOpenid = MMKVUtils.getUserInfoMMKV().decodeString("openId", "");
        String curOpenid = accountManager.getOpenid();
        if (!TextUtils.equals(storeOpenid, curOpenid)) {
            updateUserInfo(null, true);
            saveCredentials(curOpenid, "", "");
            gameToken = "";
            MMKVUtils.getUserInfoMMKV().encode("gameToken", "");
            LogUtils.logInfo("GameRuntimeAccount", "saveOpenid: " + storeOpenid + " currentOpenid:" + curOpenid);

            //openid有变化后刷新卡片广告
            Activity activity = GameRuntime.getInstance().getActivity();
            if (!TextUtils.isEmpty(curOpenid) && activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                GameAdCardManager.getInstance().refreshAccountLastDevice(false, curOpenid, getVivoToken());
            }
        }
        openId = curOpenid;
        MMKVUtils.getUserInfoMMKV().encode("openId", openId);
    }

    /**
     * A changed SDK token clears vivoToken_p, which would otherwise keep overriding the new token
     * in getVivoToken.
     */
    public void syncVivoToken() {
        if (accountManager == null) {
            return;
        }
        String storeVivoToken = MMKVUtils.getUserInfoMMKV().decodeString("vivoToken", "");
        String curVivoToken = accountManager.getvivoToken();
        if (!TextUtils.equals(storeVivoToken, curVivoToken)) {
            vivoTokenPref = "";
            MMKVUtils.getUserInfoMMKV().encode("vivoToken_p", "");
        }
        vivoToken = curVivoToken;
        MMKVUtils.getUserInfoMMKV().encode("vivoToken", vivoToken);
    }

    /**
     * Overwrites the stored userName with the SDK value without comparing them.
     */
    public void syncUserName() {
        if (accountManager == null) {
            return;
        }
        userName = accountManager.getUserName();
        MMKVUtils.getUserInfoMMKV().encode("userName", userName);
    }

    /**
     * Same pattern as syncVivoToken: a changed sk clears sk_p, so getSk2 falls back to the new sk.
     */
    public void syncSk() {
        if (accountManager == null) {
            return;
        }
        String storeSk = MMKVUtils.getUserInfoMMKV().decodeString("sk", "");
        String curSk = accountManager.getSk();
        if (!TextUtils.equals(storeSk, curSk)) {
            skPref = "";
            MMKVUtils.getUserInfoMMKV().encode("sk_p", "");
        }
        sk = curSk;
        MMKVUtils.getUserInfoMMKV().encode("sk", sk);
    }

    /**
     * token and vToken become the preferred sk_p and vivoToken_p; openId is only held in memory
     * here.
     */
    public void saveCredentials(String openId, String token, String vToken) {
        this.openId = openId;
        this.skPref = token;
        this.vivoTokenPref = vToken;
        MMKVUtils.getUserInfoMMKV().encode("sk_p", skPref);
        MMKVUtils.getUserInfoMMKV().encode("vivoToken_p", vivoTokenPref);
    }

    /**
     * Sign-out clears the profile in both MMKV and memory and resets gender to -1. Otherwise the
     * bean is written to MMKV only, leaving the fields unchanged, and a null bean writes nothing.
     */
    public void updateUserInfo(UserInfoBean userInfoBean, boolean isLoginOut) {
        MMKV mmkv = MMKVUtils.getUserInfoMMKV();
        if (isLoginOut) {
            mmkv.encode("nickName", "");
            mmkv.encode("biggerAvatar", "");
            mmkv.encode("smallAvatar", "");
            mmkv.encode("gender", -1);
            nickName = "";
            biggerAvatar = "";
            smallAvatar = "";
            gender = -1;
        } else {
            if (userInfoBean == null) {
                return;
            }

            // nickName and gender are written even when empty, but an empty avatar keeps the one
            // already stored.
            mmkv.encode("nickName", userInfoBean.getNickName());
            if (!TextUtils.isEmpty(userInfoBean.getBiggerAvatar())) {
                mmkv.encode("biggerAvatar", userInfoBean.getBiggerAvatar());
            }

            if (!TextUtils.isEmpty(userInfoBean.getSmallAvatar())) {
                mmkv.encode("smallAvatar", userInfoBean.getSmallAvatar());
            }

            mmkv.encode("gender", userInfoBean.getGender());
        }
    }

    /**
     * The field is set at once so getGameToken sees it immediately; the MMKV write and timestamp
     * happen later on the executor thread.
     */
    public void setGameToken(final String gameToken) {
        this.gameToken = gameToken;
        ExecutorThread.execute(new Runnable() {
            @Override
            public void run() {
                MMKVUtils.getUserInfoMMKV().encode("gameToken", gameToken);
                MMKVUtils.getUserInfoMMKV().encode("gameTokenTime", System.currentTimeMillis());
            }
        });
    }

    /**
     * These SDK pass-throughs do nothing, or report not logged in, when accountManager is null.
     */
    public void unregisterAccountsListener(OnAccountsChangeListener listener) {
        if (accountManager == null) {
            return;
        }
        accountManager.unRegistOnAccountsChangeListeners(listener);
    }

    public void registerAccountsListener(OnAccountsChangeListener listener) {
        if (accountManager == null) {
            return;
        }
        accountManager.registeOnAccountsChangeListeners(listener);
    }

    public boolean isLogin() {
        if (accountManager == null) {
            return false;
        }
        return accountManager.isLogin();
    }

    public void login(String apiPushTitle, String gamePackage, String clientIdSrc, Activity activity) {
        if (accountManager == null) {
            return;
        }
        accountManager.accountLogin(apiPushTitle, gamePackage, clientIdSrc, activity);
    }

    public void verifyPassword(String gamePackage, Activity activity) {
        if (accountManager == null) {
            return;
        }
        accountManager.verifyPasswordInfo(1, gamePackage, activity, "");
    }

    public void findPassword(int source, boolean needRegist, Activity activity) {
        if (accountManager == null) {
            return;
        }
        accountManager.accountFindPwd(source, needRegist, activity);
    }
}
