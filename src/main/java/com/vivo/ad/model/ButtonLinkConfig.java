/*
 * Carries the link strings behind an ad button, split into installed and uninstalled download
 * cases, their deep links, a web link and the appointment cases. An instance is built either from
 * a JSON object, reading one string per key, or from a Parcel. writeToParcel and the Parcel
 * constructor must keep the same seven-field order, because Parcel values are read back by
 * position. CREATOR lets Android rebuild instances when they cross a Parcel boundary.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.ic.jsonparser.JsonParserUtil;

import org.json.JSONObject;

public class ButtonLinkConfig implements Parcelable
{
    /**
     * 已安装应用下载
     */
    private String dldInstalled;
    /**
     * 已安装应用下载深度链接
     */
    private String dldInstalledDp;
    /**
     * 未安装应用下载
     */
    private String dldUninstalled;
    /**
     * 未安装应用下载深度链接
     */
    private String dldUninstalledDp;
    /**
     * web链接
     */
    private String web;
    /**
     * 应用预约已安装链接
     */
    private String appointInstalled;
    /**
     * 应用预约未安装链接
     */
    private String appointUninstalled;

    /**
     * Each field is read by a key that matches its own name, and the json argument is handed to
     * JsonParserUtil as is, with no null check here.
     */
    public ButtonLinkConfig(JSONObject json)
    {
        this.dldInstalled = JsonParserUtil.getString("dldInstalled", json);
        this.dldInstalledDp = JsonParserUtil.getString("dldInstalledDp", json);
        this.dldUninstalled = JsonParserUtil.getString("dldUninstalled", json);
        this.dldUninstalledDp = JsonParserUtil.getString("dldUninstalledDp", json);
        this.web = JsonParserUtil.getString("web", json);
        this.appointInstalled = JsonParserUtil.getString("appointInstalled", json);
        this.appointUninstalled = JsonParserUtil.getString("appointUninstalled", json);
    }

    public String getAppointInstalled() {
        return appointInstalled;
    }

    public String getAppointUninstalled() {
        return appointUninstalled;
    }

    public String getDldInstalled() {
        return dldInstalled;
    }

    public String getDldInstalledDp() {
        return dldInstalledDp;
    }

    public String getDldUninstalled() {
        return dldUninstalled;
    }

    public String getDldUninstalledDp() {
        return dldUninstalledDp;
    }

    public String getWeb() {
        return web;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is dldInstalled, dldInstalledDp, dldUninstalled, dldUninstalledDp, web,
     * appointInstalled, appointUninstalled, so a new field must be added at the same position in
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.dldInstalled);
        dest.writeString(this.dldInstalledDp);
        dest.writeString(this.dldUninstalled);
        dest.writeString(this.dldUninstalledDp);
        dest.writeString(this.web);
        dest.writeString(this.appointInstalled);
        dest.writeString(this.appointUninstalled);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, and a mismatch would shift
     * every later string into the wrong field.
     */
    protected ButtonLinkConfig(Parcel in) {
        this.dldInstalled = in.readString();
        this.dldInstalledDp = in.readString();
        this.dldUninstalled = in.readString();
        this.dldUninstalledDp = in.readString();
        this.web = in.readString();
        this.appointInstalled = in.readString();
        this.appointUninstalled = in.readString();
    }

    public static final Creator<ButtonLinkConfig> CREATOR = new Creator<ButtonLinkConfig>() {
        @Override
        public ButtonLinkConfig createFromParcel(Parcel source) {
            return new ButtonLinkConfig(source);
        }

        @Override
        public ButtonLinkConfig[] newArray(int size) {
            return new ButtonLinkConfig[size];
        }
    };
}
