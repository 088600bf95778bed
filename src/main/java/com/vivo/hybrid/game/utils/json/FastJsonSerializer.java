/*
 * Implements JsonSerializer by passing both directions straight to fastjson's static JSON calls,
 * holding no state of its own.
 */
package com.vivo.hybrid.game.utils.json;

import java.lang.reflect.Type;

/**
 * Fastjson Serializer
 */
public class FastJsonSerializer implements JsonSerializer {
    @Override
    public String toJson(Object src) {
        return com.alibaba.fastjson.JSON.toJSONString(src);
    }

    @Override
    public <T> T fromJson(String json, Type type) {
        return com.alibaba.fastjson.JSON.parseObject(json, type);
    }
}
