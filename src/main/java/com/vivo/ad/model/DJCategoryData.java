/*
 * Parses a category node and its nested children from JSON into public fields. It recurses once
 * for each element of the children array, so the object tree mirrors the JSON nesting.
 */
package com.vivo.ad.model;

import com.vivo.ic.jsonparser.JsonParserUtil;
import com.vivo.mobilead.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DJCategoryData {

    public int id;

    public int level;

    public String name;

    public int sourceChannel;

    public List<DJCategoryData> children;

    public DJCategoryData(JSONObject jsonObject) {
        // A null object leaves every field at its default value, 0 or null.
        if (jsonObject != null) {
            try {
                id = JsonParserUtil.getInt("id", jsonObject);
                level = JsonParserUtil.getInt("level", jsonObject);
                name = JsonParserUtil.getString("name", jsonObject);
                sourceChannel = JsonParserUtil.getInt("sourceChannel", jsonObject);
                JSONArray childrenArray = JsonParserUtil.getJSONArray("children", jsonObject);
                if (childrenArray != null) {
                    // children stays null when getJSONArray returns null. An empty array instead
                    // yields an empty list.
                    children = new ArrayList<>(childrenArray.length());
                    for (int i = 0; i < childrenArray.length(); i++) {
                        // getJSONObject throws for an element that is not an object. The catch
                        // below then ends the loop, keeping only the children parsed before that
                        // element.
                        DJCategoryData child = new DJCategoryData(childrenArray.getJSONObject(i));
                        children.add(child);
                    }
                }
            } catch (Exception e) {
                // Failures are only logged. The object can be left half filled: fields read before
                // the failing key keep their values, and later fields stay at their defaults.
                Logger.printStackTrace(e);
            }
        }
    }

}
