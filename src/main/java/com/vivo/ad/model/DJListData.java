/*
 * Parses one page of short-play list results from JSON and carries it between components as a
 * Parcelable. The outer object holds a total count, a has-more flag and a list of ShortplayItem
 * entries. Each entry is built from its own JSON object and parcels its nine fields in one fixed
 * order. Both the Parcel constructor and readFromParcel read back what writeToParcel writes, in
 * the same order, and they rebuild list elements through ShortplayItem.CREATOR.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.ic.jsonparser.JsonParserUtil;
import com.vivo.mobilead.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DJListData implements Parcelable {

    public int totalCount;

    public boolean hasMore;

    public List<ShortplayItem> dataList;

    public DJListData(JSONObject jsonObject) {
        try {
            totalCount = JsonParserUtil.getInt("totalCount", jsonObject, 0);
            hasMore = JsonParserUtil.getBoolean("hasMore", jsonObject);
            JSONArray shortPlayListJsonArray = JsonParserUtil.getJSONArray("dataList", jsonObject);
            // dataList is created only for a non-empty array. It stays null otherwise, which
            // readers and toString must handle.
            if (shortPlayListJsonArray != null && shortPlayListJsonArray.length() > 0) {
                dataList = new ArrayList<ShortplayItem>(shortPlayListJsonArray.length());
                for (int i = 0; i < shortPlayListJsonArray.length(); i++) {
                    // getJSONObject throws for an element that is not an object. The catch then
                    // stops parsing, keeping the items added so far.
                    JSONObject shortPlayListJsonObject = shortPlayListJsonArray.getJSONObject(i);
                    if (shortPlayListJsonObject != null) {
                        ShortplayItem shortplayItem = new ShortplayItem(shortPlayListJsonObject);
                        dataList.add(shortplayItem);
                    }
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so the constructor never throws. A page that failed partway
            // still comes back, holding the items parsed before the failure.
            Logger.printStackTrace(e);
        }
    }

    /**
     * Used by the framework to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<DJListData> CREATOR = new Creator<DJListData>() {
        @Override
        public DJListData createFromParcel(Parcel source) {return new DJListData(source);}

        @Override
        public DJListData[] newArray(int size) {return new DJListData[size];}
    };

    /**
     * Refills an existing instance instead of creating one. The parcel must be positioned where
     * writeToParcel's output begins, and the reads follow the same order as the Parcel
     * constructor.
     */
    public void readFromParcel(Parcel source) {
        totalCount = source.readInt();
        hasMore = source.readByte() != 0;
        dataList = source.createTypedArrayList(ShortplayItem.CREATOR);
    }

    @Override
    public String toString() {
        return "DJListModel{" +
                "totalCount=" + totalCount +
                ", hasMore=" + hasMore +
                ", dataList=" + dataList +
                '}';
    }

    /**
     * Reads must match writeToParcel: an int, a byte for the flag, then the typed list.
     */
    protected DJListData(Parcel in) {
        this.totalCount = in.readInt();
        this.hasMore = in.readByte() != 0;
        this.dataList = in.createTypedArrayList(ShortplayItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalCount);
        // The flag travels as one byte, 1 for true and 0 for false. The readers treat any nonzero
        // byte as true.
        dest.writeByte(this.hasMore ? (byte) 1 : (byte) 0);
        // Each item is written through ShortplayItem.writeToParcel. A null list is written as a
        // marker that createTypedArrayList reads back as null.
        dest.writeTypedList(this.dataList);
    }

    /**
     * One short-play entry. Its JSON constructor reads by key, while its two parcel readers and
     * writeToParcel depend on position and must list the fields identically.
     */
    public static class ShortplayItem implements Parcelable {
        public int categoryId;

        public String categoryName;

        public String coverImage;

        public long createTime;

        public String desc;

        public long shortplayId;

        public int status;

        public String title;

        public int total;

        /**
         * Every field is looked up by key, so the order of these lines does not matter. This is
         * unlike the parcel methods below.
         */
        public ShortplayItem(JSONObject jsonObject) {
            this.categoryId = JsonParserUtil.getInt("categoryId", jsonObject, 0);
            this.shortplayId = JsonParserUtil.getLong("shortplayId", jsonObject, 0L);
            this.status = JsonParserUtil.getInt("status", jsonObject, 0);
            this.total = JsonParserUtil.getInt("total", jsonObject, 0);
            this.categoryName = JsonParserUtil.getString("categoryName", jsonObject);
            this.coverImage = JsonParserUtil.getString("coverImage", jsonObject);
            this.desc = JsonParserUtil.getString("desc", jsonObject);
            this.title = JsonParserUtil.getString("title", jsonObject);
            this.createTime = JsonParserUtil.getLong("createTime", jsonObject, 0L);
        }

        /**
         * Refills this instance in the same order as writeToParcel, so it must start at the
         * position where that output begins.
         */
        public void readFromParcel(Parcel source) {
            categoryId = source.readInt();
            categoryName = source.readString();
            coverImage = source.readString();
            createTime = source.readLong();
            desc = source.readString();
            shortplayId = source.readLong();
            status = source.readInt();
            title = source.readString();
            total = source.readInt();
        }

        public static final Creator<ShortplayItem> CREATOR = new Creator<ShortplayItem>() {
            @Override
            public ShortplayItem createFromParcel(Parcel source) {return new ShortplayItem(source);}

            @Override
            public ShortplayItem[] newArray(int size) {return new ShortplayItem[size];}
        };

        @Override
        public String toString() {
            return "ShortplayList{" +
                    "categoryId=" + categoryId +
                    ", categoryName='" + categoryName + '\'' +
                    ", coverImage='" + coverImage + '\'' +
                    ", createTime=" + createTime +
                    ", desc='" + desc + '\'' +
                    ", shortplayId=" + shortplayId +
                    ", status=" + status +
                    ", title='" + title + '\'' +
                    ", total=" + total +
                    '}';
        }

        /**
         * The order must be int, String, String, long, String, long, int, String, int, exactly as
         * writeToParcel writes. A misplaced read of a different type shifts every later field out
         * of alignment.
         */
        protected ShortplayItem(Parcel in) {
            this.categoryId = in.readInt();
            this.categoryName = in.readString();
            this.coverImage = in.readString();
            this.createTime = in.readLong();
            this.desc = in.readString();
            this.shortplayId = in.readLong();
            this.status = in.readInt();
            this.title = in.readString();
            this.total = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.categoryId);
            dest.writeString(this.categoryName);
            dest.writeString(this.coverImage);
            dest.writeLong(this.createTime);
            dest.writeString(this.desc);
            dest.writeLong(this.shortplayId);
            dest.writeInt(this.status);
            dest.writeString(this.title);
            dest.writeInt(this.total);
        }

    }

}
