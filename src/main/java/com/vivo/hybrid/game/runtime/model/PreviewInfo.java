/*
 * Holds preview data for a game (id, name, icon, orientation, rpk URL, short description, version,
 * virtual package, sub-rpk size) so it can be passed between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel must handle the fields in the same order and with the
 * same types. toJson writes a smaller JSON form that omits the rpk URL, description and game flag.
 */
package com.vivo.hybrid.game.runtime.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏预览信息实体类
 */
public class PreviewInfo implements Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    private String mId;
    private String mName;
    private String mIconUrl;
    private String mDevOrientation;
    /**
     * Goes through the Parcel as an int, 1 for true and 0 for false, because this code writes it
     * with writeInt.
     */
    private boolean mIsGame = false;
    private String mRpkUrl;
    private String mSimpleDesc;
    private int mVersion;
    private String mVirtualPkg;
    private int mSubRpkSize;

    private static final String KEY_PACKAGE = "package";
    private static final String KEY_NAME = "name";
    private static final String KEY_ICON = "icon";
    private static final String KEY_DEVICE_ORIENTATION = "deviceOrientation";
    private static final String KEY_TYPE = "type";
    private static final String KEY_VIRTUAL_PKG = "virtualPkg";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String SUB_RPK_SIZE = "sub_rpk_size";
    private static final String TYPE_GAME = "game";

    public PreviewInfo() {

    }

    /**
     * Reads in exactly the order writeToParcel writes: six strings and ints interleaved as id,
     * name, icon, orientation, game flag, rpk URL, description, version, virtual package, sub
     * size. Swapping two reads would put the wrong value into a field, or fail where a string and
     * an int trade places. Any int other than 1 reads back as false for the game flag.
     */
    protected PreviewInfo(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mIconUrl = in.readString();
        mDevOrientation = in.readString();
        mIsGame = in.readInt() == 1;
        mRpkUrl = in.readString();
        mSimpleDesc = in.readString();
        mVersion = in.readInt();
        mVirtualPkg = in.readString();
        mSubRpkSize = in.readInt();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to allocate arrays of them.
     */
    public static final Creator<PreviewInfo> CREATOR = new Creator<PreviewInfo>() {
        @Override
        public PreviewInfo createFromParcel(Parcel in) {
            return new PreviewInfo(in);
        }

        @Override
        public PreviewInfo[] newArray(int size) {
            return new PreviewInfo[size];
        }
    };

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getDevOrientation() {
        return mDevOrientation;
    }

    public void setDevOrientation(String devOrientation) {
        this.mDevOrientation = devOrientation;
    }

    public boolean isGame() {
        return mIsGame;
    }

    public void setIsGame(boolean isGame) {
        this.mIsGame = isGame;
    }

    public String getRpkUrl() {
        return mRpkUrl;
    }

    public void setRpkUrl(String rpkUrl) {
        this.mRpkUrl = rpkUrl;
    }

    public String getSimpleDesc() {
        return mSimpleDesc;
    }

    public void setSimpleDesc(String simpleDesc) {
        mSimpleDesc = simpleDesc;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int version) {
        mVersion = version;
    }

    public String getVirtualPkg() {
        return mVirtualPkg;
    }

    public void setVirtualPkg(String virtualPkg) {
        mVirtualPkg = virtualPkg;
    }

    public int getSubRpkSize() {
        return mSubRpkSize;
    }

    public void setSubRpkSize(int subRpkSize) {
        mSubRpkSize = subRpkSize;
    }

    @Override
    public String toString() {
        return "PreviewInfo{"
                + "mId='"
                + mId
                + '\''
                + ", mName='"
                + mName
                + '\''
                + ", mIconUrl='"
                + mIconUrl
                + '\''
                + ", mDevOrientation='"
                + mDevOrientation
                + '\''
                + ", mIsGame="
                + mIsGame
                + ", mRpkUrl='"
                + mRpkUrl
                + '\''
                + ", mSimpleDesc='"
                + mSimpleDesc
                + '\''
                + ", mVersion="
                + mVersion
                + ", mVirtualPkg='"
                + mVirtualPkg
                + '\''
                + ", mSubRpkSize="
                + mSubRpkSize
                + '}';
    }

    /**
     * mId is stored under the key "package", and type is always "game" whatever mIsGame holds. The
     * rpk URL and description are not written. Null strings are dropped as keys. The result is the
     * JSON text, not the object.
     */
    public String toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_PACKAGE, mId);
        jsonObject.put(KEY_NAME, mName);
        jsonObject.put(KEY_ICON, mIconUrl);
        jsonObject.put(KEY_DEVICE_ORIENTATION, mDevOrientation);
        jsonObject.put(KEY_TYPE, TYPE_GAME);
        jsonObject.put(KEY_VERSION_CODE, mVersion);
        jsonObject.put(KEY_VIRTUAL_PKG, mVirtualPkg);
        jsonObject.put(SUB_RPK_SIZE, mSubRpkSize);
        return jsonObject.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mIconUrl);
        dest.writeString(mDevOrientation);
        dest.writeInt(mIsGame ? 1 : 0);
        dest.writeString(mRpkUrl);
        dest.writeString(mSimpleDesc);
        dest.writeInt(mVersion);
        dest.writeString(mVirtualPkg);
        dest.writeInt(mSubRpkSize);
    }
}
