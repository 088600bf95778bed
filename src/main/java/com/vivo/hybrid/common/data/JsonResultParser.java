/*
 * Checks the success flags of a JSON response and records the paging fields from its data object.
 * It then hands the whole body to a subclass's parse.
 */
package com.vivo.hybrid.common.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResultParser<T> {

    public static final int CODE_SUCCESS = 2000;

    private static final String KEY_RESULT = "result";
    private static final String KEY_CODE = "code";
    protected static final String KEY_DATA = "data";
    protected static final String KEY_VALUE = "value";

    protected static final String KEY_HAS_NEXT = "hasNext";
    protected static final String KEY_CURRENT_PAGE = "currentPage";

    protected Context mContext;

    private boolean mHasNextPage = false;
    private int mCurrentPage = 0;

    void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public T parseData(String result) throws CryptoException, JSONException {
        JSONObject body = new JSONObject(result);
        // Success needs "result" true or "code" equal to 0.
        // {"code":0,"data":{"hasNext":true,"currentPage":3}} passes and records page 3 with a next
        // page, while {"result":false,"code":5} throws CryptoException with code 5. A non-boolean
        // result or non-object data throws JSONException.
        boolean flag = body.has(KEY_RESULT) && body.getBoolean(KEY_RESULT);
        int code = -1;
        if (body.has(KEY_CODE)) {
            code = body.getInt(KEY_CODE);
        }
        if (flag || code == 0) {
            // Without a data object, the paging values from the previous parse are kept.
            if (body.has(KEY_DATA)) {
                JSONObject obj = body.getJSONObject(KEY_DATA);
                mHasNextPage = obj.optBoolean(KEY_HAS_NEXT, false);
                mCurrentPage = obj.optInt(KEY_CURRENT_PAGE, 0);
            }
            return parse(body);
        } else {
            throw new CryptoException("result is false, code = " + code);
        }
    }

    public abstract T parse(JSONObject body) throws JSONException;

    public boolean hasNextPage() {
        return mHasNextPage;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }
}
