/*
 * Builds a category tree from JSON and passes it between components as a Parcelable. The JSON
 * constructor reads id, name and desc, then recurses into the children array, so a nested tree
 * becomes nested CategoryItem lists. writeToParcel and the Parcel constructor carry id, name, desc
 * and the child list in one fixed order, and the child list recurses through CREATOR. icon is set
 * only through setIcon and is not carried in the parcel.
 */
package com.vivo.ad.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.vivo.ic.webview.JsonParserUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryItem implements Parcelable {
    private String id;

    private String name;

    private String desc;

    private ArrayList<CategoryItem> children;

    private String icon;

    public CategoryItem() {
    }

    public CategoryItem(JSONObject jsonObject) {
        this.id = JsonParserUtil.getString("id", jsonObject);
        this.name = JsonParserUtil.getString("name", jsonObject);
        this.desc = JsonParserUtil.getString("desc", jsonObject);
        JSONArray jsonArray = JsonParserUtil.getJSONArray("children", jsonObject);
        // The list is created only for a non-empty array, so getChildren returns null when the key
        // is absent or the array is empty.
        if (jsonArray != null && jsonArray.length() > 0) {
            children = new ArrayList<CategoryItem>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject yields null for an element that is not an object, and that element
                // is skipped rather than failing the whole parse.
                JSONObject itemObject = jsonArray.optJSONObject(i);
                if (itemObject != null) {
                    // Each child is parsed by this same constructor, so the recursion goes as deep
                    // as the JSON nesting.
                    CategoryItem subCategory = new CategoryItem(itemObject);
                    children.add(subCategory);
                }
            }
        }
    }

    public ArrayList<CategoryItem> getChildren() {
        return children;
    }

    public String getDesc() {
        return desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.desc);
        // Each child is written through its own writeToParcel, flattening the whole subtree. A
        // null list is written as a marker, and createTypedArrayList reads that marker back as
        // null.
        dest.writeTypedList(this.children);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChildren(ArrayList<CategoryItem> children) {
        this.children = children;
    }

    /**
     * Reads must follow writeToParcel's order: id, name, desc, then children. The first three are
     * all strings, so swapping two reads would silently move values between fields.
     */
    protected CategoryItem(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.desc = in.readString();
        this.children = in.createTypedArrayList(CategoryItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryItem> CREATOR = new Creator<CategoryItem>() {
        @Override
        public CategoryItem createFromParcel(Parcel source) {
            return new CategoryItem(source);
        }

        @Override
        public CategoryItem[] newArray(int size) {
            return new CategoryItem[size];
        }
    };
}
