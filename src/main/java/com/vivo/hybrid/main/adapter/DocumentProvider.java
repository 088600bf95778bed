/*
 * Decides whether a document MIME type may be handled for a package. A fixed set of eight common
 * office, PDF and plain-text types is accepted for every package. Any other type is accepted only
 * when the remote config array "RouterPushList" holds an entry pairing that exact package with
 * that exact type.
 */
package com.vivo.hybrid.main.adapter;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.brivirel.common.utils.DocumentTypeProvider;
import org.json.JSONArray;
import org.json.JSONObject;

import com.vivo.hybrid.common.ConfigManager2;
import com.vivo.hybrid.log.Logger;

public class DocumentProvider implements DocumentTypeProvider {

    /**
     * Filled once by the static block below and only read afterwards, so all instances share the
     * same eight types.
     */
    private static List<String> mimeTypes = new ArrayList<>();

    static {
        mimeTypes.add("application/msword");
        mimeTypes.add("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypes.add("application/vnd.ms-excel");
        mimeTypes.add("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypes.add("application/vnd.ms-powerpoint");
        mimeTypes.add("application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeTypes.add("application/pdf");
        mimeTypes.add("text/plain");
    }

    private Context context;
    public DocumentProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean accepts(String pkgName, String mimeType) {
        // A null or empty MIME type skips both checks and ends at the final false.
        if (!TextUtils.isEmpty(mimeType)) {
            // Exact string match, so a type with parameters such as "text/plain; charset=utf-8" is
            // not found here and falls through to the config lookup.
            if (mimeTypes.contains(mimeType)) {
                return true;
            } else {
                try {// 异常发生的时候，不影响mimeTypes的校验结果
                    // A read or parse failure anywhere in this block is caught below and yields
                    // false, the same as finding no match.
                    JSONArray jsonArray = ConfigManager2.getInstance(context).getJSONArray("RouterPushList");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject json = jsonArray.optJSONObject(index);
                            if (null != json) {
                                // optString gives "" for a missing key, so an entry lacking "type"
                                // or "rpk" can only match an empty value.
                                String mime = json.optString("type");
                                String pkg= json.optString("rpk");
                                if (TextUtils.equals(pkgName, pkg) && TextUtils.equals(mimeType, mime)) {
                                    return true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Logger.error("DocumentProviderImpl","Error of mimetype config check.");
                }
            }
        }
        return false;
    }
}
