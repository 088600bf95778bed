/*
 * Serializable data holder for one real-name status record: the authentication, nppaStatus and
 * type codes, the source package, the masked name, the client and biz IDs, a clean flag and a
 * description. It has only getters and setters, with no checks or derived values.
 */
package com.vivo.hybrid.game.runtime.realname;

import com.vivo.hybrid.game.runtime.model.BaseEntity;

import java.io.Serializable;

/**
 * Every int field reads 0 and every String reads null until set, so callers cannot tell a missing
 * value from a real 0.
 */
public class RealNameStatus extends BaseEntity implements Serializable {
    private int authenticationStatus;
    private int nppaStatus;
    private int realNameType;
    private String fromPkg;
    private String maskedRealName;
    private String clientId;
    private String bizId;
    /**
     * Kept as an int, not a boolean; its values are not interpreted here.
     */
    private int forceClean;
    private String realNameDesc;

    public int getAuthenticationStatus() {
        return authenticationStatus;
    }

    public void setAuthenticationStatus(int authenticationStatus) {
        this.authenticationStatus = authenticationStatus;
    }

    public int getNppaStatus() {
        return nppaStatus;
    }

    public void setNppaStatus(int nppaStatus) {
        this.nppaStatus = nppaStatus;
    }

    public int getRealNameType() {
        return realNameType;
    }

    public void setRealNameType(int realNameType) {
        this.realNameType = realNameType;
    }

    public String getFromPkg() {
        return fromPkg;
    }

    public void setFromPkg(String fromPkg) {
        this.fromPkg = fromPkg;
    }

    public String getMaskedRealName() {
        return maskedRealName;
    }

    public void setMaskedRealName(String maskedRealName) {
        this.maskedRealName = maskedRealName;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public int getForceClean() {
        return forceClean;
    }

    public void setForceClean(int forceClean) {
        this.forceClean = forceClean;
    }

    public String getRealNameDesc() {
        return realNameDesc;
    }

    public void setRealNameDesc(String realNameDesc) {
        this.realNameDesc = realNameDesc;
    }
}
