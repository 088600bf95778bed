/*
 * Plain parser: decode returns the body unchanged, setEncryptLevel is ignored, and parseData maps
 * the whole body onto the target class with fastjson, with no envelope or error-code check.
 */
package com.vivo.hybrid.game.net.http;

import com.alibaba.fastjson.JSONObject;
import com.vivo.hybrid.game.net.error.ApiException;

public class FastJsonResponseParser<E> implements ResponseParser<E> {

    private Class<E> beanClass;

    public FastJsonResponseParser(Class<E> cls) {
        beanClass = cls;
    }

    @Override
    public E parseData(String body) throws ApiException {
        return JSONObject.parseObject(body, beanClass);
    }

    @Override
    public String decode(String body) throws ApiException {
        return body;
    }

    @Override
    public void setEncryptLevel(int level) {

    }
}
