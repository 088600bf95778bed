/*
 * Answer to the bind request sent by RealNameBizHelper, with two derived checks on its int codes.
 */
package com.vivo.hybrid.game.runtime.realname;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

/**
 * 实名验证返回 结果实体类
 */
public class RealNameResult extends BaseEntity {

    private int authenticationStatus;
    private int accountType;
    private String welfareDec;
    private int welfareStatus;  // 0是默认值，表示无福利，1表示有福利

    public int getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(int authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    /**
     * Only status 1 counts as success; 0, the unset default, means failure.
     */
    public boolean isAuthSuccess(){
        return this.authenticationStatus == 1;
    }

    /**
     * Uses the same adult code 0 as RealNameInfo, so an unset type reads as adult.
     */
    public boolean isAdult(){
        return this.accountType == 0;
    }

    public String getWelfareDec() {
        return welfareDec;
    }

    public void setWelfareDec(String welfareDec) {
        this.welfareDec = welfareDec;
    }

    public int getWelfareStatus() {
        return welfareStatus;
    }

    public void setWelfareStatus(int welfareStatus) {
        this.welfareStatus = welfareStatus;
    }
}
