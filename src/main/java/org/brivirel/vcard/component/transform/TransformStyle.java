/*
 * Holds one view transform (rotation on three axes, scale and translation on two) and applies it
 * to an Android View. parse first turns the input into a JSONObject from either a JSON string or
 * text like "rotate(45deg) scaleX(2)". It then fills each field that yields a usable value. Fields
 * not given keep identity values: rotation and translation 0, scale 1. apply copies the absolute
 * values to the view through the apply* helpers, each of which does nothing for a null style or
 * view.
 */
package org.brivirel.vcard.component.transform;

import android.text.TextUtils;
import android.view.View;

import org.brivirel.vcard.component.constants.Attributes;
import org.brivirel.vcard.runtime.HapEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class TransformStyle {
    private float rotation = 0f;
    private float rotationX = 0f;
    private float rotationY = 0f;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float translationX = 0f;
    private float translationY = 0f;
    /**
     * NaN means no percent translation was given; parse stores a fraction here, so "50%" becomes
     * 0.5.
     */
    private float translationXPercent = Float.NaN;
    private float translationYPercent = Float.NaN;

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotationX() {
        return rotationX;
    }

    public void setRotationX(float rotationX) {
        this.rotationX = rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public void setRotationY(float rotationY) {
        this.rotationY = rotationY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getTranslationX() {
        return translationX;
    }

    public void setTranslationX(float translationX) {
        this.translationX = translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public float getTranslationXPercent() {
        return translationXPercent;
    }

    public void setTranslationXPercent(float translationXPercent) {
        this.translationXPercent = translationXPercent;
    }

    public float getTranslationYPercent() {
        return translationYPercent;
    }

    public void setTranslationYPercent(float translationYPercent) {
        this.translationYPercent = translationYPercent;
    }

    public static TransformStyle parse(HapEngine hapEngine, Object transformInfo) {
        JSONObject transformJsonObj = toJsonObject(transformInfo);
        // Null comes back for null or empty input, or when the text is neither function syntax nor
        // valid JSON.
        if (transformJsonObj == null) {
            return null;
        }

        // A fresh instance starts at identity values, so each field below is set only when its key
        // yields a value.
        TransformStyle transformStyle = new TransformStyle();

        // optString gives "" for a missing key; a NaN from AngleParser leaves the default 0, so an
        // absent rotate keeps the view unrotated.
        double rotation = AngleParser.parse(transformJsonObj.optString("rotate"));
        if (!Double.isNaN(rotation)) {
            transformStyle.setRotation((float) rotation);
        }

        double rotationX = AngleParser.parse(transformJsonObj.optString("rotateX"));
        if (!Double.isNaN(rotationX)) {
            transformStyle.setRotationX((float) rotationX);
        }

        double rotationY = AngleParser.parse(transformJsonObj.optString("rotateY"));
        if (!Double.isNaN(rotationY)) {
            transformStyle.setRotationY((float) rotationY);
        }

        // Scale uses the general float parser, so "2" gives 2 while a "px" value would be
        // width-converted; missing or unparsable text keeps scale 1.
        float scaleX = Attributes.getFloat(hapEngine, transformJsonObj.optString("scaleX"),
                Float.NaN);
        if (!Float.isNaN(scaleX)) {
            transformStyle.setScaleX(scaleX);
        }

        float scaleY = Attributes.getFloat(hapEngine, transformJsonObj.optString("scaleY"),
                Float.NaN);
        if (!Float.isNaN(scaleY)) {
            transformStyle.setScaleY(scaleY);
        }

        String translationXStr = transformJsonObj.optString("translateX");
        if (!TextUtils.isEmpty(translationXStr)) {
            // A "%" value goes only to the percent field and leaves translationX at 0, and an
            // unparsable percent stores NaN. Other text goes through getFloat, so "10px" is
            // width-converted and "10" stays 10.
            if (translationXStr.endsWith("%")) {
                transformStyle.setTranslationXPercent(
                        Attributes.getPercent(translationXStr, Float.NaN));
            } else {
                float translationX = Attributes.getFloat(hapEngine, translationXStr, Float.NaN);
                if (!Float.isNaN(translationX)) {
                    transformStyle.setTranslationX(translationX);
                }
            }
        }

        String translationYStr = transformJsonObj.optString("translateY");
        if (!TextUtils.isEmpty(translationYStr)) {
            // Same rules as translateX.
            if (translationYStr.endsWith("%")) {
                transformStyle.setTranslationYPercent(
                        Attributes.getPercent(translationYStr, Float.NaN));
            } else {
                float translationY = Attributes.getFloat(hapEngine, translationYStr, Float.NaN);
                if (!Float.isNaN(translationY)) {
                    transformStyle.setTranslationY(translationY);
                }
            }
        }

        // The style is returned even when no key yielded a value, leaving every field at identity.
        return transformStyle;
    }

    /**
     * Sets all seven absolute properties, so fields parse did not fill reset the view to identity;
     * the percent fields are not used here.
     */
    public static void apply(TransformStyle transformStyle, View hostView) {
        if (!isValid(transformStyle, hostView)) {
            return;
        }
        applyRotation(transformStyle, hostView);
        applyRotationX(transformStyle, hostView);
        applyRotationY(transformStyle, hostView);
        applyScaleX(transformStyle, hostView);
        applyScaleY(transformStyle, hostView);
        applyTranslationX(transformStyle, hostView);
        applyTranslationY(transformStyle, hostView);
    }

    /**
     * Each helper repeats the null check so it can also be called on its own.
     */
    public static void applyRotation(TransformStyle transformStyle, View hostView) {
        if (!isValid(transformStyle, hostView)) {
            return;
        }
        hostView.setRotation(transformStyle.getRotation());
    }

    public static void applyRotationX(TransformStyle transformStyle, View hostView) {
        if (!isValid(transformStyle, hostView)) {
            return;
        }
        hostView.setRotationX(transformStyle.getRotationX());
    }

    public static void applyRotationY(TransformStyle transformStyle, View hostView) {
        if (!isValid(transformStyle, hostView)) {
            return;
        }
        hostView.setRotationY(transformStyle.getRotationY());
    }

    public static void applyScaleX(TransformStyle transformStyle, View hostView) {
        if (!isValid(transformStyle, hostView)) {
            return;
        }
        hostView.setScaleX(transformStyle.getScaleX());
    }

    public static void applyScaleY(TransformStyle transformStyle, View hostView) {
        if (!isValid(transformStyle, hostView)) {
            return;
        }
        hostView.setScaleY(transformStyle.getScaleY());
    }

    public static void applyTranslationX(TransformStyle transformStyle, View hostView) {
        if (!isValid(transformStyle, hostView)) {
            return;
        }
        hostView.setTranslationX(transformStyle.getTranslationX());
    }

    public static void applyTranslationY(TransformStyle transformStyle, View hostView) {
        if (!isValid(transformStyle, hostView)) {
            return;
        }
        hostView.setTranslationY(transformStyle.getTranslationY());
    }

    public static JSONObject toJsonObject(Object transformInfo) {
        // Null or "" input means there is no transform.
        if (transformInfo == null || "".equals(transformInfo)) {
            return null;
        }

        // Any object whose string form contains "(" is parsed as function syntax; anything else is
        // treated as a JSON string.
        if (String.valueOf(transformInfo).contains("(")) {
            String transString = String.valueOf(transformInfo).trim();
            int transLength = transString.length();
            int startIndex = 0;
            int endIndex = 0;
            JSONObject jsonObject = new JSONObject();
            // Parses entries like "rotate(45deg) scaleX(2)" into key/value pairs
            while (startIndex < transLength) {
                // Each pass takes the text up to the next ")" as one entry; the key before "(" is
                // trimmed, but the value between the parentheses is not. For "rotate(45deg)
                // scaleX(2)" the second pass starts at the space and yields scaleX with value "2".
                endIndex = transString.indexOf(")", startIndex);
                String transStr = transString
                        .substring(startIndex, endIndex + 1);
                int kstart = transStr.indexOf("(");
                int kend = transStr.indexOf(")");
                try {
                    // A repeated function name overwrites the earlier entry.
                    jsonObject.put(transStr.substring(0, kstart).trim(),
                            transStr.substring(kstart + 1, kend));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                startIndex = endIndex + 1;
            }
            return jsonObject;
        } else {
            try {
                // Invalid JSON prints a stack trace and yields null, which makes parse return
                // null.
                return new JSONObject((String) transformInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static boolean isValid(TransformStyle transformStyle, View hostView) {
        return transformStyle != null && hostView != null;
    }
}
