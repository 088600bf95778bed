package com.vivo.hybrid.game.feature.account;

/**
 * The player's profile as the account server returns it (parsed by fastjson from the userInfo
 * answer) or as cached locally: nick name, gender, open id and the two avatar sizes.
 */
public class UserInfoBean {
    private String nickName;
    private int gender;
    private String openId;
    private String smallAvatar;
    private String biggerAvatar;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getSmallAvatar() {
        return smallAvatar;
    }

    public void setSmallAvatar(String smallAvatar) {
        this.smallAvatar = smallAvatar;
    }

    public String getBiggerAvatar() {
        return biggerAvatar;
    }

    public void setBiggerAvatar(String biggerAvatar) {
        this.biggerAvatar = biggerAvatar;
    }
}
