/*
 * Serializable holder for one user's real-name state, play-time limits and prompt texts, the login
 * and popup switches, and the data used to bind an existing verification. Only accountType carries
 * logic: the is* methods sort it into adult, child, not real-named or unknown. supportBindAccount
 * decides whether binding is offered from the masked name, the masked ID card and the remaining
 * count.
 */
package com.vivo.hybrid.game.runtime.realname;

import android.text.TextUtils;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

import java.io.Serializable;

public class RealNameInfo extends BaseEntity implements Serializable {
    /**
     * Fixed, so that serialized copies keep deserializing after compatible field changes; changing
     * it makes existing serialized data unreadable.
     */
    private static final long serialVersionUID = -3201637770422461689L;

    /**
     * Codes for accountType: 0 adult, 1 child, 2 not real-named; any other number counts as
     * unknown.
     */
    private static final int TYPE_ADULT = 0;
    private static final int TYPE_CHILD = 1;
    private static final int TYPE_UN_REALNAME = 2;
    /**
     * Defaults to 0, so an instance whose type was never set reports isAdult true.
     */
    private int accountType;
    private int gameType;
    private boolean reportAdult;
    private String uuid;
    private String serverTime; // 服务器时间
    private int timeAvailable; // 剩余时间
    private String enterPrompt; // 进入游戏时间提示；
    private String timeUpPrompt; // 游戏剩余时间退出提示；
    private String quitWarnPrompt; // 游戏时间到，警告游戏退出提示
    private boolean forceAccountRealName = false;

    private boolean loginSwitch; // 登录弱提示总开关
    private boolean weakPopupSwitch; // 悬浮框弱提示总开关

    private String verifyMaskedRealName; // 屏蔽的真实名称
    /**
     * supportBindAccount requires this to be above 0; zero or negative counts disable binding.
     */
    private int realNameNum; // 可以实名的次数
    private String maskedIdCard; // 屏蔽的身份证
    private String bizId;

    private boolean newUser = false; //是否是新用户

    public RealNameInfo() {
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setReportAdult(boolean reportAdult) {
        this.reportAdult = reportAdult;
    }

    public boolean isReportAdult() {
        return reportAdult;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public int getTimeAvailable() {
        return timeAvailable;
    }

    public void setTimeAvailable(int timeAvailable) {
        this.timeAvailable = timeAvailable;
    }

    public String getEnterPrompt() {
        return enterPrompt;
    }

    public void setEnterPrompt(String enterPrompt) {
        this.enterPrompt = enterPrompt;
    }

    public String getTimeUpPrompt() {
        return timeUpPrompt;
    }

    public void setTimeUpPrompt(String timeUpPrompt) {
        this.timeUpPrompt = timeUpPrompt;
    }

    public String getQuitWarnPrompt() {
        return quitWarnPrompt;
    }

    public void setQuitWarnPrompt(String quitWarnPrompt) {
        this.quitWarnPrompt = quitWarnPrompt;
    }

    public boolean isAdult() {
        return accountType == TYPE_ADULT;
    }

    public boolean isChild() {
        return accountType == TYPE_CHILD;
    }

    public boolean isTourists() {
        return accountType == TYPE_UN_REALNAME;
    }

    /**
     * True only for values outside 0, 1 and 2, e.g. -1 or 3.
     */
    public boolean isUnknown() {
        return !isAdult() && !isChild() && !isTourists();
    }

    public boolean isLoginSwitch() {
        return loginSwitch;
    }

    public void setLoginSwitch(boolean loginSwitch) {
        this.loginSwitch = loginSwitch;
    }

    public boolean isWeakPopupSwitch() {
        return weakPopupSwitch;
    }

    public void setWeakPopupSwitch(boolean weakPopupSwitch) {
        this.weakPopupSwitch = weakPopupSwitch;
    }

    public String getVerifyMaskedRealName() {
        return verifyMaskedRealName;
    }

    public void setVerifyMaskedRealName(String verifyMaskedRealName) {
        this.verifyMaskedRealName = verifyMaskedRealName;
    }

    public int getRealNameNum() {
        return realNameNum;
    }

    public void setRealNameNum(int realNameNum) {
        this.realNameNum = realNameNum;
    }

    public String getMaskedIdCard() {
        return maskedIdCard;
    }

    public void setMaskedIdCard(String maskedIdCard) {
        this.maskedIdCard = maskedIdCard;
    }

    /**
     * Requires a non-empty masked name, a non-empty masked ID card and realNameNum above 0; e.g. a
     * count of 0 returns false even when both strings are present.
     */
    public boolean supportBindAccount() {
        return !TextUtils.isEmpty(verifyMaskedRealName) && !TextUtils.isEmpty(maskedIdCard) && realNameNum > 0;
    }

    public boolean isForceAccountRealName() {
        return forceAccountRealName;
    }

    public void setForceAccountRealName(boolean forceAccountRealName) {
        this.forceAccountRealName = forceAccountRealName;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }
}
