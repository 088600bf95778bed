/*
 * Gives every subclass a toString that serializes the object to JSON with fastjson.
 */
package com.vivo.hybrid.game.runtime.model;

import com.alibaba.fastjson.JSON;

public class BaseEntity {
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
