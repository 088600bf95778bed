/*
 * Static facade that lazily creates one fastjson-backed serializer and turns its exceptions into
 * printed stack traces and fallback results: toJson yields an empty string and fromJson yields
 * null.
 */
package com.vivo.hybrid.game.utils.json;

import java.lang.reflect.Type;

/**
 * Define convert util.
 */
public class JsonUtil {
    private static JsonSerializer serializer;

    private static synchronized JsonSerializer getSerializer() {
        if (serializer == null) {
            serializer = new FastJsonSerializer();
        }
        return serializer;
    }

    public static String toJson(Object o) {
        try {
            return getSerializer().toJson(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        try {
            // Special handling: the String type is not deserialized.
            boolean isString = isStringType(
                    typeOfT instanceof Class ? ((Class<?>) typeOfT).getSimpleName() : "");
            if (isString) {
                // Only a plain Class whose simple name is String matches, so the raw text is
                // returned untouched; a parameterized type never matches.
                return (T) json;
            }

            return getSerializer().fromJson(json, typeOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isStringType(String typeName) {
        return "String".equals(typeName);
    }
}
