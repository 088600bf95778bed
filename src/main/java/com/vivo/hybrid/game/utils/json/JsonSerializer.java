package com.vivo.hybrid.game.utils.json;

import java.lang.reflect.Type;

/**
 * Json Serializer.
 */
public interface JsonSerializer {
    /**
     * convert model to json string.
     *
     * @param src the src value.
     * @return the json string.
     */
    String toJson(Object src);

    /**
     * convert json string to model.
     *
     * @param json    the json string.
     * @param typeOfT the class type.
     * @param <T>     the dest type.
     * @return the dest object.
     */
    <T> T fromJson(String json, Type typeOfT);
}
