/*
 * Serializable bean that describes an app for display: its name, developer, description,
 * privacy-policy link, permission list, size and version name. Each field has a plain getter and
 * setter with no validation, and any field that was never set stays null or 0.
 */
package com.vivo.ad.fiveelement;

import com.vivo.ad.model.Permission;

import java.io.Serializable;
import java.util.List;

/**
 * Description : App元素
 * PackageName : com.vivo.ad.fiveelement
 */

public class AppElement implements Serializable{

    private String name; // 应用名称
    private String developer; // 应用开发者
    private String description; // 应用信息描述
    private String privacyPolicyUrl; // 隐私政策链接
    /**
     * Serializing this object also needs the concrete list and every Permission in it to be
     * serializable.
     */
    private List<Permission> permissionList; // 权限列表
    /**
     * Stays 0 until setSize is called.
     */
    private long size; // 软件大小
    private String versionName; // 软件版本名

    public String getDescription() {
        return description;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getName() {
        return name;
    }

    public List<Permission> getPermissionList() {
        return permissionList;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public long getSize() {
        return size;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getPermissionList.
     */
    public void setPermissionList(List<Permission> permissionList) {
        this.permissionList = permissionList;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
